package com.brivato.wspt.common.metrics.events;

/**
 * Callback taking a domain and an int value for decrement.
 */
public interface IndiChartSubscriptionDecrementListener {
  void onIndiChartSubscriptionDecrement(String domain, int modSum);
}
