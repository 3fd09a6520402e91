/*
 * Order status check result: the order number as a string, an integer status and the charging time
 * as a long.
 */
package com.tordetix.charger.entity;

public class CheckOrderStatusEntity {


    /**
     * orderNo : 15033016540990263000
     * orderStatus : 2
     * chargingTime : 0
     */
    public String orderNo;
    //状态 2 充电中
    public int orderStatus;
    public long chargingTime;
}
