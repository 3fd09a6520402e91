/*
 * Serializable pair of a charger number and its nickname.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;

public class TempChargerEntity implements Serializable {

	/**
	 * chargerNo : T171016XD503QE66
	 * chargerNick :
	 */

	public String chargerNo;
	public String chargerNick;
}
