/*
 * Sends an indicator-chart setup to the client for one channel: an aggregation period, a data
 * format and a list of candle fields. Apart from the channel, all settings can be changed through
 * setters before execute. execute checks the connection first, then forwards the settings
 * unchanged.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

import java.util.Arrays;

public class IndiChartSetupCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(IndiChartSetupCommand.class);
    private final int channel;
    private double acceptAggregationPeriod;
    private String acceptDataFormat;
    private String[] acceptCandleFields;

    public IndiChartSetupCommand(int channel, double acceptAggregationPeriod, String acceptDataFormat, String[] acceptCandleFields) {
        this.channel = channel;
        this.acceptAggregationPeriod = acceptAggregationPeriod;
        this.acceptDataFormat = acceptDataFormat;
        this.acceptCandleFields = acceptCandleFields;
    }

    @Override
    public void execute() throws Exception {
        log.info("[" + client.getConnectionId() + "] - execute.");
        // A disconnected client is closed, and execute throws, so no setup is sent.
        if (!client.isConnected()) {
            client.close();
            throw new Exception("The client is not connected.");
        }
        client.indiChartSetup(channel, acceptAggregationPeriod, acceptDataFormat, acceptCandleFields);
    }

    @Override
    public int getChannel() {
        return this.channel;
    }

    public double getAcceptAggregationPeriod() {
        return acceptAggregationPeriod;
    }

    public void setAcceptAggregationPeriod(double acceptAggregationPeriod) {
        this.acceptAggregationPeriod = acceptAggregationPeriod;
    }

    public String getAcceptDataFormat() {
        return acceptDataFormat;
    }

    public void setAcceptDataFormat(String acceptDataFormat) {
        this.acceptDataFormat = acceptDataFormat;
    }

    public String[] getAcceptCandleFields() {
        return this.acceptCandleFields;
    }

    public void setAcceptCandleFields(String[] acceptCandleFields) {
        this.acceptCandleFields = acceptCandleFields;
    }

    @Override
    public Command clone() {
        // Copies the current setting values; the candle field array is shared, not copied.
        return new IndiChartSetupCommand(channel, acceptAggregationPeriod, acceptDataFormat, acceptCandleFields);
    }

    @Override
    public String toString() {
        // Arrays.toString prints the fields, e.g. [open, close], and prints null when the array is
        // null.
        return "indiChartSetup[channel=" + channel + "][acceptAggregationPeriod=" + acceptAggregationPeriod
                + "][acceptDataFormat=" + acceptDataFormat + "][acceptCandleFields=" + Arrays.toString(acceptCandleFields) + "]";
    }
}
