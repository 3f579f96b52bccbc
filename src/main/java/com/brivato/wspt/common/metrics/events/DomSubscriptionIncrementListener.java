package com.brivato.wspt.common.metrics.events;

/**
 * Told of each DOM subscription that starts: the connection id and the channel.
 */
public interface DomSubscriptionIncrementListener {
  void onDomSubscriptionModeSumIncrement(String connectionId, int channel);
}
