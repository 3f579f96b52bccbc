/*
 * Service types a channel can carry; activeConnections in ScriptPlayerStats maps each channel to
 * one of these.
 */
package com.brivato.wspt.common.constants;

public enum SERVICETYPE {
	FEED,
	DOM,
	INDICHART
}
