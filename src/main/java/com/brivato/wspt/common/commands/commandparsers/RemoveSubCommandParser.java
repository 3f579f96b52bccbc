/*
 * Turns a text command into a RemoveSubCommand in the same way as the add parser, but after a
 * seven-character prefix. Parameters split at "][" give a channel and a subscription map from sub=
 * or ipf=. The map passes through TypeHelper.breakDownSubmap, with the maxNumSymbols given at
 * construction, before the command is built.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.RemoveSubCommand;
import com.brivato.wspt.common.utils.TypeHelper;

import java.util.Map;

public class RemoveSubCommandParser implements CommandParser {
    final int maxNumSymbols;

    public RemoveSubCommandParser(int maxNumSymbols) {

        this.maxNumSymbols = maxNumSymbols;
    }

    @Override
    public Command parser(String command) {
        int channel = 1;
        Map<String, Object> subMap = null;
        // Inputs of seven characters or fewer skip parsing and keep channel 1 and a null map.
        if (command.length()>7){
            String[] params = command.substring(7, command.length() - 1).split("]\\[");
            for (String param : params){
                // Markers are found with contains in this order; for example, channel=2 gives
                // substring(8) = 2.
                if (param.contains("channel=")){
                    channel = Integer.parseInt(param.substring(8));
                }else if (param.contains("sub=")){
                    String commandSub = param.substring(4);
                    subMap = TypeHelper.parseSub(commandSub);
                }else if (param.contains("ipf=")){
                    // The ipf value is a type and a path separated by a comma and a space;
                    // whichever of sub= or ipf= comes last sets the map.
                    String[] pair = param.substring(4).split(", ");
                    String type = pair[0];
                    String idfPath = pair[1];
                    subMap = TypeHelper.addSubMapKeyByIdf(type, idfPath);
                }
            }
        }

        return new RemoveSubCommand(channel, TypeHelper.breakDownSubmap(subMap, maxNumSymbols));
    }
}
