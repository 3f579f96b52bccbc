package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;
import com.brivato.wspt.common.utils.HashHelper;

import java.util.Map;

/**
 * Unsubscribes every map in subMaps on a single channel. Identity comes only from the
 * subscriptions in the maps, in any order; the channel is ignored.
 */
public class RemoveSubCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(RemoveSubCommand.class);
    private final int channel;
    private Map<String, Object>[] subMaps;

    public RemoveSubCommand(int channel, Map<String, Object>[] subMaps) {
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
        // unsubscribing.
        if (!client.isConnected()) {
            client.close();
            throw new Exception("The client is not connected.");
        }
        for (Map<String, Object> sm : subMaps) {
            client.unsubscribe(channel, sm);
        }
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public Command clone() {
        // The clone shares the same subMaps array.
        return new RemoveSubCommand(channel, subMaps);
    }

    @Override
    public String toString() {
        return "remove[]";
    }

    @Override
    public int hashCode() {
        return HashHelper.hashAddRemoveCommand(subMaps);
    }

    @Override
    public boolean equals(Object obj) {
        // Two commands of this kind are equal when they hold the same subscriptions.
        return obj instanceof RemoveSubCommand other && HashHelper.sortedSubscriptions(subMaps).equals(HashHelper.sortedSubscriptions(other.subMaps));
    }
}
