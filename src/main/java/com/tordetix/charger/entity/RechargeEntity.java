package com.tordetix.charger.entity;

/**
 * Both amounts are strings; the sample money value carries a unit suffix.
 */
public class RechargeEntity {
    /**
     * money : 2000元
     * rangeMoney : rangeMoney
     */

    /*实付款*/
    public String money;
    /*实际到账*/
    public String rangeMoney;
}
