/*
 * Defines the metric names, each paired with a lowercase snake_case label that getLabel returns.
 * Four session and channel counts come first. Feed, DOM and indichart groups follow, each with
 * current-subscription and modification counters, event read sum and count, and latency average,
 * min, max and 95th percentile. Those four latency values mirror what CalculatedLatencyMetric
 * produces.
 */
package com.brivato.wspt.common.metrics;

public enum METRICS {
	TOTAL_SESSIONS_COUNT("total_sessions_count"),
	ALIVE_SESSIONS_COUNT("alive_sessions_count"),
	TOTAL_CHANNELS_COUNT("total_channels_count"),
	ALIVE_CHANNELS_COUNT("alive_channels_count"),
	FEED_CURRENT_SUBSCRIPTION("feed_current_subscription"),
	FEED_SUBSCRIPTION_MOD_SUM("feed_subscription_mod_sum"),
	FEED_EVENTS_READ_SUM("feed_events_read_sum"),
	FEED_EVENTS_READ_COUNT("feed_events_read_count"),
	FEED_LATENCY_AVG("feed_latency_avg"),
	FEED_LATENCY_MIN("feed_latency_min"),
	FEED_LATENCY_MAX("feed_latency_max"),
	FEED_LATENCY_95TH("feed_latency_95th"),
	
	/**
	 * DOM lists its two subscription counters in the opposite order from feed. Moving constants
	 * changes values() order and ordinal(), which affects any code that iterates or indexes them.
	 */
	DOM_SUBSCRIPTION_MOD_SUM("dom_subscription_mod_sum"),
	DOM_CURRENT_SUBSCRIPTION("dom_current_subscription"),
	
	DOM_EVENTS_READ_SUM("dom_events_read_sum"),
	DOM_EVENTS_READ_COUNT("dom_events_read_count"),
	
	DOM_LATENCY_AVG("dom_latency_avg"),
	DOM_LATENCY_MIN("dom_latency_min"),
	DOM_LATENCY_MAX("dom_latency_max"),
	DOM_LATENCY_95TH("dom_latency_95th"),

	INDICHART_SUBSCRIPTION_MOD_SUM("indichart_subscription_mod_sum"),
	INDICHART_CURRENT_SUBSCRIPTION("indichart_current_subscription"),
	
	INDICHART_EVENTS_READ_SUM("indichart_events_read_sum"),
	INDICHART_EVENTS_READ_COUNT("indichart_events_read_count"),
	
	INDICHART_LATENCY_AVG("indichart_latency_avg"),
	INDICHART_LATENCY_MIN("indichart_latency_min"),
	INDICHART_LATENCY_MAX("indichart_latency_max"),
	INDICHART_LATENCY_95TH("indichart_latency_95th");

	/**
	 * Set once in the constructor and returned unchanged by getLabel.
	 */
	private final String label;

	private METRICS(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
