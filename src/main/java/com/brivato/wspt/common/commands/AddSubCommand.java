package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;
import com.brivato.wspt.common.utils.HashHelper;

import java.util.Map;

/**
 * Subscribes every map in subMaps on a single channel. Identity comes only from the subscriptions
 * in the maps, in any order; the channel is ignored.
 */
public class AddSubCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(AddSubCommand.class);
    private final int channel;
    private Map<String, Object>[] subMaps;

    public AddSubCommand(int channel, Map<String, Object>[] subMaps) {
        this.subMaps = subMaps;
        this.channel = channel;
    }

    public Map<String, Object>[] getSubMaps() {
        return subMaps;
    }

    public void setSubMaps(Map<String, Object>[] subMaps) {
        this.subMaps = subMaps;
    }

    @Override
    public void execute() throws Exception {
        log.info("[" + client.getConnectionId() + "] - execute.");
        // A disconnected client is closed first, and then the command fails instead of
        // subscribing.
        if (!client.isConnected()) {
            client.close();
            throw new Exception("The client is not connected.");
        }
        for (Map<String, Object> sm : subMaps) {
            client.subscribe(channel, sm);
        }
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public Command clone() {
        // The clone shares the same subMaps array.
        return new AddSubCommand(channel, subMaps);
    }

    @Override
    public String toString() {
        return "add[]";
    }

    @Override
    public int hashCode() {
        return HashHelper.hashAddRemoveCommand(subMaps);
    }

    @Override
    public boolean equals(Object obj) {
        // Two commands of this kind are equal when they hold the same subscriptions.
        return obj instanceof AddSubCommand other && HashHelper.sortedSubscriptions(subMaps).equals(HashHelper.sortedSubscriptions(other.subMaps));
    }
}
