/*
 * Opens a channel of a given service type on the client, passing service-specific parameters. DOM
 * requests carry a symbol and sources, and indicator-chart requests carry a chart indicator map.
 * Any other service sends no parameters, and the extra fields are then ignored.
 */
package com.brivato.wspt.common.commands;

import com.devexperts.logging.Logging;
import com.brivato.wspt.common.constants.SERVICETYPE;
import com.brivato.wspt.scriptplayer.ClientConnectParams;

import java.util.Arrays;
import java.util.Map;

public class ChannelRequestCommand extends Command implements ChannelCommand {
    private static final Logging log = Logging.getLogging(ChannelRequestCommand.class);
    private final SERVICETYPE service;
    private final int channel;
    private final String domSymbol;
    private final String[] domSources;
    private final Map<String, Map> chartIndicator;

    public ChannelRequestCommand(SERVICETYPE service, int channel, String domSymbol, String[] domSources, Map<String, Map> chartIndicator) {
        this.service = service;
        this.channel = channel;
        this.domSymbol = domSymbol;
        this.domSources = domSources;
        this.chartIndicator = chartIndicator;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    public SERVICETYPE getService() {
        return service;
    }

    @Override
    public void execute() {
        log.info("channelrequest[channel=" + channel + "][service=" + service + "]" +
                (service == SERVICETYPE.DOM ? "[symbol=" + domSymbol + "][sources=" + Arrays.toString(domSources) + "]" : "") +
                (service == SERVICETYPE.INDICHART ? "[chartIndi=" + chartIndicator + "]" : "") + " - execute.");
        // Parameters are picked by service: DOM builds them from symbol and sources, INDICHART
        // from the chart indicator map, and anything else passes null.
        client.channelRequest(channel, service, service == SERVICETYPE.DOM ?
                ClientConnectParams.buildDomParams(this.domSymbol, this.domSources) :
                (service == SERVICETYPE.INDICHART ? ClientConnectParams.buildIndiChartParams(this.chartIndicator) : null));
    }

    @Override
    public Command clone() {
        // The copy shares the same sources array and indicator map as this command.
        return new ChannelRequestCommand(service, channel, domSymbol, domSources, chartIndicator);
    }

    @Override
    public String toString() {
        // For DOM, domSources must be non-null here because String.join is used, while the log
        // line in execute accepts null through Arrays.toString.
        return "channelRequest[channel=" + channel + "][service=" + service + "]" +
                (SERVICETYPE.DOM == service ? "[symbol=" + domSymbol + "][sources=" + String.join(", ", domSources) + "]" : "") +
                (service == SERVICETYPE.INDICHART ? "[chartIndi=" + chartIndicator.toString() + "]" : "");
    }
}
