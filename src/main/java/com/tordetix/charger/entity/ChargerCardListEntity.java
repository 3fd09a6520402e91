package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class ChargerCardListEntity extends Entity {

	/**
	 * cardName : 卡名
	 * cardNo : 卡号
	 * cardAmount : 卡内金额
	 * cardType : 卡种类: 3为现金 2为会员卡(VIP)
	 */

	public String cardName;
	public String cardNo;
	/**
	 * cardAmount is a string, so parse it before comparing balances.
	 */
	public String cardAmount;
	public int cardType;

	public String msg;
	public int byGreyType;
}
