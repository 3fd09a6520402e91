package com.tordetix.charger.event;

/**
 * Marker event with no fields; posting it is the whole message.
 */
public class FapiaoSubmitEvent {

    /**
     * no params required
     */
}
