/*
 * Reads a channel, default 1, and a list of indicator names from the parameters after a
 * 20-character prefix, and builds an IndiChartRemoveIndiCommand.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.IndiChartRemoveIndiCommand;

public class IndiChartRemoveIndiCommandParser implements CommandParser {
    @Override
    public Command parser(String command) {
        int channel = 1;
        // When no indicators= parameter is given, an empty array is passed on, not null.
        String[] indicators = new String[]{};

        if (command.length()>20){
            String[] params = command.substring(20, command.length() - 1).split("]\\[");
            for (String param:params) {
                if (param.contains("channel=")){
                    channel = Integer.parseInt(param.substring(8));
                }else if (param.contains("indicators=")){
                    // Names are separated by a comma and a space, so HMA, SMA gives two entries.
                    indicators = param.substring(11).split(", ");
                }
            }
        }

        return new IndiChartRemoveIndiCommand(channel, indicators);
    }
}
