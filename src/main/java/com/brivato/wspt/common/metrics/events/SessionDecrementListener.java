package com.brivato.wspt.common.metrics.events;

/**
 * Callback taking only a domain, for a decrement.
 */
public interface SessionDecrementListener {
  void onSessionDecrement(String domain);
}
