/*
 * Turns script lines into Command objects by matching the start of each line to a command word and
 * handing the line to the matching parser. A single lazily created instance holds the settings
 * those parsers need: the symbol cap for add and remove, an optional forced disconnect timeout and
 * the script map for channel requests. Parsers get the values current at each call. Before
 * setConfigs runs, maxNumSymbols is 0 and the other two are null.
 */
package com.brivato.wspt.common.commands;

import com.brivato.wspt.common.commands.commandparsers.AddSubCommandParser;
import com.brivato.wspt.common.commands.commandparsers.ChannelCloseCommandParser;
import com.brivato.wspt.common.commands.commandparsers.ChannelRequestCommandParser;
import com.brivato.wspt.common.commands.commandparsers.CommandParser;
import com.brivato.wspt.common.commands.commandparsers.ConnectCommandParser;
import com.brivato.wspt.common.commands.commandparsers.DelayCommandParser;
import com.brivato.wspt.common.commands.commandparsers.DisconnectCommandParser;
import com.brivato.wspt.common.commands.commandparsers.IndiChartRemoveIndiCommandParser;
import com.brivato.wspt.common.commands.commandparsers.IndiChartSetupCommandParser;
import com.brivato.wspt.common.commands.commandparsers.IndiChartSubCommandParser;
import com.brivato.wspt.common.commands.commandparsers.RemoveSubCommandParser;
import com.brivato.wspt.common.commands.commandparsers.ResetCommandParser;

import java.util.Map;

public class CommandFactory {
    private static CommandFactory factory;
    private int maxNumSymbols;
    private Boolean forceTimeout;
    private Map<String, String> scriptMap;

    /**
     * Synchronized so that concurrent first calls create one instance.
     */
    public static synchronized CommandFactory getInstance() {
        if (factory == null) {
            factory = new CommandFactory();
        }
        return factory;
    }

    /**
     * Not synchronized itself; it returns the singleton after setting all three values.
     */
    public static CommandFactory setConfigs(int maxNumSymbols, Boolean forceTimeout, Map<String, String> scriptMap) {
        getInstance().setMaxNumSymbols(maxNumSymbols).setForceTimeout(forceTimeout).setScriptMap(scriptMap);
        return factory;
    }

    public Command buildCommand(String command, int loop) {
        CommandParser commandParser = null;
        // Prefixes must sit at index 0, so "disconnect" never matches "connect", which starts at
        // index 3 there.
        if (command.indexOf("delay") == 0) {
            commandParser = new DelayCommandParser();
        } else if (command.indexOf("connect") == 0) {
            // The loop number reaches only the connect parser.
            commandParser = new ConnectCommandParser(loop);
        } else if (command.indexOf("channelRequest") == 0) {
            commandParser = new ChannelRequestCommandParser(this.scriptMap);
        } else if (command.indexOf("disconnect") == 0) {
            // A non-null forceTimeout overrides the script. Otherwise the 14 characters after
            // "disconnect" decide: "disconnect[timeout=true]" gives true, and
            // "disconnect[timeout=false]" or a plain "disconnect" gives false.
            if (this.forceTimeout == null) {
                if (command.length() >= 24 && "[timeout=true]".equals(command.substring(10, 24))) {
                    commandParser = new DisconnectCommandParser(true);
                } else {
                    commandParser = new DisconnectCommandParser(false);
                }
            } else {
                commandParser = new DisconnectCommandParser(this.forceTimeout);
            }
        } else if (command.indexOf("add=") == 0 || command.indexOf("add[") == 0) {
            commandParser = new AddSubCommandParser(this.maxNumSymbols);
        } else if (command.indexOf("remove=") == 0 || command.indexOf("remove[") == 0) {
            commandParser = new RemoveSubCommandParser(this.maxNumSymbols);
        } else if (command.indexOf("reset") == 0) {
            commandParser = new ResetCommandParser();
        } else if (command.indexOf("indiChartSub=") == 0 || command.indexOf("indiChartSub[") == 0) {
            commandParser = new IndiChartSubCommandParser();
        } else if (command.indexOf("indiChartRemoveIndi=") == 0 || command.indexOf("indiChartRemoveIndi[") == 0) {
            commandParser = new IndiChartRemoveIndiCommandParser();
        } else if (command.indexOf("indiChartSetup=") == 0 || command.indexOf("indiChartSetup[") == 0) {
            commandParser = new IndiChartSetupCommandParser();
        } else if (command.indexOf("channelClose=") == 0 || command.indexOf("channelClose[") == 0) {
            commandParser = new ChannelCloseCommandParser();
        }
        // A line with no known prefix yields null rather than an error.
        return commandParser != null ? commandParser.parser(command) : null;
    }

    /**
     * Setters return this so they can chain, as in setConfigs.
     */
    public CommandFactory setMaxNumSymbols(int maxNumSymbols) {
        this.maxNumSymbols = maxNumSymbols;
        return this;
    }

    public CommandFactory setForceTimeout(Boolean forceTimeout) {
        this.forceTimeout = forceTimeout;
        return this;
    }

    public CommandFactory setScriptMap(Map<String, String> scriptMap) {
        this.scriptMap = scriptMap;
        return this;
    }
}
