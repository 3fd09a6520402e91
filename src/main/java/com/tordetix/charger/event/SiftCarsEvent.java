/*
 * Event carrying a filter string; the only constructor always overwrites the empty default, so a
 * null argument passes through.
 */
package com.tordetix.charger.event;

public class SiftCarsEvent {

    private String siftStr = "";

    public SiftCarsEvent(String siftStr){

        this.siftStr = siftStr;
    }

    public String getSiftStr() {

        return siftStr;
    }
}
