package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/**
 * chargeStatus codes jump from 4 to 9, so 9 means reserving rather than a sixth step in sequence.
 */
public class OwnChargerEntity extends Entity {

    /*名字*/
    public String pileName;
    /*类型*/
    public int pileType;
    /*终端编码*/
    public String terminalCode;
    /*站点id*/
    public int siteId;
    /*站点名*/
    public String siteName;
    /*类型 0主机 1从机*/
    public int masterSlaveType;
    /*别名*/
    public String alias;
    /*充电状态 0空闲 1充电中 2占用中 3占用可用 4充满待离 9正在预约*/
    public int chargeStatus;
    /*枪的装状态*/
    public int gunEventState;
    /*故障状态*/
    public int faultState;
    public int pileState;
    /*枪编号*/
    public int chargeNumbe;
    /*枪度数*/
    public float chargeDegree;
}
