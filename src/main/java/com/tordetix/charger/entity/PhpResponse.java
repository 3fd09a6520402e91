/*
 * Generic reply with a state code, message, typed result and size.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class PhpResponse<T> extends Entity {

	public int state;

	public  String message;

	public T result;

	public int size;

	/**
	 * True only when state equals 1001. The default 0 or any other code gives false.
	 */
	public boolean isSuccess(){
		return state == 1001;
	}
}
