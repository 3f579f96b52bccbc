/*
 * Stand-in for the market-data WebSocket server that wspt loads, which cannot be had here. It
 * listens on localhost and answers each connection from what that connection asked for: FEED
 * channels get FEED_DATA for their held (event type, symbol) pairs as soon as these are added and
 * then on every beat of 200 ms, DOM channels a DOM_SNAPSHOT of their symbol and sources, and
 * subscribed INDICHART channels INDICHART_DATA with a candle (only the accepted candle fields,
 * where the setup gives them) and a value for each held indicator. Prices move at random as it
 * goes. It takes any AUTH token: it has no key to check one against.
 *
 * Start: java -cp <jar> stubs.MarketDataServerStub <port>
 */
package stubs;

import com.devexperts.logging.Logging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MarketDataServerStub extends WebSocketServer {
    private static final Logging log = Logging.getLogging(MarketDataServerStub.class);
    private static final long BEAT_MILLIS = 200;
    private static final int BOOK_DEPTH = 5;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<WebSocket, Map<Integer, Channel>> sessions = new ConcurrentHashMap<>();
    private final Map<String, Double> prices = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService beat = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "market-data-beat");
        thread.setDaemon(true);
        return thread;
    });

    private static class Channel {
        final String service;
        final Set<List<String>> pairs = new LinkedHashSet<>();
        final Set<String> indicators = new LinkedHashSet<>();
        List<String> sources = List.of();
        List<String> candleFields;
        String symbol;
        boolean subscribed;

        Channel(String service) {
            this.service = service;
        }
    }

    public MarketDataServerStub(int port) {
        super(new InetSocketAddress("localhost", port));
        setReuseAddr(true);
    }

    public static void main(String[] args) throws InterruptedException {
        MarketDataServerStub server = new MarketDataServerStub(Integer.parseInt(args[0]));
        server.start();
        log.info("Listening on ws://localhost:" + server.awaitStart());
    }

    /**
     * Waits until the server listens and gives its port.
     */
    public int awaitStart() throws InterruptedException {
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The server did not start.");
        }
        return getPort();
    }

    @Override
    public void onStart() {
        beat.scheduleAtFixedRate(this::beat, BEAT_MILLIS, BEAT_MILLIS, TimeUnit.MILLISECONDS);
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        beat.shutdownNow();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        sessions.put(conn, new ConcurrentHashMap<>());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        log.warn("Connection error.", e);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject message = gson.fromJson(text, JsonObject.class);
        Map<Integer, Channel> channels = sessions.get(conn);
        int number = message.has("channel") ? message.get("channel").getAsInt() : 0;
        Channel channel = channels.get(number);
        String type = message.get("type").getAsString();
        // AUTH and messages for a channel that is not open change nothing.
        if (channel == null && !"CHANNEL_REQUEST".equals(type)) {
            return;
        }
        switch (type) {
            case "CHANNEL_REQUEST" -> {
                channel = new Channel(message.get("service").getAsString());
                JsonObject parameters = message.getAsJsonObject("parameters");
                if (parameters.has("symbol")) {
                    channel.symbol = parameters.get("symbol").getAsString();
                }
                if (parameters.has("sources")) {
                    channel.sources = strings(parameters.get("sources"));
                }
                if (parameters.has("indicators")) {
                    channel.indicators.addAll(parameters.getAsJsonObject("indicators").keySet());
                }
                channels.put(number, channel);
            }
            case "CHANNEL_CANCEL" -> channels.remove(number);
            case "FEED_SUBSCRIPTION" -> {
                if (message.has("reset")) {
                    channel.pairs.clear();
                }
                if (message.has("remove")) {
                    channel.pairs.removeAll(pairs(message.getAsJsonArray("remove")));
                }
                if (message.has("add")) {
                    List<List<String>> added = pairs(message.getAsJsonArray("add"));
                    channel.pairs.addAll(added);
                    sendFeed(conn, number, added);
                }
            }
            case "INDICHART_SETUP" -> channel.candleFields = strings(message.get("acceptCandleFields"));
            case "INDICHART_SUBSCRIPTION" -> {
                channel.symbol = message.get("symbol").getAsString();
                channel.indicators.addAll(message.getAsJsonObject("indicatorsParameters").keySet());
                channel.subscribed = true;
            }
            case "INDICHART_REMOVE_INDICATORS" -> channel.indicators.removeAll(strings(message.get("indicators")));
            default -> {
            }
        }
    }

    private synchronized void beat() {
        sessions.forEach((conn, channels) -> channels.forEach((number, channel) -> {
            if ("FEED".equals(channel.service) && !channel.pairs.isEmpty()) {
                sendFeed(conn, number, channel.pairs);
            } else if ("DOM".equals(channel.service)) {
                double price = nextPrice(channel.symbol);
                send(conn, "DOM_SNAPSHOT", number, "bids", book(channel, price, -1), "asks", book(channel, price, 1));
            } else if ("INDICHART".equals(channel.service) && channel.subscribed) {
                sendCandle(conn, number, channel);
            }
        }));
    }

    private void sendFeed(WebSocket conn, int number, Iterable<List<String>> pairs) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (List<String> pair : pairs) {
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("eventType", pair.get(0));
            event.put("eventSymbol", pair.get(1));
            event.put("price", nextPrice(pair.get(1)));
            event.put("size", 1 + random.nextInt(1000));
            event.put("time", System.currentTimeMillis());
            events.add(event);
        }
        send(conn, "FEED_DATA", number, "data", events);
    }

    // One side of the book: side -1 gives bids below the price, 1 asks above it.
    private List<Map<String, Object>> book(Channel channel, double price, int side) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (int level = 1; level <= BOOK_DEPTH; level++) {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("price", round(price + side * level * 0.01));
            order.put("size", 1 + random.nextInt(500));
            if (!channel.sources.isEmpty()) {
                order.put("source", channel.sources.get(level % channel.sources.size()));
            }
            orders.add(order);
        }
        return orders;
    }

    private void sendCandle(WebSocket conn, int number, Channel channel) {
        double open = nextPrice(channel.symbol);
        double close = nextPrice(channel.symbol);
        Map<String, Object> candle = new LinkedHashMap<>();
        candle.put("time", System.currentTimeMillis());
        candle.put("open", open);
        candle.put("high", round(Math.max(open, close) + random.nextDouble() / 10));
        candle.put("low", round(Math.min(open, close) - random.nextDouble() / 10));
        candle.put("close", close);
        candle.put("volume", random.nextInt(10000));
        if (channel.candleFields != null) {
            candle.keySet().retainAll(channel.candleFields);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        channel.indicators.forEach(name -> values.put(name, round((open + close) / 2)));
        send(conn, "INDICHART_DATA", number, "candles", List.of(candle), "indicators", values);
    }

    private double nextPrice(String symbol) {
        return prices.merge(String.valueOf(symbol), 100.0, (price, start) -> round(price * (1 + (random.nextDouble() - 0.5) / 100)));
    }

    private static double round(double price) {
        return Math.round(price * 100) / 100.0;
    }

    // fields are the message's further keys and values, in turn.
    private void send(WebSocket conn, String type, int number, Object... fields) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("channel", number);
        for (int i = 0; i < fields.length; i += 2) {
            message.put((String) fields[i], fields[i + 1]);
        }
        if (conn.isOpen()) {
            conn.send(gson.toJson(message));
        }
    }

    private static List<List<String>> pairs(JsonArray subscriptions) {
        List<List<String>> pairs = new ArrayList<>();
        for (JsonElement subscription : subscriptions) {
            JsonObject sub = subscription.getAsJsonObject();
            pairs.add(List.of(sub.get("type").getAsString(), sub.get("symbol").getAsString()));
        }
        return pairs;
    }

    private static List<String> strings(JsonElement array) {
        if (array == null || array.isJsonNull()) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        array.getAsJsonArray().forEach(element -> strings.add(element.getAsString()));
        return strings;
    }
}
