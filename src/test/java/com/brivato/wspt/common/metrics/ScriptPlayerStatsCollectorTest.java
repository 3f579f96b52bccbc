/*
 * Drives ScriptPlayerStatsCollector directly for connection "c" and reads back the counters it
 * keeps in ScriptPlayerStats. These cover sessions, channels per service, feed subscription sets,
 * event and message counts, first-event latency, the order of listener calls, and
 * ScriptPlayerStats.reset.
 */
package com.brivato.wspt.common.metrics;

import com.brivato.wspt.common.constants.SERVICETYPE;
import com.brivato.wspt.common.utils.TypeHelper;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class ScriptPlayerStatsCollectorTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts from empty stats.
     */
    private final ScriptPlayerStats stats = new ScriptPlayerStats();
    private final ScriptPlayerStatsCollector collector = new ScriptPlayerStatsCollector(stats);

    @Test
    void countsSessionsAndChannelsPerService() {
        // The second connect with the same id is not counted again, so numConnections is 1.
        collector.connect("c");
        collector.connect("c");
        // Five requests leave 3 alive channels. The repeated channel 1 for "c" and the request for
        // the unknown connection add nothing. So only channel 2 counts as a DOM subscription,
        // giving a DOM size of 1.
        collector.channelRequest("c", 1, SERVICETYPE.FEED);
        collector.channelRequest("c", 1, SERVICETYPE.DOM);
        collector.channelRequest("c", 2, SERVICETYPE.DOM);
        collector.channelRequest("c", 3, SERVICETYPE.INDICHART);
        collector.channelRequest("unknown", 1, SERVICETYPE.FEED);
        collector.indiChartSubscribe("c", 3);
        assertEquals(1, stats.numConnections.get());
        assertEquals(3, stats.numAliveChannels.get());
        assertEquals(1, stats.domSubscriptionSize.get());
        assertEquals(1, stats.domActiveSubscriptionSize.get());
        assertEquals(1, stats.indiChartActiveSubscriptionSize.get());

        // Closing the DOM channel drops the current DOM count to 0 and the alive channels from 3
        // to 2.
        collector.closeChannel("c", 2);
        assertEquals(0, stats.domActiveSubscriptionSize.get());
        assertEquals(2, stats.numAliveChannels.get());
        // The disconnect closes the channels still open, 1 and 3, and clears the current INDICHART
        // count, while the total numChannels stays at 3.
        collector.disconnected("c");
        assertEquals(0, stats.numAliveConnections.get());
        assertEquals(0, stats.numAliveChannels.get());
        assertEquals(0, stats.indiChartActiveSubscriptionSize.get());
        assertEquals(3, stats.numChannels.get());
        // Connecting again after a disconnect counts as a new session, so the total becomes 2.
        collector.connect("c");
        assertEquals(2, stats.numConnections.get());
    }

    @Test
    void domChannelClosedByDisconnectLeavesNoCurrentSubscription() {
        collector.connect("c");
        collector.channelRequest("c", 1, SERVICETYPE.DOM);
        collector.disconnected("c");
        assertEquals(0, stats.domActiveSubscriptionSize.get());
    }

    @Test
    void countsFeedSubscriptionsThroughSubscribeRemoveResetAndClose() {
        collector.connect("c");
        collector.channelRequest("c", 1, SERVICETYPE.FEED);
        // The repeated Quote{A} counts once, so the first call adds 3 and the second adds nothing,
        // leaving 3.
        collector.feedSubscribe("c", 1, TypeHelper.parseSub("Quote{A}, Quote{A}, Trade{A}, Quote{B}"));
        collector.feedSubscribe("c", 1, TypeHelper.parseSub("Quote{A}"));
        assertEquals(3, stats.feedActiveSubscriptionSize.get());
        // Trade{Z} was never subscribed, so only Trade{A} is removed (3 to 2), and the emptied
        // Trade entry leaves the map.
        collector.feedUnSubscribe("c", 1, TypeHelper.parseSub("Trade{A}, Trade{Z}"));
        assertEquals(2, stats.feedActiveSubscriptionSize.get());
        assertEquals(Map.of("Quote", Set.of("A", "B")), stats.feedSubscriptions.get("c").get(1));
        collector.feedReset("c", 1);
        assertEquals(0, stats.feedActiveSubscriptionSize.get());
        collector.feedSubscribe("c", 1, TypeHelper.parseSub("Quote{C}, Quote{D}"));
        collector.closeChannel("c", 1);
        assertEquals(0, stats.feedActiveSubscriptionSize.get());
        // The sum counts only additions, 3 first and 2 after the reset, giving 5, and unsubscribe,
        // reset and close never lower it.
        assertEquals(5, stats.feedSubscriptionSize.get());
    }

    @Test
    void countsEventsAndFirstEventLatencyPerService() {
        collector.connect("c");
        collector.channelRequest("c", 1, SERVICETYPE.FEED);
        collector.channelRequest("c", 2, SERVICETYPE.DOM);
        collector.channelRequest("c", 3, SERVICETYPE.INDICHART);
        collector.indiChartSubscribe("c", 3);
        collector.feedSubscribe("c", 1, TypeHelper.parseSub("Quote{A}"));
        // Each message holds 2 events, so two messages give 4 events and 2 messages. The Trade
        // event is counted though Trade{A} was never subscribed.
        List<Map<String, Object>> events = List.of(Map.of("eventType", "Quote", "eventSymbol", "A"), Map.of("eventType", "Trade", "eventSymbol", "A"));
        collector.acceptFeedEvent("c", 1, events);
        collector.acceptFeedEvent("c", 1, events);
        // DOM events are bids plus asks, 2 + 1 = 3, and the empty snapshot still counts as a
        // message.
        collector.acceptDomEvent("c", 2, List.of(Map.of(), Map.of()), List.of(Map.of()));
        collector.acceptDomEvent("c", 2, List.of(), List.of());
        collector.acceptIndiChartEvent("c", 3, List.of(Map.of()));
        assertEquals(4, stats.feedEventsCount.get());
        assertEquals(2, stats.feedMessagesCount.get());
        assertEquals(4, stats.feedEventsCountPerConnection.get("c").get());
        assertEquals(3, stats.domEventsCount.get());
        assertEquals(2, stats.domMessagesCount.get());
        assertEquals(1, stats.indiChartEventsCount.get());
        // Each service has recorded a latency by now, so its max is no longer "NaN".
        assertNotEquals("NaN", stats.feedLatencyMetric.getMaxText());
        assertNotEquals("NaN", stats.domLatencyMetric.getMaxText());
        assertNotEquals("NaN", stats.indiChartLatencyMetric.getMaxText());
    }

    @Test
    void tellsRegisteredListenersOfEachChange() {
        List<String> told = new ArrayList<>();
        collector.registerSessionIncrementListener(id -> told.add("session+ " + id));
        collector.registerSessionDecrementListener(id -> told.add("session- " + id));
        collector.registerChannelIncrementListeners((id, ch, service) -> told.add("channel+ " + ch + " " + service));
        collector.registerChannelDecrementListeners((id, ch) -> told.add("channel- " + ch));
        collector.registerDomSubscriptionIncrementListeners((id, ch) -> told.add("dom+ " + ch));
        collector.registerDomSubscriptionDecrementListeners((id, ch) -> told.add("dom- " + id + "/" + ch));
        collector.registerIndiChartSubscriptionDecrementListeners((id, ch) -> told.add("indichart- " + id + "/" + ch));
        collector.registerFeedSubscriptionIncrementListeners((id, ch, subMap, delta) -> told.add("feed+ " + ch + " " + delta));
        collector.registerFeedSubscriptionDecrementListeners((id, ch) -> told.add("feed- " + ch));
        collector.registerIndiChartSubscriptionIncrementListeners((id, ch) -> told.add("indichart+ " + ch));
        collector.registerAcceptFeedEventListeners((id, ch, events) -> told.add("feed events " + events.size()));
        collector.registerAcceptDomEventListeners((id, ch, bids, asks) -> told.add("dom events " + bids.size()));
        collector.registerAcceptIndiChartEventListeners((id, ch, candles) -> told.add("candles " + candles.size()));
        collector.connect("c");
        collector.channelRequest("c", 1, SERVICETYPE.FEED);
        collector.channelRequest("c", 2, SERVICETYPE.DOM);
        collector.channelRequest("c", 3, SERVICETYPE.INDICHART);
        collector.channelRequest("c", 4, SERVICETYPE.DOM);
        collector.channelRequest("c", 5, SERVICETYPE.INDICHART);
        collector.feedSubscribe("c", 1, TypeHelper.parseSub("Quote{A}, Quote{B}"));
        collector.feedUnSubscribe("c", 1, TypeHelper.parseSub("Quote{A}"));
        collector.indiChartSubscribe("c", 3);
        collector.indiChartSubscribe("c", 5);
        collector.acceptFeedEvent("c", 1, List.of(Map.of("eventType", "Quote", "eventSymbol", "B")));
        collector.acceptDomEvent("c", 2, List.of(Map.of()), List.of());
        collector.acceptIndiChartEvent("c", 3, List.of());
        collector.closeChannel("c", 2);
        collector.closeChannel("c", 3);
        collector.disconnected("c");
        // A DOM channel fires dom+ before its channel+. An INDICHART channel fires indichart+ only
        // at indiChartSubscribe. feed+ carries the 2 newly added symbols, and feed- carries no
        // count. closeChannel fires the service's decrement before channel-. The disconnect fires
        // dom- and indichart- for the channels still open, then session-, but no channel- for
        // them.
        assertEquals(List.of("session+ c", "channel+ 1 FEED", "dom+ 2", "channel+ 2 DOM", "channel+ 3 INDICHART", "dom+ 4",
                "channel+ 4 DOM", "channel+ 5 INDICHART", "feed+ 1 2", "feed- 1", "indichart+ 3", "indichart+ 5",
                "feed events 1", "dom events 1", "candles 0", "dom- c/2", "channel- 2", "indichart- c/3", "channel- 3",
                "dom- c/4", "indichart- c/5", "session- c"), told);
    }

    @Test
    void resetZeroesDomAndIndiChartCurrentSubscriptions() {
        collector.connect("c");
        collector.channelRequest("c", 1, SERVICETYPE.DOM);
        collector.channelRequest("c", 2, SERVICETYPE.INDICHART);
        collector.indiChartSubscribe("c", 2);
        // reset clears the current DOM and INDICHART counts even though both channels are still
        // open.
        stats.reset();
        assertEquals(0, stats.domActiveSubscriptionSize.get());
        assertEquals(0, stats.indiChartActiveSubscriptionSize.get());
    }
}
