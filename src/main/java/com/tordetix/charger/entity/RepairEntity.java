/*
 * Wraps a single free-text content field.
 */
package com.tordetix.charger.entity;

public class RepairEntity {

	/**
	 * content : 总是占用我的位置，其他信息
	 */

	public String content;
}
