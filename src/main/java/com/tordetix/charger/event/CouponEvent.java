/*
 * Event passing one CouponEntity to subscribers through the public mEntity field.
 */
package com.tordetix.charger.event;

import com.tordetix.charger.entity.CouponEntity;

public class CouponEvent {
    public CouponEntity mEntity;
    public CouponEvent(CouponEntity couponEntity){
        mEntity = couponEntity;
    }
}
