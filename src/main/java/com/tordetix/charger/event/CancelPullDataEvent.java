package com.tordetix.charger.event;

/**
 * Marker event with no fields; subscribers react to the type alone.
 */
public class CancelPullDataEvent {
    /**
     * no params required
     */
}
