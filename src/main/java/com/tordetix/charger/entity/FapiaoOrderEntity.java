/*
 * Wraps one order number as a string. That keeps 20-digit numbers exact, since they exceed the
 * range of long.
 */
package com.tordetix.charger.entity;

public class FapiaoOrderEntity {
    /**
     * orderNo : 18080616174618572000
     */

    public String orderNo;
}
