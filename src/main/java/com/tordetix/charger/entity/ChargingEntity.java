/*
 * Serializable holder of the running order's number, status, start time, charge type, pile number,
 * site name and activitySite value, read and written only through its getters and setters. Being
 * Serializable lets the whole object travel in an Intent extra or a Bundle.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;

/**
 * The charging order in progress, kept in AppApplication while the user charges
 * (null when no order runs). orderStatus 90: charging, 91: finished, awaiting payment.
 */
public class ChargingEntity implements Serializable {

    private String orderNo;
    /**
     * Holds 0 until setOrderStatus is called, which matches neither status code in the class
     * comment.
     */
    private int orderStatus;
    /**
     * Holds 0 until set; this class never converts or checks the value, so its unit is whatever
     * the caller stores.
     */
    private long startTime;
    private int chargeType;
    private String pileNo;
    private String siteName;
    private int activitySite;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getPileNo() {
        return pileNo;
    }

    public void setPileNo(String pileNo) {
        this.pileNo = pileNo;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getActivitySite() {
        return activitySite;
    }

    public void setActivitySite(int activitySite) {
        this.activitySite = activitySite;
    }
}
