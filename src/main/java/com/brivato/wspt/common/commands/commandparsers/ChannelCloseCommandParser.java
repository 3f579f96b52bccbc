/*
 * Reads an optional channel number, default 1, from the bracketed parameters after a 13-character
 * prefix and builds a ChannelCloseCommand for it.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.ChannelCloseCommand;
import com.brivato.wspt.common.commands.Command;

public class ChannelCloseCommandParser implements CommandParser {
    @Override
    public Command parser(String command) {
        int channel = 1;

        if (command.length() >= 13) {
            String[] params = command.substring(13, command.length() - 1).split("]\\[");
            for (String param : params) {
                // Only an exact channel key counts; parameters without an = are skipped, and the
                // limit of 2 keeps any further = inside the value.
                String[] keyValue = param.split("=", 2);

                if (keyValue.length == 2) {
                    if ("channel".equals(keyValue[0])) {
                        channel = Integer.parseInt(keyValue[1]);
                    }
                }
            }
        }

        return new ChannelCloseCommand(channel);
    }
}
