/*
 * One payment card choice: card and physical card numbers, a float balance and a card type code.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class PayTypeEntity extends Entity {

	public String cardNo;
	public float cardAmount;
	public String physicalCardNo;
	public int cardType; // 卡类型:3为现金 2为会员卡 1为账户余额 0 公交卡
}
