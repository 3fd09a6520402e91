package com.tordetix.charger.entity;

import java.util.Map;

/**
 * 充电统计 实体类
 */

public class CHargeAnalyticsEntity {
    public float totalDegree;           //充电总度数
    public int countNum;                //选中月总充电次数
    /**
     * Keys and values are boxed, so a day with no entry yields null from get, not zero.
     */
    public Map<Integer, Float> dateData;//每天的金额数据<-1,1315> 月初是-1  其他为日17 13:15
}
