/*
 * Event carrying the order number of a charge that has ended.
 */
package com.tordetix.charger.event;

/**
 * Description: 充电结束
 */

public class ChargeStopEvent {

    public String orderNo ;

    public ChargeStopEvent(String orderNo){
        this.orderNo = orderNo;
    }
}
