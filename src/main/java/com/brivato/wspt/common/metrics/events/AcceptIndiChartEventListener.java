package com.brivato.wspt.common.metrics.events;

import java.util.List;
import java.util.Map;

/**
 * Callback taking a domain, a channel number and one subscription list.
 */
public interface AcceptIndiChartEventListener {
  void onAcceptIndiChartEvent(String domain, int chNum, List<Map<String, Object>> subList);
}
