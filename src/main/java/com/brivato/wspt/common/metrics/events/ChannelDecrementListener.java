package com.brivato.wspt.common.metrics.events;

/**
 * Callback taking a domain and a channel number for decrement.
 */
public interface ChannelDecrementListener {
  void onChannelDecrement(String domain, int chNum);
}
