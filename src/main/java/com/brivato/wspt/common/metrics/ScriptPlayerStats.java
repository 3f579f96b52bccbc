/*
 * Holds shared, mutable statistics for connections, channels and the feed, DOM and indichart
 * services, as public concurrent maps and atomic counters that outside code updates directly. Each
 * service has subscription sizes, event and message totals, and a CalculatedLatencyMetric. Feed
 * also keeps start times keyed by symbol, plus per-connection counters. DOM and indichart keep one
 * start time per channel. reset clears maps in place, zeroes counters and swaps in fresh latency
 * metrics.
 */
package com.brivato.wspt.common.metrics;

import com.brivato.wspt.common.constants.SERVICETYPE;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ScriptPlayerStats {
	/**
	 * Connection id, then channel, to the channel's service type.
	 */
	public volatile Map<String, Map<Integer, SERVICETYPE>> activeConnections = new ConcurrentHashMap<String, Map<Integer, SERVICETYPE>>();
	/**
	 * Nothing in this class ties the alive counts to the totals or to activeConnections; each is
	 * set by direct updates from outside.
	 */
	public volatile AtomicInteger numAliveConnections = new AtomicInteger(0);
	public volatile AtomicInteger numConnections = new AtomicInteger(0);
	public volatile AtomicInteger numAliveChannels = new AtomicInteger(0);
	public volatile AtomicInteger numChannels = new AtomicInteger(0);
	
	/**
	 * Connection id, then channel, then "type_symbol", to the time the pair was subscribed.
	 */
	public volatile Map<String, Map<Integer, Map<String, Long>>> feedSubStartTime = new ConcurrentHashMap<String, Map<Integer, Map<String, Long>>>();
	/**
	 * Keyed by connection id, then channel, then a string, down to a set of strings. Only the
	 * outer map is created here, so the inner maps and sets come from whoever fills them.
	 */
	public volatile Map<String, Map<Integer, Map<String, Set<String>>>> feedSubscriptions = new ConcurrentHashMap<String, Map<Integer, Map<String, Set<String>>>>();
	public volatile AtomicInteger feedSubscriptionSize = new AtomicInteger(0);
	public volatile AtomicInteger feedActiveSubscriptionSize = new AtomicInteger(0);
	public volatile AtomicLong feedEventsCount = new AtomicLong(0);
	public volatile AtomicLong feedMessagesCount = new AtomicLong(0);
	/**
	 * Volatile because reset assigns a new instance instead of clearing this one, and readers on
	 * other threads must see the replacement.
	 */
	public volatile CalculatedLatencyMetric feedLatencyMetric = new CalculatedLatencyMetric();
	/**
	 * Keyed by connection id. No method here adds entries, so the updating code must create each
	 * counter before incrementing it.
	 */
	public volatile Map<String, AtomicLong> feedEventsCountPerConnection = new ConcurrentHashMap<String, AtomicLong>();
	public volatile Map<String, AtomicLong> feedMessagesCountPerConnection = new ConcurrentHashMap<String, AtomicLong>();

	
	/**
	 * DOM and indichart record one start time per connection and channel, not per symbol as feed
	 * does.
	 */
	public volatile Map<String, Map<Integer, Long>> domChannelStartTime = new ConcurrentHashMap<String, Map<Integer, Long>>();
	public volatile AtomicInteger domSubscriptionSize = new AtomicInteger(0);
	public volatile AtomicInteger domActiveSubscriptionSize = new AtomicInteger(0);
	public volatile AtomicLong domEventsCount = new AtomicLong(0);
	public volatile AtomicLong domMessagesCount = new AtomicLong(0);
	public volatile CalculatedLatencyMetric domLatencyMetric = new CalculatedLatencyMetric();

	public volatile Map<String, Map<Integer, Long>> indiChartChannelStartTime = new ConcurrentHashMap<String, Map<Integer, Long>>();
	public volatile AtomicInteger indiChartSubscriptionSize = new AtomicInteger(0);
	public volatile AtomicLong indiChartActiveSubscriptionSize = new AtomicLong(0);
	public volatile AtomicLong indiChartEventsCount = new AtomicLong(0);
	public volatile AtomicLong indiChartMessagesCount = new AtomicLong(0);
	public volatile CalculatedLatencyMetric indiChartLatencyMetric = new CalculatedLatencyMetric();

    /**
     * Maps and counters are cleared in place, so references taken earlier stay valid and see the
     * emptied values. The three latency metrics are replaced instead, so a reference held to an
     * old one keeps its samples. The steps are not atomic as a group, so a concurrent reader can
     * see some fields reset and others not yet.
     */
    public void reset() {
    	activeConnections.clear();
    	numAliveConnections.set(0);
    	numConnections.set(0);
    	numAliveChannels.set(0);
    	numChannels.set(0);
    	feedSubStartTime.clear();
    	feedSubscriptions.clear();
    	feedSubscriptionSize.set(0);
    	feedActiveSubscriptionSize.set(0);
    	feedEventsCount.set(0);
    	feedMessagesCount.set(0);
    	feedLatencyMetric = new CalculatedLatencyMetric();
    	feedEventsCountPerConnection.clear();
    	feedMessagesCountPerConnection.clear();
    	
    	domChannelStartTime.clear();
    	domSubscriptionSize.set(0);
    	domActiveSubscriptionSize.set(0);
    	domEventsCount.set(0);
    	domMessagesCount.set(0);
    	domLatencyMetric = new CalculatedLatencyMetric();
    	indiChartChannelStartTime.clear();
    	indiChartSubscriptionSize.set(0);
    	indiChartActiveSubscriptionSize.set(0);
    	indiChartEventsCount.set(0);
    	indiChartMessagesCount.set(0);
    	indiChartLatencyMetric = new CalculatedLatencyMetric();
    }
}
