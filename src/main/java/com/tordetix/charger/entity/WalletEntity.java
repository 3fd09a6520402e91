/*
 * Holds three float balances: userAmount, carAmount and amount.
 */
package com.tordetix.charger.entity;

public class WalletEntity {

	public float userAmount;
	public float carAmount;
	public float amount;
}
