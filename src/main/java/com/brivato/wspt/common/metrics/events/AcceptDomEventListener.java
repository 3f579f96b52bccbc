package com.brivato.wspt.common.metrics.events;

import java.util.List;
import java.util.Map;

/**
 * Callback taking a domain, a channel number and two subscription lists.
 */
public interface AcceptDomEventListener {
  void onAcceptDomEvent(String domain, int chNum, List<Map<String, Object>> subList,
                        List<Map<String, Object>> brkDwnSubList);
}
