package com.tordetix.charger.event;

/**
 * Marker event posted without data; receivers act on its arrival alone.
 */
public class FapiaoListRefreshEvent {

    /**
     * no params required
     */
}
