package com.brivato.wspt.common.metrics.events;

/**
 * Callback taking only a domain, for an increment.
 */
public interface SessionIncrementListener {
  void onSessionIncrement(String domain);
}
