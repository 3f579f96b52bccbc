/*
 * Opens a client connection with a token. It also holds a user count, an original connection id,
 * an event limit and an "in" time, which only getters and toString expose. execute tags the client
 * with connectionId before connecting. clone copies the token current at that moment, including
 * any value set through setToken.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

public class ConnectCommand extends Command {
    private static final Logging log = Logging.getLogging(ConnectCommand.class);
    private final String user;
    private final int numberUsers;
    private final String connectionId;
    private final String orgConnectionId;
    private final int eventLimit;
    private final long inMiliseconds;
    private String token;

    public ConnectCommand(int numberUsers, String orgConnectionId, String connectionId, String token, String user, int eventLimit, long inMiliseconds) {
        this.numberUsers = numberUsers;
        this.connectionId = connectionId;
        this.orgConnectionId = orgConnectionId;
        this.token = token;
        this.user = user;
        this.eventLimit = eventLimit;
        this.inMiliseconds = inMiliseconds;
    }

    @Override
    public void execute() throws Exception {
        log.info("connect[connectionId=" + getConnectionId() + "][token=***][userId=" + this.user + "] - execute.");
        // The id is set before connect so the client already carries it when the connection opens.
        client.setConnectionId(getConnectionId());
        // No connection check is made here, unlike the other commands, because this is the command
        // that creates the connection.
        client.connect(this.token);
    }

    public int getNumberUsers() {
        return numberUsers;
    }

    public String getConnectionId() {
        return this.connectionId;
    }

    public String getOrgConnectionId() {
        return orgConnectionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public String getUser() {
        return user;
    }

    public int getEventLimit() {
        return eventLimit;
    }

    public long getInMiliseconds() {
        return inMiliseconds;
    }

    @Override
    public Command clone() {
        return new ConnectCommand(numberUsers, orgConnectionId, connectionId, token, user, eventLimit, inMiliseconds);
    }

    @Override
    public String toString() {
        // Renders the user count as "x" followed by the number, e.g. user=x5, and leaves out the
        // token and the original id.
        return "connect[user=x" + numberUsers + "][in=" + inMiliseconds + "][connectionId=" + connectionId + "][userId=" + user + "]";
    }
}
