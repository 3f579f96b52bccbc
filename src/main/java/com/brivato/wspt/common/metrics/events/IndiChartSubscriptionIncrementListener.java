package com.brivato.wspt.common.metrics.events;

/**
 * Callback taking a domain and an int value for increment.
 */
public interface IndiChartSubscriptionIncrementListener {
  void onIndiChartSubscriptionModeSumIncrement(String domain, int modSum);
}
