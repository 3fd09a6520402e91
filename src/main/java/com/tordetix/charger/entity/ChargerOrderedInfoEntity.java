/*
 * Reservation details: terminal code, order and card numbers, long reservation start, end and
 * creation times, reservation and gun state codes, brand name and pile type.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/*已预约信息*/
public class ChargerOrderedInfoEntity extends Entity {

    public String terminalCode;

    //预约编码
    public String orderNo;

    public String cardNo;

    public long reserveStartTime;

    public long reserveEndTime;

    public int reserveStatus;

    public long createTime;

    public int gunEventState;

    public String brandName;

    public int pileType;
}
