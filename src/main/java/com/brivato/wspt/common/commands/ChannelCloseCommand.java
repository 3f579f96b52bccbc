/*
 * Closes one channel on the client when executed; the channel is fixed at construction and
 * reported through ChannelCommand.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

public class ChannelCloseCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(ChannelCloseCommand.class);
    private final int channel;

    public ChannelCloseCommand(int channel) {
        this.channel = channel;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public void execute() {
        log.info("channelClose[channel=" + channel + "] - execute.");
        // No connection check precedes this call, unlike the subscribe and indicator-chart
        // commands.
        client.channelClose(channel);
    }

    @Override
    public Command clone() {
        return new ChannelCloseCommand(channel);
    }

    @Override
    public String toString() {
        return "channelClose[channel=" + channel + "]";
    }
}
