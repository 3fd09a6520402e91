package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/**
 * status and pwStatus start at -1, which is distinct from their 0 and 1 codes.
 */
public class TokenEntity extends Entity {

	/*token*/
	public String token;
	/*车联token*/
	public String carToken;
	/*0 未设置密码 dangerously*/
	public int status = -1;
	/*1 已设置密码 secure*/
	public int pwStatus = -1;
}
