package com.brivato.wspt.common.metrics.events;

import com.brivato.wspt.common.constants.SERVICETYPE;

/**
 * Callback taking a domain, channel number and service type.
 */
public interface ChannelIncrementListener {
  void onChannelIncrement(String domain, int chNum, SERVICETYPE srvType);
}
