/*
 * Resets one channel of the client that runs the command, and can copy itself or print itself as
 * "reset" for code that handles commands.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

public class ResetCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(ResetCommand.class);

    private final int channel;

    public ResetCommand(int channel) {
        this.channel = channel;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public void execute() throws Exception {
        log.info("[" + client.getConnectionId() + "] - execute.");
        // A disconnected client is closed before the exception is thrown, so the caller sees the
        // failure after the client is already shut; only a connected client reaches
        // reset(channel).
        if (!client.isConnected()) {
            client.close();
            throw new Exception("The client is not connected.");
        }

        client.reset(channel);
    }

    @Override
    public Command clone() {
        return new ResetCommand(channel);
    }

    @Override
    public String toString() {
        return "reset";
    }
}
