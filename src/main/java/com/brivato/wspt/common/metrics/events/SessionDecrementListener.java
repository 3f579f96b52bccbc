package com.brivato.wspt.common.metrics.events;

/**
 * Told of each session that ends, by its connection id.
 */
public interface SessionDecrementListener {
  void onSessionDecrement(String connectionId);
}
