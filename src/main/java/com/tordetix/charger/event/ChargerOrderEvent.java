/*
 * Event with an integer type code, which the no-argument constructor leaves at zero.
 */
package com.tordetix.charger.event;

public class ChargerOrderEvent {

    public int mType;

    public ChargerOrderEvent()
    {
    }

    public ChargerOrderEvent(int type) {
        mType = type;
    }
}
