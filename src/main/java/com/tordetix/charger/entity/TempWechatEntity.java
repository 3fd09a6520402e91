/*
 * User record with an integer user id, head portrait link, openId, nickname and integer status.
 * Its update and creation times are stored as longs.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class TempWechatEntity extends Entity {

	/**
	 * userId : 229
	 * headPortraitUrl :
	 * openId :
	 * nickname :
	 * updateTime : 1486347258000
	 * createTime : 1470737407000
	 * status : 0
	 */

	public int userId;
	public String headPortraitUrl;
	public String openId;
	public String nickname;
	public long updateTime;
	public long createTime;
	public int status;
}
