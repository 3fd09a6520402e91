/*
 * Serializable card record with card number, IdCardNo and phone number, all stored as strings.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;

public class TempChargerCardEntity implements Serializable {

	/**
	 * cardNo : C18012310CI1AI01
	 * IdCardNo :
	 * phoneNo :
	 */

	public String cardNo;
	public String IdCardNo;
	public String phoneNo;

}
