package com.brivato.wspt.common.metrics.events;

/**
 * Told of each session that starts, by its connection id.
 */
public interface SessionIncrementListener {
  void onSessionIncrement(String connectionId);
}
