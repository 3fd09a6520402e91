/*
 * Event carrying a scanned result string and an isOwn flag, both set at construction.
 */
package com.tordetix.charger.event;

public class ScanChargeEvent {

    public String result;
    public boolean isOwn;

    public ScanChargeEvent(String s,boolean isOwn){
        result = s;
        this.isOwn = isOwn;
    }
}
