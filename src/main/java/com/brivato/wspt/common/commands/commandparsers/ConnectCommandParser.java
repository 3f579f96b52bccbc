/*
 * Builds a ConnectCommand from bracketed key=value parameters: user count, connection id, token,
 * user id, an event limit and a start offset. Unknown keys and parameters without an = are
 * ignored. Missing parameters keep their defaults: 1 user, null strings, limit 0 and offset 0. The
 * loop value given at construction is appended to the connection id to form a second id, so abc
 * with loop 2 yields abc_2.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.ConnectCommand;

public class ConnectCommandParser implements CommandParser {

    private final int loop;

    public ConnectCommandParser(int loop) {

        this.loop = loop;
    }

    @Override
    public Command parser(String command) {
        int numberUsers = 1;
        String connectionId = null;
        String token = null;
        String user = null;
        int eventLimit = 0;
        long inMiliseconds = 0;
        // Parameters start after an 8-character prefix. The limit of 2 in the split below keeps
        // any '=' inside a value.
        String[] params = command.substring(8, command.length() - 1).split("]\\[");
        for (String param : params) {
            String[] keyValue = param.split("=", 2);
            if (keyValue.length == 2) {
                if ("user".equals(keyValue[0])) {
                    try {
                        // The first character of the value is dropped before parsing; if the rest
                        // is not an integer, the count stays 1 instead of failing.
                        numberUsers = Integer.parseInt(keyValue[1].substring(1));
                    } catch (NumberFormatException ignored){

                    }
                } else if ("connectionId".equals(keyValue[0])) {
                    connectionId = keyValue[1];
                } else if ("token".equals(keyValue[0])) {
                    token = keyValue[1];
                } else if ("userId".equals(keyValue[0])) {
                    user = keyValue[1];
                } else if ("eventLimit".equals(keyValue[0])) {
                    try {
                        // A non-numeric limit is likewise ignored and leaves 0.
                        eventLimit = Integer.parseInt(keyValue[1]);
                    } catch (NumberFormatException ignored){

                    }
                } else if ("in".equals(keyValue[0])) {

                    // The last character is the unit and the rest is the amount, so 5m gives 5 *
                    // 60 * 1000 = 300000 ms. A non-numeric amount is not caught here, so
                    // NumberFormatException reaches the caller.
                    final long unitNumber = Long.parseLong(keyValue[1].substring(0, keyValue[1].length() - 1));
                    final char unit = keyValue[1].charAt(keyValue[1].length() - 1);
                    // Units other than h, m or s leave the offset at 0.
                    if (unit == 'h') {
                        inMiliseconds = unitNumber * 60 * 60 * 1000;
                    } else if (unit == 'm') {
                        inMiliseconds = unitNumber * 60 * 1000;
                    } else if (unit == 's') {
                        inMiliseconds = unitNumber * 1000;
                    }
                }
            }
        }
        // If no connectionId was given, the second id is built from null, giving null_ followed by
        // the loop value.
        return new ConnectCommand(numberUsers, connectionId, connectionId+"_"+loop, token, user, eventLimit, inMiliseconds);
    }
}
