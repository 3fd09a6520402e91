/*
 * Event carrying a single integer position for the chosen pay type.
 */
package com.tordetix.charger.event;

public class PayTypeEvent {

    public int position;

    public PayTypeEvent(int position){
        this.position = position;
    }
}
