/*
 * Serializable holder for a licence number, real name and licence image link.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;

// 车主认证
public class CarOwnerEntity implements Serializable {

	public String driverLicense;
	public String realName;
	public String licenseUrl;
}
