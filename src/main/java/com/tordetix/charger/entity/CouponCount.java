/*
 * Wraps one integer, couponCount, which stays 0 when unset.
 */
package com.tordetix.charger.entity;

/**
 * 优惠券可用个数
 */

public class CouponCount {
    public int couponCount;
}
