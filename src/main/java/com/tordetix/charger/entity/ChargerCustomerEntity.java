/*
 * Contact entry with an id, image, phone, name, company, float distance, lal text, and both a text
 * and an integer status.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class ChargerCustomerEntity extends Entity {

	public int cs_id;
	public String img;
	public String phone;
	public String name;
	public float distance;
	public String company;
	public String lal;
	public String status_t;
	public int status;
}
