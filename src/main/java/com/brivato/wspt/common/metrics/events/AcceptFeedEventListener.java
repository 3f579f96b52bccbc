package com.brivato.wspt.common.metrics.events;

import java.util.List;
import java.util.Map;

/**
 * Told of each FEED message: the connection id, the channel and the message's events.
 */
public interface AcceptFeedEventListener {
  void onAcceptFeedEvent(String connectionId, int channel, List<Map<String, Object>> events);
}
