/*
 * Event carrying one status code; the two statics mark filtering (10) and clearing (11).
 */
package com.tordetix.charger.entity.event;

public class FilterEvent {
    public static int STATUS_FILTER = 10;
    public static int STATUS_CLEAR = 11;
    public int status;
    public FilterEvent(int type){
        status = type;
    }
}
