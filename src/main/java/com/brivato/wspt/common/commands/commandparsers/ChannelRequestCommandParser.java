/*
 * Builds a ChannelRequestCommand from the bracketed parameters that follow a 15-character prefix.
 * The parameters set the service type, channel, a symbol, a list of sources and indicator
 * definitions. Anything not given keeps its default: FEED, 1, null, null and an empty map. Script
 * placeholders in indicator content are replaced with text from the scriptMap given at
 * construction.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.ChannelRequestCommand;
import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.constants.SERVICETYPE;

import java.util.HashMap;
import java.util.Map;

public class ChannelRequestCommandParser implements CommandParser {

    /**
     * Maps a placeholder key to the text that replaces <script>key</script> in indicator content.
     */
    private final Map<String, String> scriptMap;

    public ChannelRequestCommandParser(Map<String, String> scriptMap) {

        this.scriptMap = scriptMap;
    }

    @Override
    public Command parser(String command) {
        SERVICETYPE service = SERVICETYPE.FEED;
        int channel = 1;
        String domSymbol = null;
        String[] domSources = null;
        Map<String, Map> chartIndicator = new HashMap<>();

        if (command.length() >= 15) {
            String[] params = command.substring(15, command.length() - 1).split("]\\[");
            for (String param : params) {
                String[] keyValue = param.split("=", 2);

                if (keyValue.length == 2) {
                    // Only DOM and INDICHART change the service; any other value keeps FEED.
                    if ("service".equals(keyValue[0])) {
                        if ("DOM".equals(keyValue[1])) {
                            service = SERVICETYPE.DOM;
                        } else if ("INDICHART".equals(keyValue[1])) {
                            service = SERVICETYPE.INDICHART;
                        }
                    } else if ("channel".equals(keyValue[0])) {
                        channel = Integer.parseInt(keyValue[1]);
                    } else if ("symbol".equals(keyValue[0])) {
                        domSymbol = keyValue[1];
                    } else if ("sources".equals(keyValue[0])) {
                        domSources = keyValue[1].split(", ");
                    } else if ("indicator".equals(keyValue[0])) {
                        // An indicator value is a list of tokens separated by a comma and a space,
                        // such as name:X, lang:Y, content:Z. Each name: token opens a new entry in
                        // chartIndicator, and later lang: and content: tokens fill the most recent
                        // entry.
                        String[] indiSet = keyValue[1].split(", ");
                        // indiName starts empty again for each indicator parameter, so lang: or
                        // content: tokens before the first name: are dropped; entries from earlier
                        // indicator parameters stay in the map.
                        String indiName = "";
                        for (String indi : indiSet) {

                            // Tokens are matched with contains in this order, so any token that
                            // holds name: anywhere is read as a new name.
                            if (indi.contains("name:")) {
                                indiName = indi.substring(5);
                                chartIndicator.put(indiName, new HashMap<>());
                            } else if (indi.contains("lang:")) {
                                if (!indiName.isEmpty()) {
                                    chartIndicator.get(indiName).put("lang", indi.substring(5));
                                }
                            } else if (indi.contains("content:")) {
                                if (!indiName.isEmpty()) {
                                    String content = indi.substring(8);
                                    // Every key in scriptMap is tried in turn; for example, with
                                    // key x mapped to b, the content a <script>x</script> becomes
                                    // a b.
                                    for (String key : scriptMap.keySet()) {
                                        content = content.replace("<script>"+key+"</script>",scriptMap.get(key));
                                    }
                                    chartIndicator.get(indiName).put("content", content);
                                }
                            }
                        }

                    }
                }
            }
        }

        return new ChannelRequestCommand(service, channel, domSymbol, domSources, chartIndicator);
    }
}
