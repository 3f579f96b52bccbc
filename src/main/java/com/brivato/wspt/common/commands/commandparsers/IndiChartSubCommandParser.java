/*
 * Builds an IndiChartSubCommand from the parameters after a 13-character prefix: channel, symbol,
 * start time and a map of indicators. Each indicator parameter is typed by its wrapper, so the
 * command receives Integer, Double, String or Boolean values under each indicator name. Missing
 * parameters keep channel 1, an empty symbol, time 0 and an empty map.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.IndiChartSubCommand;

import java.util.HashMap;
import java.util.Map;

// indiChartSub[channel=0][symbol=AAPL][fromTime=0][indicators=name:HMA, period:number(270.2)]
public class IndiChartSubCommandParser implements CommandParser {
    @Override
    public Command parser(String command) {
        int channel = 1;
        String symbol = "";
        long fromTime = 0;
        Map<String, Map> indiParams = new HashMap<>();

        if (command.length()>13){
            String[] params = command.substring(13, command.length() - 1).split("]\\[");
            for (String param:params) {
                if (param.contains("channel=")){
                    channel = Integer.parseInt(param.substring(8));
                }else if (param.contains("symbol=")){
                    symbol = param.substring(7);
                }else if (param.contains("fromTime=")){
                    fromTime = Long.parseLong(param.substring(9));
                }else if (param.contains("indicators=")){
                    String indicators = param.substring(11);
                    String[] indiSet = indicators.split(", ");
                    // indiName starts empty for each indicators parameter, so key:value tokens
                    // that come before any name: are skipped.
                    String indiName = "";
                    for (String indi: indiSet) {

                        if (indi.contains("name:")){
                            indiName = indi.substring(5);
                            // Repeating a name replaces its earlier parameter map with a new empty
                            // one.
                            indiParams.put(indiName, new HashMap<>());
                        }else if (!indiName.isEmpty()){
                            // The limit of 2 keeps colons inside the value, so string(a:b) stays
                            // whole.
                            String[] indiPair = indi.split(":", 2);
                            String key = indiPair[0];
                            String value = indiPair[1];
                            // A dot anywhere in a number value selects Double:
                            // period:number(270.2) stores 270.2, while number(270) stores Integer
                            // 270. The offsets of 7 and 8 skip number(, string( and boolean(, and
                            // dropping the last character removes the closing parenthesis.
                            if (value.contains("number(") && value.contains(".")){
                                indiParams.get(indiName).put(key, Double.parseDouble(value.substring(7, value.length()-1)));
                            }else if (value.contains("number(")){
                                indiParams.get(indiName).put(key, Integer.parseInt(value.substring(7, value.length()-1)));
                            }else if (value.contains("string(")){
                                indiParams.get(indiName).put(key, value.substring(7, value.length()-1));
                            }else if (value.contains("boolean(")){
                                // Values with any other wrapper are left out of the map without
                                // error.
                                indiParams.get(indiName).put(key, Boolean.parseBoolean(value.substring(8, value.length()-1)));
                            }
                        }
                    }
                }

            }
        }

        return new IndiChartSubCommand(channel, symbol, fromTime, indiParams);
    }
}
