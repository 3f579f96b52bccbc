/*
 * Drives one WebSocket connection for one script user and reports each step to the shared
 * ScriptPlayerStatsCollector. connect must run before any other call, because it creates the
 * socket that every send uses. It blocks for up to 30 seconds for the socket to open and then
 * sends an AUTH message. Outgoing calls go through send, which turns them into a JSON object with
 * "type" and "channel" plus the call's own keys. Incoming text is parsed to a map, and accept
 * routes it by type to the collector's counting methods. The connection id read at each collector
 * call is the one last passed to setConnectionId.
 */
package com.brivato.wspt.scriptplayer;

import com.brivato.wspt.common.constants.SERVICETYPE;
import com.brivato.wspt.common.metrics.ScriptPlayerStatsCollector;
import com.devexperts.logging.Logging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * LoadGenClient on one WebSocket connection to the market-data server. Each call sends one JSON
 * text message and tells the ScriptPlayerStatsCollector, keyed by the connection id; the data that
 * the server sends back is counted there too.
 */
public class WebSocketLoadGenClient implements LoadGenClient {
    private static final Logging log = Logging.getLogging(WebSocketLoadGenClient.class);
    private static final Gson gson = new Gson();
    /**
     * A TypeToken is needed because Gson cannot learn the Map's generic types from Map.class. With
     * Object as the value type, Gson reads JSON numbers as Double, which is why accept goes
     * through Number.
     */
    private static final Type MESSAGE_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    private static final long CONNECT_TIMEOUT_SECONDS = 30;
    private final URI serverUri;
    private final ScriptPlayerStatsCollector collector;
    private String connectionId;
    private WebSocketClient socket;

    public WebSocketLoadGenClient(String serverUrl, ScriptPlayerStatsCollector collector) {
        this.serverUri = URI.create(serverUrl);
        this.collector = collector;
    }

    /**
     * Opens the connection, waits for it, then authenticates with the token.
     */
    @Override
    public void connect(String token) throws Exception {
        // The collector is told before the socket exists, so an attempt is counted even when
        // opening then fails and throws.
        collector.connect(connectionId);
        // The callbacks below run on the WebSocket client's own reading thread, not on the user's
        // thread. accept can therefore reach the collector while the user's commands are still
        // sending.
        socket = new WebSocketClient(serverUri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                accept(gson.fromJson(message, MESSAGE_TYPE));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Any close reaches the collector here, including one the server starts or one
                // that comes from disconnect or close below.
                collector.disconnected(connectionId);
            }

            @Override
            public void onError(Exception e) {
                log.warn("[" + connectionId + "] - connection error.", e);
            }
        };
        // A connection that the script leaves open does not keep the program from ending.
        socket.setDaemon(true);
        // connectBlocking returns false when the socket is not open within 30 seconds. The
        // exception then ends this user in ScriptPlayer.run.
        if (!socket.connectBlocking(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw new Exception("Cannot connect to " + serverUri);
        }
        collector.connected(connectionId);
        // AUTH always goes on channel 0, and the token may be null if none was set for the
        // connect.
        send("AUTH", 0, "token", token);
    }

    @Override
    public void channelRequest(int channelId, SERVICETYPE serviceType, ClientConnectParams connectParams) {
        // LinkedHashMap keeps the keys in insertion order in the JSON. A FEED channel sends an
        // empty parameters object.
        Map<String, Object> parameters = new LinkedHashMap<>();
        if (serviceType == SERVICETYPE.DOM) {
            parameters.put("symbol", connectParams.getDomSymbol());
            parameters.put("sources", connectParams.getDomSources());
        } else if (serviceType == SERVICETYPE.INDICHART) {
            parameters.put("indicators", connectParams.getChartIndi());
        }
        // The collector learns of the channel before the request is sent, so data for it that
        // arrives later finds the channel already known.
        collector.channelRequest(connectionId, channelId, serviceType);
        send("CHANNEL_REQUEST", channelId, "service", serviceType.name(), "parameters", parameters);
    }

    @Override
    public void channelClose(int channelId) {
        send("CHANNEL_CANCEL", channelId);
        collector.closeChannel(connectionId, channelId);
    }

    /**
     * true drops the connection without the closing handshake, as a client that timed out does;
     * false closes it normally.
     */
    @Override
    public void disconnect(boolean timeout) throws Exception {
        if (timeout) {
            socket.closeConnection(CloseFrame.ABNORMAL_CLOSE, "timeout");
        } else {
            socket.closeBlocking();
        }
        // The collector is told right after the close call in both cases, whether or not onClose
        // has run yet.
        collector.disconnected(connectionId);
    }

    @Override
    public void subscribe(int channelId, Map<String, Object> subMap) {
        // Only the "subList" entry goes to the server, while the collector gets the whole map.
        // Subscribe counts before sending, and unsubscribe sends before counting.
        collector.feedSubscribe(connectionId, channelId, subMap);
        send("FEED_SUBSCRIPTION", channelId, "add", subMap.get("subList"));
    }

    @Override
    public void unsubscribe(int channelId, Map<String, Object> subMap) {
        send("FEED_SUBSCRIPTION", channelId, "remove", subMap.get("subList"));
        collector.feedUnSubscribe(connectionId, channelId, subMap);
    }

    @Override
    public void reset(int channelId) {
        // The reset flag is sent as JSON true, with no list of symbols.
        send("FEED_SUBSCRIPTION", channelId, "reset", true);
        collector.feedReset(connectionId, channelId);
    }

    @Override
    public void indiChartSubscribe(int channelId, String symbol, long fromTime, Map<String, Map> indicators) {
        collector.indiChartSubscribe(connectionId, channelId);
        send("INDICHART_SUBSCRIPTION", channelId, "symbol", symbol, "fromTime", fromTime, "indicatorsParameters", indicators);
    }

    @Override
    public void indiChartSetup(int channelId, double aggregationPeriod, String dataFormat, String[] candleFields) {
        send("INDICHART_SETUP", channelId, "acceptAggregationPeriod", aggregationPeriod,
                "acceptDataFormat", dataFormat, "acceptCandleFields", candleFields);
    }

    @Override
    public void indiChartRemoveIndi(int channelId, String[] indicators) {
        send("INDICHART_REMOVE_INDICATORS", channelId, "indicators", indicators);
    }

    @Override
    public boolean isConnected() {
        // Before connect there is no socket, so this returns false rather than failing.
        return socket != null && socket.isOpen();
    }

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    @Override
    public void close() {
        // The socket is only closed when open, but the collector is told in every case, including
        // when connect never succeeded.
        if (isConnected()) {
            socket.closeConnection(CloseFrame.ABNORMAL_CLOSE, "closed");
        }
        collector.disconnected(connectionId);
    }

    // fields are the message's further keys and values, in turn.
    private void send(String type, int channelId, Object... fields) {
        // channel is always present, even for AUTH's 0. fields are read in pairs, so an odd count
        // throws ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
        // Example: send("CHANNEL_CANCEL", 3) gives {"type":"CHANNEL_CANCEL","channel":3}.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("channel", channelId);
        for (int i = 0; i < fields.length; i += 2) {
            message.put((String) fields[i], fields[i + 1]);
        }
        socket.send(gson.toJson(message));
    }

    private void accept(Map<String, Object> message) {
        // A missing or non-numeric channel counts as channel 0. Gson's Double, such as 3.0,
        // becomes 3.
        int channelId = message.get("channel") instanceof Number number ? number.intValue() : 0;
        // String.valueOf turns a missing type into "null", so such a message falls into the
        // default branch and, like every other type not listed, is ignored.
        switch (String.valueOf(message.get("type"))) {
            case "FEED_DATA" -> collector.acceptFeedEvent(connectionId, channelId, list(message, "data"));
            case "DOM_SNAPSHOT" -> collector.acceptDomEvent(connectionId, channelId, list(message, "bids"), list(message, "asks"));
            case "INDICHART_DATA" -> collector.acceptIndiChartEvent(connectionId, channelId, list(message, "candles"));
            default -> {
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> message, String key) {
        // The cast is unchecked. A missing key passes null on to the collector, and the element
        // types are only checked when they are used.
        return (List<Map<String, Object>>) message.get(key);
    }
}
