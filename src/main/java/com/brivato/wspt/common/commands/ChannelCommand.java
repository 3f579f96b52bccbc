/*
 * Gives channel-scoped commands a common way to report their channel number.
 */
package com.brivato.wspt.common.commands;

public interface ChannelCommand {
    public int getChannel();
}
