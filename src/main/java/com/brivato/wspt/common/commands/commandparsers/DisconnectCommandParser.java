/*
 * Builds a DisconnectCommand whose timeout flag is fixed when the parser is created; the command
 * text is never read.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.DisconnectCommand;

public class DisconnectCommandParser implements CommandParser {

    private final boolean timeout;

    public DisconnectCommandParser(boolean timeout) {

        this.timeout = timeout;
    }

    @Override
    public Command parser(String command) {
        return new DisconnectCommand(timeout);
    }
}
