/*
 * Recharge record with a record number, remark, amount as text, long create and update times, and
 * integer type, payment type and payment status codes.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/*充值*/
public class ChargeMondyEntity extends Entity {

	public String recordNo;
	public String remark;
	public String amt;
	public long createTime;
	public long updateTime;
	public int type;
	public int payType;
	public int payStatus;
}
