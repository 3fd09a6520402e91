/*
 * Charging record entry with a site name, time text, amount as a string, long creation, start and
 * end times, status flags, float degree and pile type. It also has an isDel flag that starts
 * false.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/*我的充电记录*/
public class ChargerOrderEntity extends Entity {

    public String siteName;

    public String chargingTimeStr;

    public String pageStartTime;

    public String orderAmount;

    public long createTime;

    public int enCharging;

    public int collected;

    public int orderStatus;

    public float chargingDegree;
    public int isOpen;//仅对我的收藏中使用

    public String orderNo;

    public long startTime;

    public long endTime;

    public int pileType;

    public boolean isDel = false;
}
