package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class CouponEntity extends Entity {

    /**
     * couponStatus : 1
     * couponType : 1
     * couponAmount : 10
     * timeLimitType : 1
     * couponDiscount : 0
     * couponTerm : 30
     * isChecked : false
     * startTimeStr :
     * endTimeStr :
     */

    //卡券状态 2：已使用，1：未使用，0：过期
    public int couponStatus;
    //类型 1：代金券，2：折扣券
    public int couponType;
    //code number 卡券个数
    public float couponAmount;
    //使用时间限制  0:时间段，1：一个月，2：两个月
    public int timeLimitType;
    //折扣率基数 0.1~0.9
    public float couponDiscount;
    //使用时间级别
    public long couponTerm;
    /**
     * 判断券是否可用 1 可用 0 不可用
     */
    public int useStatus;
    /**
     * 是否和积分活动绑定
     */
    public int employStatus;

    /**
     * isChecked defaults to false, matching the sample.
     */
    public boolean isChecked;

    public String startTimeStr;

    /**
     * Start and end are strings here, not long timestamps.
     */
    public String endTimeStr;

    /*满多少金额可用*/
    public float fullMoney;

    /**
     * couponOption and couponDistrict are ints, while couponCity is text.
     */
    public int couponOption;

    public String couponCity;

    public int couponDistrict;


}
