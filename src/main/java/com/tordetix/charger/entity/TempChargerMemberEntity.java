/*
 * Serializable member entry holding a phone number, a name and the terminal code it belongs to.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;

public class TempChargerMemberEntity implements Serializable {

	/**
	 * phoneNo : 113
	 * name : 测试
	 * terminalCode : T17092215LP508510
	 */

	public String phoneNo;
	public String name;
	public String terminalCode;
}
