/*
 * Drives a WebSocketLoadGenClient against a MarketDataServerStub, using commands built from script
 * lines, and reads the counters of a shared ScriptPlayerStats. run builds, binds and executes each
 * line in turn on the test thread, so counters that the commands themselves change can be asserted
 * at once. Counters fed by the server's answers are polled with await. The first test walks one
 * connection through opening channels, changing subscriptions, closing and disconnecting; the
 * second closes the connection from the server side.
 */
package com.brivato.wspt.scriptplayer;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.CommandFactory;
import com.brivato.wspt.common.metrics.ScriptPlayerStats;
import com.brivato.wspt.common.metrics.ScriptPlayerStatsCollector;
import org.java_websocket.WebSocket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.MarketDataServerStub;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebSocketLoadGenClientTest {
    /**
     * Shared with the collector given to the client, so the tests read the numbers it records.
     */
    private final ScriptPlayerStats stats = new ScriptPlayerStats();
    private MarketDataServerStub server;
    private WebSocketLoadGenClient client;

    @BeforeEach
    void start() throws Exception {
        server = new MarketDataServerStub(0);
        server.start();
        // awaitStart waits for the server to listen and returns the port it got in place of 0.
        client = new WebSocketLoadGenClient("ws://localhost:" + server.awaitStart(), new ScriptPlayerStatsCollector(stats));
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            // Every command is built with the same settings and bound to the one client before it
            // runs.
            Command command = CommandFactory.setConfigs(0, null, Map.of()).buildCommand(line, 1);
            command.setClient(client);
            command.execute();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts, so a condition that
        // never holds fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void commandsReachTheServerAndItsAnswersAreCounted() throws Exception {
        run("connect[connectionId=c][token=t]",
                "channelRequest[channel=1][service=FEED]",
                "channelRequest[channel=2][service=DOM][symbol=AAPL][sources=NSDQ, ARCA]",
                "channelRequest[channel=3][service=INDICHART][indicator=name:A, lang:js, content:close]",
                "add[channel=1][sub=Quote{AAPL}, Trade{IBM}]",
                "indiChartSetup[channel=3][acceptCandleFields=open, close]",
                "indiChartSub[channel=3][symbol=AAPL][indicators=name:HMA, period:number(14)]");
        // These change as the commands run, so they are checked without waiting.
        assertEquals(1, stats.numAliveConnections.get());
        assertEquals(3, stats.numAliveChannels.get());
        assertEquals(2, stats.feedActiveSubscriptionSize.get());
        // The stub answers the add with one FEED_DATA message of two events and repeats it on
        // every 200 ms beat, so four events need at least one beat. DOM and INDICHART data come
        // only from beats.
        await(() -> stats.feedEventsCount.get() >= 4 && stats.domEventsCount.get() > 0 && stats.indiChartEventsCount.get() > 0);
        assertFalse(stats.feedLatencyMetric.getMaxText().equals("NaN"));

        run("remove[channel=1][sub=Trade{IBM}]", "indiChartRemoveIndi[channel=3][indicators=HMA]");
        // Removing IBM leaves only AAPL held on channel 1.
        assertEquals(1, stats.feedActiveSubscriptionSize.get());
        long feedMessages = stats.feedMessagesCount.get();
        long feedEvents = stats.feedEventsCount.get();
        // Waiting for three more messages lets several beats pass after the removal.
        await(() -> stats.feedMessagesCount.get() >= feedMessages + 3);
        // one event a message once IBM is removed; at most one message with both was on its way
        assertTrue(stats.feedEventsCount.get() - feedEvents <= stats.feedMessagesCount.get() - feedMessages + 1);

        run("reset[channel=1]", "channelClose[channel=2]");
        // The reset clears channel 1's subscriptions and closing channel 2 drops its DOM
        // subscription. Channel 1 stays open, so 2 of the 3 channels remain.
        assertEquals(0, stats.feedActiveSubscriptionSize.get());
        assertEquals(0, stats.domActiveSubscriptionSize.get());
        assertEquals(2, stats.numAliveChannels.get());

        run("disconnect[timeout=true]");
        assertFalse(client.isConnected());
        assertEquals(0, stats.numAliveConnections.get());
        assertEquals(0, stats.numAliveChannels.get());
        // The totals count everything ever opened, so they still show 1 connection and 3 channels
        // after the disconnect.
        assertEquals(1, stats.numConnections.get());
        assertEquals(3, stats.numChannels.get());
        // The server side sees the close a little later, so this is polled.
        await(() -> server.getConnections().isEmpty());
    }

    @Test
    void commandOnAConnectionThatIsGoneClosesTheClientAndThrows() throws Exception {
        run("connect[connectionId=c]", "channelRequest[channel=1][service=FEED]");
        // Closing every connection from the server side makes the client see a remote close.
        server.getConnections().forEach(WebSocket::close);
        // The client notices the close by itself and drops its alive connection and channel
        // counts.
        await(() -> stats.numAliveConnections.get() == 0);
        assertEquals(0, stats.numAliveChannels.get());
        // Commands on the closed connection throw, a delay included.
        assertThrows(Exception.class, () -> run("add[channel=1][sub=Quote{AAPL}]"));
        assertThrows(Exception.class, () -> run("delay[0:0:1:0]"));
        // The failed add counted no subscription.
        assertEquals(0, stats.feedSubscriptionSize.get());
    }
}
