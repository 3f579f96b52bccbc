/*
 * Pauses a script for a set number of milliseconds while checking that the client stays connected.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;

public class DelayCommand extends Command {
    private static final Logging log = Logging.getLogging(DelayCommand.class);
    private long duration;

    public DelayCommand(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void execute() throws Exception {
        log.info("[" + client.getConnectionId() + "] - execute. Duration: " + duration);
        // Sleeps in slices of at most one second and checks the connection before each, so a drop
        // ends the wait early. The duration field itself counts down: 2500 sleeps 1000, 1000 and
        // 500, then ends at -500.
        while (duration > 0) {
            if (!client.isConnected()) {
                client.close();
                throw new Exception("The client is not connected.");
            }
            Thread.sleep(duration > 1000 ? 1000 : duration);
            duration = duration - 1000;
        }
    }

    @Override
    public Command clone() {
        return new DelayCommand(duration);
    }

    @Override
    public String toString() {
        return "delay[" + (duration/3600000) + ":" + ((duration/(1000*60))%60) + ":" +
                ((duration/1000)%60) + ":" + (duration%1000) + "]";
    }
}
