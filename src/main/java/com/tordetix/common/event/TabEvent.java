package com.tordetix.common.event;

/**
 * Switch the main screen to the tab at index.
 */
public class TabEvent {
    public int index;

    public TabEvent(int index) {
        this.index = index;
    }
}
