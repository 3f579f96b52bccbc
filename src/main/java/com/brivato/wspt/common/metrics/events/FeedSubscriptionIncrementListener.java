package com.brivato.wspt.common.metrics.events;

import java.util.Map;

/**
 * Increment callback taking an int, an event map and a millisecond duration.
 */
public interface FeedSubscriptionIncrementListener {
  void onFeedSubscriptionModSumIncrement(String domain, int evtSum, Map<String, Object> evtMap, int mlsDuration);
}
