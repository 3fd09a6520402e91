/*
 * Terminal looked up by code: pile and site names and ids, state, binding and pile type codes, and
 * parking-space details. It also holds charge, service and parking prices as doubles.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class ChargerByCodeEntity extends Entity {

    public String terminalCode;
    public String pileName;
    public String siteName;
    public int siteId;
    public int pileState;
    public int isBinding;
    public int pileType;
    //停车（时间费）
    public String siteParkFee;
    //拥有车位费
    public int sitePlateNumber;
    //该车准备占用车位的车牌号
    public String licensePlateNumber;
    //该车是否拥有占用车位 1:是 0：否
    public int isSitePlateNumber;
    public String groundLockOrder;

    public double charge;
    public double service;
    public double parking;

}
