/*
 * Holds a single limit amount as a string rather than a number.
 */
package com.tordetix.charger.entity;

/**
 * 顶部显示金额
 */

public class ChargeMinMoneyEntity {
    public String limitMoney;
}
