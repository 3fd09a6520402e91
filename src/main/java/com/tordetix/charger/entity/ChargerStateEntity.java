/*
 * Pairs a gun connection state code with a pile state code.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class ChargerStateEntity extends Entity {

	/**
	 * 枪连接状态
	 */
	public int gunEventState;

	/**
	 * 电桩状态
	 */
	public int pileState;
}
