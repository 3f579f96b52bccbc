package com.brivato.wspt.common.metrics.events;

/**
 * Told of each unsubscribe or reset on a FEED channel: the connection id and the channel.
 */
public interface FeedSubscriptionDecrementListener {
  void onFeedSubscriptionDecrement(String connectionId, int channel);
}
