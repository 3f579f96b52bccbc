package com.brivato.wspt.common.metrics.events;

/**
 * Told of each INDICHART subscription that starts: the connection id and the channel.
 */
public interface IndiChartSubscriptionIncrementListener {
  void onIndiChartSubscriptionModeSumIncrement(String connectionId, int channel);
}
