/*
 * Name-value pair, both fields set by the constructor.
 */
package com.tordetix.charger.entity;

// 性别
public class GenderEntity {
	public GenderEntity(String name, int value){
		this.name = name;
		this.value = value;
	}

	public String name;
	public int value;
}
