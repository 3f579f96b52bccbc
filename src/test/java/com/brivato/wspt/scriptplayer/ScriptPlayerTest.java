/*
 * Runs ScriptPlayer.main end to end against a MarketDataServerStub that is started for each test,
 * then checks the metrics main prints. play writes an indicators file, the script and a settings
 * file into a temporary folder and points main at the settings. It captures standard output while
 * main runs and reads that output back as properties. The tests compare counts of sessions,
 * channels and subscription changes with what the script asked for.
 */
package com.brivato.wspt.scriptplayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.MarketDataServerStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptPlayerTest {
    @TempDir
    Path dir;
    private MarketDataServerStub server;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port. awaitStart blocks until the server listens, so
        // getPort gives the real port.
        server = new MarketDataServerStub(0);
        server.start();
        server.awaitStart();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    // Plays the script through main and gives the printed metrics.
    private Properties play(String... script) throws Exception {
        Files.writeString(dir.resolve("indicators.txt"), "name:CROSS\nlang:js\ncontent:\nvar fast = sma(close, 5); // fast\nfast > 1;\n");
        Files.writeString(dir.resolve("script.txt"), String.join("\n", script));
        // Backslashes become slashes because a properties file reads a backslash as an escape,
        // which would break Windows paths.
        Path settings = Files.writeString(dir.resolve("settings.properties"), String.join("\n",
                "url=ws://localhost:" + server.getPort(),
                "script=" + dir.resolve("script.txt").toString().replace('\\', '/'),
                "indicators=" + dir.resolve("indicators.txt").toString().replace('\\', '/'),
                "maxNumSymbols=1",
                "tokenSecretKey=secret"));
        // Standard output is restored in finally, so a failing main does not leave later tests
        // writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ScriptPlayer.main(new String[]{settings.toString()});
        } finally {
            System.setOut(out);
        }
        Properties metrics = new Properties();
        // This yields the metrics only if each printed line is a key=value pair.
        metrics.load(new StringReader(printed.toString()));
        return metrics;
    }

    @Test
    void playsEveryUserAndPrintsTheMetrics() throws Exception {
        // "user=x2" plays the connection for two users, and the comment and blank lines are
        // skipped. So each count below covers two sessions: three channels each give 6 channels in
        // total.
        Properties metrics = play(
                "# two users",
                "connect[user=x2][in=0s][connectionId=u][userId=iss/bob@web]",
                "",
                "channelRequest[channel=1][service=FEED]",
                "add[channel=1][sub=Quote{AAPL}, Trade{IBM}, Quote{MSFT}]",
                "channelRequest[channel=2][service=DOM][symbol=AAPL][sources=NSDQ]",
                "channelRequest[channel=3][service=INDICHART][indicator=name:CROSS, lang:js, content:<script>CROSS</script>]",
                "indiChartSetup[channel=3][acceptCandleFields=close]",
                "indiChartSub[channel=3][symbol=AAPL][indicators=name:HMA, period:number(14)]",
                "delay[0:0:0:700]",
                "remove[channel=1][sub=Trade{IBM}]",
                "indiChartRemoveIndi[channel=3][indicators=HMA]",
                "reset[channel=1]",
                "channelClose[channel=2]",
                "delay[0:0:0:300]",
                "disconnect[timeout=false]");
        assertEquals("2", metrics.getProperty("total_sessions_count"));
        // Both sessions ended with the disconnect, so none is alive.
        assertEquals("0", metrics.getProperty("alive_sessions_count"));
        assertEquals("6", metrics.getProperty("total_channels_count"));
        assertEquals("6", metrics.getProperty("feed_subscription_mod_sum"));
        // The reset leaves channel 1 holding no subscription.
        assertEquals("0", metrics.getProperty("feed_current_subscription"));
        assertEquals("2", metrics.getProperty("dom_subscription_mod_sum"));
        assertEquals("2", metrics.getProperty("indichart_subscription_mod_sum"));
        // Exactly 28 metrics are printed, so adding or dropping one means changing this number.
        assertEquals(28, metrics.size());
        for (String events : new String[]{"feed_events_read_sum", "dom_events_read_sum", "indichart_events_read_sum"}) {
            assertTrue(Long.parseLong(metrics.getProperty(events)) > 0, events);
        }
        // The latency maximum must be a number of zero or more.
        assertTrue(Long.parseLong(metrics.getProperty("feed_latency_max")) >= 0);
    }

    @Test
    void lineThatIsNoCommandIsSkipped() throws Exception {
        // "subscribe" is no command, so that line is skipped while the lines around it still run.
        // No disconnect follows, so the one channel is still alive when the metrics are printed.
        Properties metrics = play("connect[connectionId=u][userId=iss/bob@web]", "subscribe[channel=1]", "channelRequest[channel=1][service=FEED]");
        assertEquals("1", metrics.getProperty("total_sessions_count"));
        assertEquals("1", metrics.getProperty("alive_channels_count"));
    }
}
