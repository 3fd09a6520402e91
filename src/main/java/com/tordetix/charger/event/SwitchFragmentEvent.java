/*
 * Event carrying the index of a fragment to switch to, read through getIndex.
 */
package com.tordetix.charger.event;

public class SwitchFragmentEvent {

    private int index = 0;

    public SwitchFragmentEvent(int index){
        this.index = index;
    }

    public int getIndex(){return index;}
}
