/*
 * Loads the settings file named by args[0], builds a CommandFactory from it and plays the script
 * file as many users. Each user is played on its own thread through its own WebSocket client. When
 * every user thread has ended, it prints the figures gathered in the one shared ScriptPlayerStats
 * object. The script is parsed once as user 1, and the first connect line in it sets how many
 * users run and over what time they start. Each further user rebuilds the same kept lines with its
 * own user number. The settings used are "script", "url", "maxNumSymbols", "forceTimeout",
 * "indicators", "tokenSecretKey", "userIssuer" and "userSessionType".
 */
package com.brivato.wspt.scriptplayer;

import com.brivato.wspt.common.Indicator;
import com.brivato.wspt.common.IndicatorReader;
import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.CommandFactory;
import com.brivato.wspt.common.commands.ConnectCommand;
import com.brivato.wspt.common.metrics.METRICS;
import com.brivato.wspt.common.metrics.ScriptPlayerStats;
import com.brivato.wspt.common.metrics.ScriptPlayerStatsCollector;
import com.brivato.wspt.common.utils.TokenHelper;
import com.devexperts.logging.Logging;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Plays a script file as many users against the market-data server, then prints one
 * "label=value" line per METRICS constant. args[0] names the settings file.
 */
public class ScriptPlayer {
    private static final Logging log = Logging.getLogging(ScriptPlayer.class);

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        // try-with-resources closes the reader even when load fails, and the settings file is read
        // fully before any user starts.
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
            settings.load(reader);
        }
        ScriptPlayerStats stats = new ScriptPlayerStats();
        // All clients share this one collector, so the printed numbers are totals over every user.
        // play returns only after each user thread has been joined.
        play(settings, new ScriptPlayerStatsCollector(stats));
        // values() gives the constants in declaration order, so the output lines always appear in
        // that order.
        for (METRICS metric : METRICS.values()) {
            System.out.println(metric.getLabel() + "=" + value(metric, stats));
        }
    }

    /**
     * Starts the users spread evenly over the connect command's "in" time, each on its own thread
     * with its own client, and returns when every user has ended.
     */
    static void play(Properties settings, ScriptPlayerStatsCollector collector) throws Exception {
        // An empty forceTimeout becomes null, which leaves each disconnect line's own timeout flag
        // in charge. A true or false here overrides the flag for every disconnect, as
        // CommandFactoryTest shows. Integer.parseInt throws on a non-numeric maxNumSymbols before
        // any user starts.
        String forceTimeout = settings.getProperty("forceTimeout", "");
        CommandFactory factory = CommandFactory.setConfigs(Integer.parseInt(settings.getProperty("maxNumSymbols", "0")),
                forceTimeout.isEmpty() ? null : Boolean.valueOf(forceTimeout), scriptMap(settings.getProperty("indicators", "")));
        List<String> lines = new ArrayList<>();
        List<Command> firstUserCommands = new ArrayList<>();
        ConnectCommand connect = null;
        // Lines are stripped before the checks, so an indented "#" line is still skipped and an
        // indented command is still recognised.
        for (String line : Files.readAllLines(Paths.get(settings.getProperty("script")))) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The line is built for user 1 here. A line the factory rejects is dropped from lines
            // as well, so later users never see it either.
            Command command = factory.buildCommand(line, 1);
            if (command == null) {
                log.warn("Unknown command skipped: " + line);
                continue;
            }
            lines.add(line);
            firstUserCommands.add(command);
            // Only the first connect line sets the user count and the ramp-up time. Later connect
            // lines still run for each user, but their user and in values are ignored here.
            if (connect == null && command instanceof ConnectCommand connectCommand) {
                connect = connectCommand;
            }
        }
        // With no connect line the script runs once, as a single user with no start delay.
        int numberUsers = connect == null ? 1 : connect.getNumberUsers();
        long inMiliseconds = connect == null ? 0 : connect.getInMiliseconds();
        List<Thread> users = new ArrayList<>();
        for (int user = 1; user <= numberUsers; user++) {
            int number = user;
            // User 1 reuses the commands already built. The others rebuild from the same lines
            // with their own number, because values such as the connection id depend on it. For
            // example, connectionId=c becomes c_2 for user 2. number is a per-iteration copy so
            // that the lambda can capture it.
            Command[] commands = withTokens(user == 1 ? firstUserCommands.toArray(Command[]::new)
                    : lines.stream().map(line -> factory.buildCommand(line, number)).toArray(Command[]::new), settings);
            LoadGenClient client = new WebSocketLoadGenClient(settings.getProperty("url"), collector);
            // Example: 3 users over 2000 ms give delays of 0*2000/3=0, 1*2000/3=666 and
            // 2*2000/3=1333 ms. Multiplying before dividing keeps the long division from rounding
            // every step down to the same value.
            long startDelay = (user - 1) * inMiliseconds / numberUsers;
            Thread thread = new Thread(() -> run(client, commands, startDelay));
            thread.start();
            users.add(thread);
        }
        // Joining every thread makes play block until the last user has run all its commands or
        // failed.
        for (Thread thread : users) {
            thread.join();
        }
    }

    /**
     * Each command is handed the user's single client before it runs, so all commands of one user
     * act on the same connection. The start delay runs on the user's own thread, so users never
     * wait on one another.
     */
    private static void run(LoadGenClient client, Command[] commands, long startDelay) {
        try {
            Thread.sleep(startDelay);
            for (Command command : commands) {
                command.setClient(client);
                command.execute();
            }
        } catch (Exception e) {
            // Any failure stops only this user's remaining commands. It is logged with the
            // connection id, and the thread then ends normally, so the join in play still returns.
            log.warn("[" + client.getConnectionId() + "] - the user ended with an error.", e);
        }
    }

    // Where tokenSecretKey is set, each connect of one user's commands gets a token made for its user.
    private static Command[] withTokens(Command[] commands, Properties settings) {
        // An empty key leaves the commands untouched, so any token given in the connect line
        // itself stays in place.
        String tokenSecretKey = settings.getProperty("tokenSecretKey", "");
        if (!tokenSecretKey.isEmpty()) {
            for (Command command : commands) {
                if (command instanceof ConnectCommand connect) {
                    // The token replaces whatever the script line set. Its expiry argument is
                    // worked out by TokenHelper from this user's whole command array, and each
                    // connect command gets a token for its own user.
                    connect.setToken(TokenHelper.generateToken(connect.getUser(), settings.getProperty("userIssuer", ""),
                            settings.getProperty("userSessionType", ""), tokenSecretKey, TokenHelper.calGenTokenExp(commands)));
                }
            }
        }
        return commands;
    }

    // Each indicator's name and content, for the <script>NAME</script> parts of channelRequest lines.
    private static Map<String, String> scriptMap(String indicatorFile) {
        // An empty indicators setting gives an empty map. If two indicators share a name, the
        // later one read wins, because put overwrites.
        Map<String, String> scriptMap = new HashMap<>();
        if (!indicatorFile.isEmpty()) {
            for (Indicator indicator : new IndicatorReader(indicatorFile).getIndicators()) {
                scriptMap.put(indicator.getName(), indicator.getContent());
            }
        }
        return scriptMap;
    }

    /**
     * A switch expression over an enum with no default must cover every constant, so adding a
     * METRICS constant stops this from compiling until a case is added. Latency min and max come
     * as text, which reads "NaN" when nothing was recorded. Avg and 95th come as numbers.
     */
    private static Object value(METRICS metric, ScriptPlayerStats stats) {
        return switch (metric) {
            case TOTAL_SESSIONS_COUNT -> stats.numConnections;
            case ALIVE_SESSIONS_COUNT -> stats.numAliveConnections;
            case TOTAL_CHANNELS_COUNT -> stats.numChannels;
            case ALIVE_CHANNELS_COUNT -> stats.numAliveChannels;
            case FEED_CURRENT_SUBSCRIPTION -> stats.feedActiveSubscriptionSize;
            case FEED_SUBSCRIPTION_MOD_SUM -> stats.feedSubscriptionSize;
            case FEED_EVENTS_READ_SUM -> stats.feedEventsCount;
            case FEED_EVENTS_READ_COUNT -> stats.feedMessagesCount;
            case FEED_LATENCY_AVG -> stats.feedLatencyMetric.getAvg();
            case FEED_LATENCY_MIN -> stats.feedLatencyMetric.getMinText();
            case FEED_LATENCY_MAX -> stats.feedLatencyMetric.getMaxText();
            case FEED_LATENCY_95TH -> stats.feedLatencyMetric.get95thLatency();
            case DOM_CURRENT_SUBSCRIPTION -> stats.domActiveSubscriptionSize;
            case DOM_SUBSCRIPTION_MOD_SUM -> stats.domSubscriptionSize;
            case DOM_EVENTS_READ_SUM -> stats.domEventsCount;
            case DOM_EVENTS_READ_COUNT -> stats.domMessagesCount;
            case DOM_LATENCY_AVG -> stats.domLatencyMetric.getAvg();
            case DOM_LATENCY_MIN -> stats.domLatencyMetric.getMinText();
            case DOM_LATENCY_MAX -> stats.domLatencyMetric.getMaxText();
            case DOM_LATENCY_95TH -> stats.domLatencyMetric.get95thLatency();
            case INDICHART_CURRENT_SUBSCRIPTION -> stats.indiChartActiveSubscriptionSize;
            case INDICHART_SUBSCRIPTION_MOD_SUM -> stats.indiChartSubscriptionSize;
            case INDICHART_EVENTS_READ_SUM -> stats.indiChartEventsCount;
            case INDICHART_EVENTS_READ_COUNT -> stats.indiChartMessagesCount;
            case INDICHART_LATENCY_AVG -> stats.indiChartLatencyMetric.getAvg();
            case INDICHART_LATENCY_MIN -> stats.indiChartLatencyMetric.getMinText();
            case INDICHART_LATENCY_MAX -> stats.indiChartLatencyMetric.getMaxText();
            case INDICHART_LATENCY_95TH -> stats.indiChartLatencyMetric.get95thLatency();
        };
    }
}
