package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class ChargerMemberListEntity extends Entity {

	/**
	 * alias : 别 名
	 * slavePhone : 从机手机号码
	 * createTime : 1478001854000
	 * terminalCode : 终端编码
	 */

	public String alias;
	public String slavePhone;
	/**
	 * Epoch milliseconds, as the sample 1478001854000 shows.
	 */
	public long createTime;
	public String terminalCode;
}
