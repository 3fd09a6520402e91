/*
 * Payment request fields, all strings: partner, prepay id, nonce, timestamp, sign, parameters,
 * subject, body, notify url and total fee. The record number appears under both recordno and
 * recordNo, which are separate fields.
 */
package com.tordetix.charger.entity;

// 微信支付请求
public class WechatReqEntity {

	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	public String sign;
	public String parametersStr;
	public String subject;
	public String body;
	public String notify_url;
	public String total_fee;
	public String recordno;
	public String recordNo;
}
