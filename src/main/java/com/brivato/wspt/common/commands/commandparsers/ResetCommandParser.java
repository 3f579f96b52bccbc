/*
 * Reads an optional channel, default 1, from the parameters after a six-character prefix and
 * builds a ResetCommand.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.ResetCommand;

public class ResetCommandParser implements CommandParser {
    @Override
    public Command parser(String command) {

        int channel = 1;

        if (command.length()>6){
            String[] params = command.substring(6, command.length() - 1).split("]\\[");
            for (String param : params){
                // With no split limit, a value holding another = splits into more than two parts
                // and the parameter is skipped, so channel=2=3 leaves the channel at 1.
                String[] keyValue = param.split("=");
                if (keyValue.length == 2){
                    if ("channel".equals(keyValue[0])){
                        channel = Integer.parseInt(keyValue[1]);
                    }
                }
            }
        }

        return new ResetCommand(channel);
    }
}
