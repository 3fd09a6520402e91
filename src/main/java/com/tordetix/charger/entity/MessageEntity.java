/*
 * One message: a long creation time, a title and the message text.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class MessageEntity extends Entity {

	public long createTime;
	public String title;
	public String message;
}
