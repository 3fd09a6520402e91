package com.tordetix.charger.event;

/**
 * Marker event posted without data; subscribers react to its type alone.
 */
public class UpdateOrderEvent {

    /**
     * no params required
     */
}
