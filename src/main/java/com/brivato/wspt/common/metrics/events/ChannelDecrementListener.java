package com.brivato.wspt.common.metrics.events;

/**
 * Told of each channel that closes: the connection id and the channel.
 */
public interface ChannelDecrementListener {
  void onChannelDecrement(String connectionId, int channel);
}
