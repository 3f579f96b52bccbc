package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;

/**
 * Implementations turn one text line into a Command, reading parameters as bracketed key=value
 * parts joined by "][".
 */
public interface CommandParser {

    /**
     * this method intend to parse the input string to a command.
     * @param command the input string as a command.
     *
     * @return a command.
     */
    Command parser(String command);
}
