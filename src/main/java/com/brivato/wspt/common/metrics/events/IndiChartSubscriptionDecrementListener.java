package com.brivato.wspt.common.metrics.events;

/**
 * Told of each INDICHART subscription that ends: the connection id and the channel.
 */
public interface IndiChartSubscriptionDecrementListener {
  void onIndiChartSubscriptionDecrement(String connectionId, int channel);
}
