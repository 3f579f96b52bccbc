package com.brivato.wspt.common.metrics.events;

/**
 * Callback taking a domain and an int value for decrement.
 */
public interface FeedSubscriptionDecrementListener {
  void onFeedSubscriptionDecrement(String domain, int evtSum);
}
