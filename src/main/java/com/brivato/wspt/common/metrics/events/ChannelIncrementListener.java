package com.brivato.wspt.common.metrics.events;

import com.brivato.wspt.common.constants.SERVICETYPE;

/**
 * Told of each channel that opens: the connection id, the channel and its service type.
 */
public interface ChannelIncrementListener {
  void onChannelIncrement(String connectionId, int channel, SERVICETYPE serviceType);
}
