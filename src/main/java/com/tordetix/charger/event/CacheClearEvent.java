package com.tordetix.charger.event;

/**
 * Marker event posted without data; receivers act on its arrival alone.
 */
public class CacheClearEvent {

    /**
     * no params required
     */
}
