/*
 * Subscribes one channel to an indicator chart for a symbol from a start time, with a map of
 * indicator parameters. execute checks the connection before handing all four values to the
 * client.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

import java.util.Map;

public class IndiChartSubCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(IndiChartSubCommand.class);
    private final int channel;
    private String symbol;
    private long fromTime;
    private Map<String, Map> indiParam;

    public IndiChartSubCommand(int channel, String symbol, long fromTime, Map<String, Map> indiParam) {
        this.symbol = symbol;
        this.channel = channel;
        this.fromTime = fromTime;
        this.indiParam = indiParam;
    }

    @Override
    public void execute() throws Exception {
        log.info("[" + client.getConnectionId() + "] - execute.");
        // A disconnected client is closed, and execute throws before any subscription request.
        if (!client.isConnected()) {
            client.close();
            throw new Exception("The client is not connected.");
        }
        client.indiChartSubscribe(this.channel, this.symbol, this.fromTime, this.indiParam);
    }

    @Override
    public int getChannel() {
        return this.channel;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public Map<String, Map> getIndiParam() {
        return indiParam;
    }

    public void setIndiParam(Map<String, Map> indiParam) {
        this.indiParam = indiParam;
    }

    @Override
    public Command clone() {
        // The copy shares the indicator map with this command, so edits to the map show in both.
        return new IndiChartSubCommand(channel, symbol, fromTime, indiParam);
    }

    @Override
    public String toString() {
        // indiParam must be non-null here, since its toString is called directly.
        return "indiChartSub[channel=" + channel + "][symbol=" + symbol + "][fromTime=" + fromTime + "][indicators=" + indiParam.toString() + "]";
    }
}
