package com.tordetix.charger.event;

/**
 * Marker event with no fields; only its class carries meaning.
 */
public class AmapHttpEvent {
    /**
     * no params required
     */
}
