/*
 * Parses the four colon-separated time fields of a delay command and builds a DelayCommand from
 * their total in milliseconds.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.DelayCommand;

import java.util.Arrays;

// delay[HH:MM:SS:mmm]
public class DelayCommandParser implements CommandParser {
    @Override
    public Command parser(String command) {
        // Trimming first lines up the fixed 6-character prefix and the closing bracket even when
        // the input has surrounding spaces.
        command = command.trim();
        // hours, minutes, seconds, milliseconds
        Integer[] timeStack = Arrays.stream(command.substring(6, command.length() - 1).split(":"))
                .map(Integer::parseInt)
                .toArray(Integer[]::new);
        // At least four integer fields are required and any extras are ignored; for example,
        // 01:02:03:004 gives 3600000 + 120000 + 3000 + 4 = 3723004.
        long miliSecond = 3600000L * timeStack[0] + 60000L * timeStack[1] + 1000L * timeStack[2] + timeStack[3];

        return new DelayCommand(miliSecond);
    }
}
