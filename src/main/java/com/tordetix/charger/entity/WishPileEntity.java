package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class WishPileEntity extends Entity {

	/**
	 * longitude : 24.111
	 * count : 12564
	 * createTime : 2016-09-05 13:43:44
	 * place : 地址
	 * city : 城市
	 * latitude : 112
	 * isMySelf : 1
	 * status : 1
	 */

	public double longitude;
	public int count;
	public String createTime;
	public String place;
	public String city;
	public double latitude;
	/**
	 * isMySelf is an int flag; the sample shows 1.
	 */
	public int isMySelf;
	public int status;
	/**
	 * isPoi starts false for every instance and is not in the sample.
	 */
	public boolean isPoi = false;
}
