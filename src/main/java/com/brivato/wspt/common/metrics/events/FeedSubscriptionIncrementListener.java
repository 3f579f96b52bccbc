package com.brivato.wspt.common.metrics.events;

import java.util.Map;

/**
 * Told of each subscribe on a FEED channel: the connection id, the channel, the subscription map
 * and how many of its subscriptions were new.
 */
public interface FeedSubscriptionIncrementListener {
  void onFeedSubscriptionModSumIncrement(String connectionId, int channel, Map<String, Object> subMap, int delta);
}
