package com.brivato.wspt.common.metrics.events;

import java.util.List;
import java.util.Map;

/**
 * Told of each INDICHART message: the connection id, the channel and the message's candles.
 */
public interface AcceptIndiChartEventListener {
  void onAcceptIndiChartEvent(String connectionId, int channel, List<Map<String, Object>> candles);
}
