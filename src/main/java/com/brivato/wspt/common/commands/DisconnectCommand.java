/*
 * Disconnects the client, passing a timeout flag chosen when the command is built, after first
 * checking that the client is still connected.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

public class DisconnectCommand extends Command {
    private static final Logging log = Logging.getLogging(DisconnectCommand.class);
    private final boolean timeout;

    public DisconnectCommand(boolean timeout) {
        this.timeout = timeout;
    }

    @Override
    public void execute() throws Exception {
        log.info("[" + client.getConnectionId() + "] - execute.");
        // A client that is already disconnected is closed, and execute throws instead of calling
        // disconnect.
        if (!client.isConnected()) {
            client.close();
            throw new Exception("The client is not connected.");
        }
        client.disconnect(this.timeout);
    }

    public boolean isTimeout() {
        return this.timeout;
    }

    @Override
    public Command clone() {
        return new DisconnectCommand(timeout);
    }

    @Override
    public String toString() {
        // Matches the "disconnect[timeout=...]" form that CommandFactory reads.
        return "disconnect[timeout=" + isTimeout() + "]";
    }
}
