package com.brivato.wspt.scriptplayer;

import com.brivato.wspt.common.constants.SERVICETYPE;

import java.util.Map;

/**
 * Only connect and disconnect declare checked exceptions, so their callers must catch or rethrow
 * Exception.
 */
public
interface LoadGenClient {
    void connect(String connectionUrl) throws Exception;

    void channelRequest(int channelId, SERVICETYPE serviceType, ClientConnectParams connectParams);

    void channelClose(int chanelId);

    void disconnect(boolean notify) throws Exception;

    void subscribe(int channelId, Map<String, Object> obj);

    void unsubscribe(int channelId, Map<String, Object> value);

    void reset(int channelId);


    void indiChartSubscribe(int channelId, String symbol, long timeFrame, Map<String, Map> indiMap);

    void indiChartSetup(int channelId, double value, String symbol, String[] indis);

    void indiChartRemoveIndi(int channelId, String[] indis);

    boolean isConnected();

    String getConnectionId();

    void setConnectionId(String connectionId);

    void close();
}
