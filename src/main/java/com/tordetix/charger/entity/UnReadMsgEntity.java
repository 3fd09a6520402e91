/*
 * Holds one integer count, num, which stays 0 when unset.
 */
package com.tordetix.charger.entity;

// 未读消息数量
public class UnReadMsgEntity {
	public int num;
}
