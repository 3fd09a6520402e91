package com.tordetix.charger.entity;

/*推送*/
public class PushEntity {

	public int noteType; //信息类型 1 充电站 2 开放平台 3 微智能车 4公告

	public String title;

	public String userId;

	/**
	 * recordId and orderNo are both kept as text.
	 */
	public String recordId;

	public String orderNo;

	public String url;

	public String packageName;

	public int versionCode;
}
