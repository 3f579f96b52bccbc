package com.brivato.wspt.common.metrics.events;

/**
 * Callback taking a domain and an int value for increment.
 */
public interface DomSubscriptionIncrementListener {
  void onDomSubscriptionModeSumIncrement(String domain, int modSum);
}
