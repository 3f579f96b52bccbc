/*
 * Builds an IndiChartSetupCommand from the parameters after a 15-character prefix, reading
 * channel, aggregation period, data format and candle fields. Absent parameters keep channel 1,
 * period 0, format FULL and null fields.
 */
package com.brivato.wspt.common.commands.commandparsers;

import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.IndiChartSetupCommand;

public class IndiChartSetupCommandParser implements CommandParser {
    @Override
    public Command parser(String command) {
        int channel = 1;
        double acceptAggregationPeriod = 0;
        String acceptDataFormat = "FULL";
        String[] acceptCandleFields = null;

        if (command.length()>15){
            String[] params = command.substring(15, command.length() - 1).split("]\\[");
            for (String param:params){
                // contains is checked in this order, so the first matching marker decides how a
                // parameter is read.
                if (param.contains("channel=")){
                    channel = Integer.parseInt(param.substring(8));
                }else if (param.contains("acceptAggregationPeriod=")){
                    // The key is 24 characters including its =, so acceptAggregationPeriod=1.5
                    // yields 1.5.
                    acceptAggregationPeriod = Double.parseDouble(param.substring(24));
                }else if (param.contains("acceptDataFormat=")){
                    acceptDataFormat = param.substring(17);
                }else if (param.contains("acceptCandleFields=")){
                    // A value that is present but empty gives an empty array, unlike the null
                    // passed when the parameter is absent.
                    acceptCandleFields = param.substring(19).isEmpty()?new String[0]:param.substring(19).split(", ");
                }
            }
        }

        return new IndiChartSetupCommand(channel, acceptAggregationPeriod, acceptDataFormat, acceptCandleFields);
    }
}
