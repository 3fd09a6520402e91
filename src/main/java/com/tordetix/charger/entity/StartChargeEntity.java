/*
 * Start reply holding the order number and an integer activitySite value.
 */
package com.tordetix.charger.entity;

public class StartChargeEntity {
    /**
     * orderNo : 201611291047272326
     */

    public String orderNo;

    public int activitySite;
}
