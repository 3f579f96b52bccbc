package com.brivato.wspt.common.metrics.events;

/**
 * Told of each DOM subscription that ends: the connection id and the channel.
 */
public interface DomSubscriptionDecrementListener {
  void onDomSubscriptionDecrement(String connectionId, int channel);
}
