/*
 * Price period with direct and exchange charge, service and parking rates as floats, and the
 * period's start and end as strings.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class PriceEntity extends Entity {

	public float directCharge;
	public float directService;
	public float directParking;
	public float exchangeCharge;
	public float exchangeService;
	public float exchangeParking;
	public String startPeriod;
	public String endPeriod;
}
