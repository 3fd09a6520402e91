package com.tordetix.charger.event;

/**
 * Marker event posted without data; subscribers react to its type alone.
 */
public class CommentRefreshEvent {

    /**
     * no params required
     */
}
