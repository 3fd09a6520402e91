/*
 * Binding record with a user name and an integer bindingStatus code.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class UserBindEntity extends Entity {

	public String userName;
	public int bindingStatus;
}
