package com.brivato.wspt.common.metrics.events;

import java.util.List;
import java.util.Map;

/**
 * Told of each DOM message: the connection id, the channel, and the message's bids and asks.
 */
public interface AcceptDomEventListener {
  void onAcceptDomEvent(String connectionId, int channel, List<Map<String, Object>> bids,
                        List<Map<String, Object>> asks);
}
