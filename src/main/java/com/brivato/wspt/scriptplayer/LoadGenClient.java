/*
 * Declares a client that connects with a token, opens integer-numbered channels typed by
 * SERVICETYPE, and sends subscription, reset and indicator-chart requests on them. The connection
 * ends through disconnect or close.
 */
package com.brivato.wspt.scriptplayer;

import com.brivato.wspt.common.constants.SERVICETYPE;

import java.util.Map;

public interface LoadGenClient {
    void connect(String token) throws Exception;

    void channelRequest(int channelId, SERVICETYPE serviceType, ClientConnectParams connectParams);

    void channelClose(int channelId);

    void disconnect(boolean timeout) throws Exception;

    void subscribe(int channelId, Map<String, Object> subMap);

    void unsubscribe(int channelId, Map<String, Object> subMap);

    void reset(int channelId);


    void indiChartSubscribe(int channelId, String symbol, long fromTime, Map<String, Map> indicators);

    /**
     * Takes no symbol, unlike indiChartSubscribe; it only sets the aggregation period, data format
     * and candle fields for the channel.
     */
    void indiChartSetup(int channelId, double aggregationPeriod, String dataFormat, String[] candleFields);

    void indiChartRemoveIndi(int channelId, String[] indicators);

    boolean isConnected();

    String getConnectionId();

    void setConnectionId(String connectionId);

    void close();
}
