/*
 * Removes named indicators from an indicator chart on one channel, and fails if the client is no
 * longer connected.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

import java.util.Arrays;

public class IndiChartRemoveIndiCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(IndiChartRemoveIndiCommand.class);
    private final int channel;
    private String[] indicators;

    public IndiChartRemoveIndiCommand(int channel, String[] indicators) {
        this.channel = channel;
        this.indicators = indicators;
    }

    @Override
    public void execute() throws Exception {
        log.info("[" + client.getConnectionId() + "] - execute.");
        // A disconnected client is closed, and execute throws before the removal call.
        if (!client.isConnected()) {
            client.close();
            throw new Exception("The client is not connected.");
        }
        client.indiChartRemoveIndi(channel, indicators);
    }

    @Override
    public int getChannel() {
        return this.channel;
    }

    public String[] getIndicators() {
        return indicators;
    }

    public void setIndicators(String[] indicators) {
        this.indicators = indicators;
    }

    @Override
    public Command clone() {
        // The copy shares the indicators array: a later setIndicators on one command does not
        // affect the other, but changes to array elements show in both.
        return new IndiChartRemoveIndiCommand(channel, indicators);
    }

    @Override
    public String toString() {
        return "indiChartRemoveIndi[channel=" + channel + "][indicators=" + Arrays.toString(indicators) + "]";
    }
}
