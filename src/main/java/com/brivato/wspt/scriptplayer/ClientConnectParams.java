/*
 * Carries the parameters passed to LoadGenClient.channelRequest. Each static factory fills only
 * its own fields: a DOM instance leaves the indicator map null, and an indicator-chart instance
 * leaves the symbol and sources null.
 */
package com.brivato.wspt.scriptplayer;

import java.util.Map;

/**
 *Class contain params for ws connection request for visualization clients
 */
public class ClientConnectParams {
    private String domSymbol;
    private String[] domSources;
    private Map<String, Map> chartIndi;

    public static ClientConnectParams buildDomParams(String domSymbol, String[] domSources) {
        ClientConnectParams params = new ClientConnectParams();
        params.setDomSymbol(domSymbol);
        params.setDomSources(domSources);
        return params;
    }

    public static ClientConnectParams buildIndiChartParams(Map<String, Map> chartIndi) {
        ClientConnectParams params = new ClientConnectParams();
        params.setChartIndi(chartIndi);
        return params;
    }

    public String getDomSymbol() {
        return domSymbol;
    }

    public void setDomSymbol(String domSymbol) {
        this.domSymbol = domSymbol;
    }

    public String[] getDomSources() {
        return domSources;
    }

    /**
     * Stores the caller's array reference itself, not a copy, so later changes to that array show
     * through getDomSources.
     */
    public void setDomSources(String[] domSources) {
        this.domSources = domSources;
    }

    public Map<String, Map> getChartIndi() {
        return chartIndi;
    }

    public void setChartIndi(Map<String, Map> chartIndi) {
        this.chartIndi = chartIndi;
    }
}
