/*
 * Occupancy order record: order, pile and occupy order numbers, long start and end times, and a
 * status. It also holds occupy and free parking times, a float amount, a user id and an isDel flag
 * that starts false.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class OrderOccupyFreeEntity extends Entity {

	public String orderNo;

	public String pileNo;

	public String occupyOrderNo;

	public long startTime;

	public long endTime;

	public int status;

	public int occupyTime;

	public float orderAmount;

	public int userId;

	public int freeParkingTime;

	public boolean	isDel = false;


}
