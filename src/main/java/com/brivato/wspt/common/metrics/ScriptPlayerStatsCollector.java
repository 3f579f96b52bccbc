/*
 * Keeps live and running-total counts of a script player's connections, channels and subscriptions
 * in a shared ScriptPlayerStats object, and passes each change on to registered listeners. A
 * connection is counted by connect. Channels are added under it by channelRequest. Feed and
 * INDICHART subscriptions are recorded by feedSubscribe and indiChartSubscribe, which also store
 * start times. The accept methods count incoming messages and record one latency when the first
 * matching data arrives for a stored start time. closeChannel, feedUnSubscribe, feedReset and
 * disconnected take back the live counts by reading what the maps still hold. channelRequest,
 * closeChannel and disconnected act only on connection ids that connect has already added to
 * activeConnections.
 */
package com.brivato.wspt.common.metrics;

import com.devexperts.logging.Logging;
import com.brivato.wspt.common.constants.SERVICETYPE;
import com.brivato.wspt.common.metrics.events.AcceptDomEventListener;
import com.brivato.wspt.common.metrics.events.AcceptFeedEventListener;
import com.brivato.wspt.common.metrics.events.AcceptIndiChartEventListener;
import com.brivato.wspt.common.metrics.events.ChannelDecrementListener;
import com.brivato.wspt.common.metrics.events.ChannelIncrementListener;
import com.brivato.wspt.common.metrics.events.DomSubscriptionDecrementListener;
import com.brivato.wspt.common.metrics.events.DomSubscriptionIncrementListener;
import com.brivato.wspt.common.metrics.events.FeedSubscriptionDecrementListener;
import com.brivato.wspt.common.metrics.events.FeedSubscriptionIncrementListener;
import com.brivato.wspt.common.metrics.events.IndiChartSubscriptionDecrementListener;
import com.brivato.wspt.common.metrics.events.IndiChartSubscriptionIncrementListener;
import com.brivato.wspt.common.metrics.events.SessionDecrementListener;
import com.brivato.wspt.common.metrics.events.SessionIncrementListener;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Changes the counters and maps of one ScriptPlayerStats instance in place. Each kind of change
 * has its own listener list, which is notified from inside the method that makes the change.
 */
public class ScriptPlayerStatsCollector {
    private static final Logging log = Logging.getLogging(ScriptPlayerStatsCollector.class);
    /**
     * Shared with whoever built the collector and with callers of getStats. The methods below read
     * and write its fields directly, so any reader sees the live values, not a snapshot.
     */
    protected final ScriptPlayerStats stats;

    public ScriptPlayerStats getStats() {
        return stats;
    }

    /**
     * All listener lists are CopyOnWriteArrayList, so each forEach notification walks a snapshot:
     * a listener registered or removed during a pass only affects later passes. Registering the
     * same listener twice makes it fire twice, and remove drops one occurrence at a time.
     */
    private final List<SessionIncrementListener> sessionIncrementListeners = new CopyOnWriteArrayList<>();

    public void registerSessionIncrementListener(SessionIncrementListener listener) {
        sessionIncrementListeners.add(listener);
    }

    public void removeSessionIncrementListener(SessionIncrementListener listener) {
        sessionIncrementListeners.remove(listener);
    }

    private final List<SessionDecrementListener> sessionDecrementListeners = new CopyOnWriteArrayList<>();

    public void registerSessionDecrementListener(SessionDecrementListener listener) {
        sessionDecrementListeners.add(listener);
    }

    public void removeSessionDecrementListener(SessionDecrementListener listener) {
        sessionDecrementListeners.remove(listener);
    }

    private final List<ChannelIncrementListener> channelIncrementListeners = new CopyOnWriteArrayList<>();

    public void registerChannelIncrementListeners(ChannelIncrementListener listener) {
        channelIncrementListeners.add(listener);
    }

    public void removeChannelIncrementListeners(ChannelIncrementListener listener) {
        channelIncrementListeners.remove(listener);
    }

    private final List<ChannelDecrementListener> channelDecrementListeners = new CopyOnWriteArrayList<>();

    public void registerChannelDecrementListeners(ChannelDecrementListener listener) {
        channelDecrementListeners.add(listener);
    }

    public void removeChannelDecrementListeners(ChannelDecrementListener listener) {
        channelDecrementListeners.remove(listener);
    }

    private final List<FeedSubscriptionIncrementListener> feedSubscriptionIncrementListeners = new CopyOnWriteArrayList<>();

    public void registerFeedSubscriptionIncrementListeners(FeedSubscriptionIncrementListener listener) {
        feedSubscriptionIncrementListeners.add(listener);
    }

    public void removeFeedSubscriptionIncrementListeners(FeedSubscriptionIncrementListener listener) {
        feedSubscriptionIncrementListeners.remove(listener);
    }

    private final List<FeedSubscriptionDecrementListener> feedSubscriptionDecrementListeners = new CopyOnWriteArrayList<>();

    public void registerFeedSubscriptionDecrementListeners(FeedSubscriptionDecrementListener listener) {
        feedSubscriptionDecrementListeners.add(listener);
    }

    public void removeFeedSubscriptionDecrementListeners(FeedSubscriptionDecrementListener listener) {
        feedSubscriptionDecrementListeners.remove(listener);
    }

    private final List<DomSubscriptionIncrementListener> domSubscriptionIncrementListeners = new CopyOnWriteArrayList<>();

    public void registerDomSubscriptionIncrementListeners(DomSubscriptionIncrementListener listener) {
        domSubscriptionIncrementListeners.add(listener);
    }

    public void removeDomSubscriptionIncrementListeners(DomSubscriptionIncrementListener listener) {
        domSubscriptionIncrementListeners.remove(listener);
    }

    private final List<DomSubscriptionDecrementListener> domSubscriptionDecrementListeners = new CopyOnWriteArrayList<>();

    public void registerDomSubscriptionDecrementListeners(DomSubscriptionDecrementListener listener) {
        domSubscriptionDecrementListeners.add(listener);
    }

    public void removeDomSubscriptionDecrementListeners(DomSubscriptionDecrementListener listener) {
        domSubscriptionDecrementListeners.remove(listener);
    }

    private final List<IndiChartSubscriptionIncrementListener> indiChartSubscriptionIncrementListeners = new CopyOnWriteArrayList<>();

    public void registerIndiChartSubscriptionIncrementListeners(IndiChartSubscriptionIncrementListener listener) {
        indiChartSubscriptionIncrementListeners.add(listener);
    }

    public void removeIndiChartSubscriptionIncrementListeners(IndiChartSubscriptionIncrementListener listener) {
        indiChartSubscriptionIncrementListeners.remove(listener);
    }

    private final List<IndiChartSubscriptionDecrementListener> indiChartSubscriptionDecrementListeners = new CopyOnWriteArrayList<>();

    public void registerIndiChartSubscriptionDecrementListeners(IndiChartSubscriptionDecrementListener listener) {
        indiChartSubscriptionDecrementListeners.add(listener);
    }

    public void removeIndiChartSubscriptionDecrementListeners(IndiChartSubscriptionDecrementListener listener) {
        indiChartSubscriptionDecrementListeners.remove(listener);
    }

    private final List<AcceptFeedEventListener> acceptFeedEventListeners = new CopyOnWriteArrayList<>();

    public void registerAcceptFeedEventListeners(AcceptFeedEventListener listener) {
        acceptFeedEventListeners.add(listener);
    }

    public void removeAcceptFeedEventListeners(AcceptFeedEventListener listener) {
        acceptFeedEventListeners.remove(listener);
    }

    private final List<AcceptDomEventListener> acceptDomEventListeners = new CopyOnWriteArrayList<>();

    public void registerAcceptDomEventListeners(AcceptDomEventListener listener) {
        acceptDomEventListeners.add(listener);
    }

    public void removeAcceptDomEventListeners(AcceptDomEventListener listener) {
        acceptDomEventListeners.remove(listener);
    }

    private final List<AcceptIndiChartEventListener> acceptIndiChartEventListeners = new CopyOnWriteArrayList<>();

    public void registerAcceptIndiChartEventListeners(AcceptIndiChartEventListener listener) {
        acceptIndiChartEventListeners.add(listener);
    }

    public void removeAcceptIndiChartEventListeners(AcceptIndiChartEventListener listener) {
        acceptIndiChartEventListeners.remove(listener);
    }


    /**
     * The stats object is stored without a check, so a null here only fails, with a
     * NullPointerException, on the first method that uses it.
     */
    public ScriptPlayerStatsCollector(ScriptPlayerStats stats) {
        this.stats = stats;
    }

    /**
     * A second connect for an id that is already present is ignored, so the counters are not
     * raised twice. numConnections is a running total, while numAliveConnections is lowered again
     * in disconnected. Session listeners run before the entry is put, so during the callback the
     * id is not yet in activeConnections.
     */
    public void connect(String connectionId) {
        if (!stats.activeConnections.containsKey(connectionId)) {
            stats.numAliveConnections.incrementAndGet();
            stats.numConnections.incrementAndGet();
            sessionIncrementListeners.forEach(listener -> listener.onSessionIncrement(connectionId));
            stats.activeConnections.put(connectionId, new ConcurrentHashMap<>());
        }
    }

    /**
     * Does nothing; all connection counting happens in connect.
     */
    public void connected(String connectionId) {
    }

    /**
     * An unknown or already removed id is ignored, so a repeated disconnect cannot lower the
     * counts twice.
     */
    public void disconnected(String connectionId) {
        if (stats.activeConnections.containsKey(connectionId)) {
            stats.numAliveConnections.decrementAndGet();
            // Removes every channel still open on the connection in one step, for example 3 open
            // channels lowers numAliveChannels by 3. numChannels stays as a running total.
            stats.numAliveChannels.addAndGet(-stats.activeConnections.get(connectionId).size());
            // Only INDICHART and DOM channels have their own active counts and decrement listeners
            // here. A channel of any other service type is only taken out of numAliveChannels.
            stats.activeConnections.get(connectionId).forEach((channel, serviceType) -> {
                if (serviceType == SERVICETYPE.INDICHART){
                    stats.indiChartActiveSubscriptionSize.decrementAndGet();
                    indiChartSubscriptionDecrementListeners.forEach(listener -> listener.onIndiChartSubscriptionDecrement(connectionId, channel));
                } else if (serviceType == SERVICETYPE.DOM){
                    stats.domActiveSubscriptionSize.decrementAndGet();
                    domSubscriptionDecrementListeners.forEach(listener -> listener.onDomSubscriptionDecrement(connectionId, channel));
                }
            });
            // Dropping the start-time maps means any subscription still waiting for its first
            // event no longer produces a latency sample.
            stats.activeConnections.remove(connectionId);
            stats.feedSubStartTime.remove(connectionId);
            stats.domChannelStartTime.remove(connectionId);
            stats.indiChartChannelStartTime.remove(connectionId);
            // Lowers the feed active count by the total number of symbols across all channels and
            // types. For example, channel 1 {Quote:{A,B}} and channel 2 {Trade:{A}} give 3.
            if (stats.feedSubscriptions.containsKey(connectionId)) {
                stats.feedActiveSubscriptionSize.addAndGet(-stats.feedSubscriptions.get(connectionId).values().stream()
                        .mapToInt(channel -> channel.values().stream()
                                .mapToInt(Set::size).sum()).sum());
                stats.feedSubscriptions.remove(connectionId);
            }
            // Session listeners run only after all of the connection's state has been removed.
            sessionDecrementListeners.forEach(listener -> listener.onSessionDecrement(connectionId));
        }
    }

    /**
     * Ignored for a connection that connect has not registered. A repeated request for an open
     * channel is also ignored, and the channel keeps its first service type.
     */
    public void channelRequest(String connectionId, int channel, SERVICETYPE servicetype) {
        if (stats.activeConnections.containsKey(connectionId)) {
            if (!stats.activeConnections.get(connectionId).containsKey(channel)) {
                stats.activeConnections.get(connectionId).put(channel, servicetype);
                stats.numChannels.incrementAndGet();
                stats.numAliveChannels.incrementAndGet();
                // A DOM channel counts as a subscription as soon as it is opened, and its latency
                // clock starts here. putIfAbsent keeps a start time that is already stored for the
                // same channel.
                if (servicetype == SERVICETYPE.DOM) {
                    stats.domChannelStartTime.putIfAbsent(connectionId, new ConcurrentHashMap<>());
                    stats.domChannelStartTime.get(connectionId).putIfAbsent(channel, System.currentTimeMillis());
                    stats.domSubscriptionSize.incrementAndGet();
                    stats.domActiveSubscriptionSize.incrementAndGet();
                    domSubscriptionIncrementListeners.forEach(listener -> listener.onDomSubscriptionModeSumIncrement(connectionId, channel));
                }

                // The generic channel listeners run after the DOM-specific ones.
                channelIncrementListeners.forEach(listener -> listener.onChannelIncrement(connectionId, channel, servicetype));
            }
        }
    }


    /**
     * Only channels that channelRequest recorded are closed. numChannels is a running total and is
     * left unchanged.
     */
    public void closeChannel(String connectionId, int channel) {
        if (stats.activeConnections.containsKey(connectionId)) {
            if (stats.activeConnections.get(connectionId).containsKey(channel)) {
                SERVICETYPE servicetype = stats.activeConnections.get(connectionId).get(channel);
                stats.activeConnections.get(connectionId).remove(channel);
                stats.numAliveChannels.decrementAndGet();
                if (servicetype == SERVICETYPE.INDICHART){
                    stats.indiChartActiveSubscriptionSize.decrementAndGet();
                    indiChartSubscriptionDecrementListeners.forEach(listener -> listener.onIndiChartSubscriptionDecrement(connectionId, channel));
                } else if (servicetype == SERVICETYPE.DOM){
                    stats.domActiveSubscriptionSize.decrementAndGet();
                    domSubscriptionDecrementListeners.forEach(listener -> listener.onDomSubscriptionDecrement(connectionId, channel));
                }
                // Channel listeners run before the channel's feed subscriptions are removed, so
                // during the callback they can still read those subscriptions in stats.
                channelDecrementListeners.forEach(listener -> listener.onChannelDecrement(connectionId, channel));
                // The channel's symbols, summed over all types, are taken off the feed active
                // count. For example {Quote:{A,B}, Trade:{C}} lowers it by 3.
                if (stats.feedSubscriptions.containsKey(connectionId) &&
                        stats.feedSubscriptions.get(connectionId).containsKey(channel)) {
                    stats.feedActiveSubscriptionSize.addAndGet(-stats.feedSubscriptions.get(connectionId).get(channel).values().stream()
                            .mapToInt(Set::size).sum());
                    stats.feedSubscriptions.get(connectionId).remove(channel);
                }

            }
        }
    }

    /**
     * subMap must hold "subList", a list of maps with "type" and "symbol" entries. A missing list
     * throws a NullPointerException, and a value of the wrong type throws a ClassCastException.
     * Unlike channelRequest, this does not require the connection to be registered. Subscriptions
     * are stored as connection, then channel, then type, then a set of symbols.
     */
    public void feedSubscribe(String connectionId, int channel, Map<String, Object> subMap) {

        stats.feedSubscriptions.putIfAbsent(connectionId, new ConcurrentHashMap<>());
        stats.feedSubscriptions.get(connectionId).putIfAbsent(channel, new ConcurrentHashMap<>());
        int delta = 0;
        for (Map<String, Object> item : (List<Map<String, Object>>) subMap.get("subList")) {
            String type = (String) item.get("type");
            String symbol = (String) item.get("symbol");
            stats.feedSubscriptions.get(connectionId).get(channel).putIfAbsent(type, ConcurrentHashMap.newKeySet());
            // A symbol already subscribed is skipped, so delta counts only new ones. For example,
            // with existing Quote:{A}, the items Quote A, Quote B and Trade A give delta 2.
            if (!stats.feedSubscriptions.get(connectionId).get(channel).get(type).contains(symbol)){
                stats.feedSubscriptions.get(connectionId).get(channel).get(type).add(symbol);
                stats.feedSubscriptionSize.incrementAndGet();
                stats.feedActiveSubscriptionSize.incrementAndGet();
                delta++;
                stats.feedSubStartTime.putIfAbsent(connectionId, new ConcurrentHashMap<>());
                stats.feedSubStartTime.get(connectionId).putIfAbsent(channel, new ConcurrentHashMap<>());
                // The type_symbol key is the one acceptFeedEvent builds from eventType and
                // eventSymbol, which is how the first matching event finds this start time.
                stats.feedSubStartTime.get(connectionId).get(channel).put(type + "_" + symbol, System.currentTimeMillis());
            }
        }

        // The lambda needs an effectively final copy of delta. Listeners get the whole request
        // plus the number of new symbols, and they are called even when delta is 0.
        int finalDelta = delta;
        feedSubscriptionIncrementListeners.forEach(listener -> listener.onFeedSubscriptionModSumIncrement(connectionId, channel, subMap, finalDelta));
    }

    /**
     * Each item is removed only if that exact type and symbol is stored, so unknown items leave
     * the counts alone. A type whose symbol set becomes empty is removed. feedSubscriptionSize is
     * a running total and is not lowered.
     */
    public void feedUnSubscribe(String connectionId, int channel, Map<String, Object> subMap) {
        for (Map<String, Object> item : (List<Map<String, Object>>) subMap.get("subList")) {
            if (stats.feedSubscriptions.containsKey(connectionId) &&
                    stats.feedSubscriptions.get(connectionId).containsKey(channel) &&
                    stats.feedSubscriptions.get(connectionId).get(channel).containsKey(item.get("type")) &&
                    stats.feedSubscriptions.get(connectionId).get(channel).get(item.get("type")).contains(item.get("symbol"))) {
                stats.feedSubscriptions.get(connectionId).get(channel).get(item.get("type")).remove(item.get("symbol"));
                if (stats.feedSubscriptions.get(connectionId).get(channel).get(item.get("type")).isEmpty()) {
                    stats.feedSubscriptions.get(connectionId).get(channel).remove(item.get("type"));
                }
                stats.feedActiveSubscriptionSize.decrementAndGet();
            }
        }
        // Fires once per call, whether or not anything was removed, and carries no count.
        feedSubscriptionDecrementListeners.forEach(listener -> listener.onFeedSubscriptionDecrement(connectionId, channel));
    }

    /**
     * Clears all types on the channel but keeps the channel entry as an empty map. Listeners fire
     * only when the channel was known.
     */
    public void feedReset(String connectionId, int channel) {
        if (stats.feedSubscriptions.containsKey(connectionId) &&
                stats.feedSubscriptions.get(connectionId).containsKey(channel)){
            // getAndAdd with the negated total has the same effect as addAndGet. The returned old
            // value is not used.
            stats.feedActiveSubscriptionSize.getAndAdd(-stats.feedSubscriptions.get(connectionId).get(channel).values().stream().mapToInt(Set::size).sum());
            stats.feedSubscriptions.get(connectionId).get(channel).clear();
            feedSubscriptionDecrementListeners.forEach(listener -> listener.onFeedSubscriptionDecrement(connectionId, channel));
        }
    }

    /**
     * No check for a registered connection or a repeated call, so each call raises both INDICHART
     * counts by one. putIfAbsent keeps the first start time for the channel.
     */
    public void indiChartSubscribe(String connectionId, int channel) {
        stats.indiChartChannelStartTime.putIfAbsent(connectionId, new ConcurrentHashMap<>());
        stats.indiChartChannelStartTime.get(connectionId).putIfAbsent(channel, System.currentTimeMillis());
        stats.indiChartSubscriptionSize.incrementAndGet();
        stats.indiChartActiveSubscriptionSize.incrementAndGet();
        indiChartSubscriptionIncrementListeners.forEach(listener -> listener.onIndiChartSubscriptionModeSumIncrement(connectionId, channel));
    }

    /**
     * One call counts as one message plus events.size() events. The per-connection counters are
     * created as zero on first use.
     */
    public void acceptFeedEvent(String connectionId, int channel, List<Map<String, Object>> events) {
        stats.feedMessagesCount.incrementAndGet();
        stats.feedEventsCount.addAndGet(events.size());
        stats.feedEventsCountPerConnection.putIfAbsent(connectionId, new AtomicLong(0L));
        stats.feedEventsCountPerConnection.get(connectionId).addAndGet(events.size());
        stats.feedMessagesCountPerConnection.putIfAbsent(connectionId, new AtomicLong(0L));
        stats.feedMessagesCountPerConnection.get(connectionId).incrementAndGet();
        // Listeners see the events before latency is recorded and before start times are removed.
        acceptFeedEventListeners.forEach(listener -> listener.onAcceptFeedEvent(connectionId, channel, events));
        events.forEach(event -> {
            // Every event must hold non-null eventType and eventSymbol values, or toString throws
            // a NullPointerException.
            String eventKey = event.get("eventType").toString() + "_" + event.get("eventSymbol").toString();
            if (stats.feedSubStartTime.containsKey(connectionId)) {
                if (stats.feedSubStartTime.get(connectionId).containsKey(channel)) {
                    if (stats.feedSubStartTime.get(connectionId).get(channel).containsKey(eventKey)) {
                        // Latency is measured once per subscribed symbol, because the start time
                        // is removed after the first matching event. For example, a subscription
                        // at 1000 ms and a first event at 1250 ms record 250 ms, and later events
                        // for that symbol record nothing.
                        Long startTime = stats.feedSubStartTime.get(connectionId).get(channel).get(eventKey);
                        long latency = System.currentTimeMillis() - startTime;
                        stats.feedLatencyMetric.regLatency(latency);
                        stats.feedSubStartTime.get(connectionId).get(channel).remove(eventKey);
                    }
                }
            }
        });
    }

    /**
     * One call counts as one message and bids plus asks as events, for example 5 bids and 3 asks
     * add 8.
     */
    public void acceptDomEvent(String connectionId, int channel, List<Map<String, Object>> bids, List<Map<String, Object>> asks) {
        stats.domMessagesCount.incrementAndGet();
        stats.domEventsCount.addAndGet(bids.size());
        stats.domEventsCount.addAndGet(asks.size());
        acceptDomEventListeners.forEach(listener -> listener.onAcceptDomEvent(connectionId, channel, bids, asks));
        // The first DOM message after channelRequest records the latency since the channel was
        // requested. The start time is then removed, so later messages on the channel record
        // nothing.
        if (stats.domChannelStartTime.containsKey(connectionId)) {
            if (stats.domChannelStartTime.get(connectionId).containsKey(channel)) {
                Long startTime = stats.domChannelStartTime.get(connectionId).get(channel);
                long latency = System.currentTimeMillis() - startTime;
                stats.domLatencyMetric.regLatency(latency);
                stats.domChannelStartTime.get(connectionId).remove(channel);
            }
        }
    }

    /**
     * One call counts as one message and each candle as one event.
     */
    public void acceptIndiChartEvent(String connectionId, int channel, List<Map<String, Object>> candles) {
        stats.indiChartMessagesCount.incrementAndGet();
        stats.indiChartEventsCount.addAndGet(candles.size());
        acceptIndiChartEventListeners.forEach(listener -> listener.onAcceptIndiChartEvent(connectionId, channel, candles));
        // Only the first message after indiChartSubscribe records a latency, measured from that
        // subscribe time.
        if (stats.indiChartChannelStartTime.containsKey(connectionId)) {
            if (stats.indiChartChannelStartTime.get(connectionId).containsKey(channel)) {
                Long startTime = stats.indiChartChannelStartTime.get(connectionId).get(channel);
                long latency = System.currentTimeMillis() - startTime;
                stats.indiChartLatencyMetric.regLatency(latency);
                stats.indiChartChannelStartTime.get(connectionId).remove(channel);
            }
        }
    }
}
