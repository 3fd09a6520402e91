/*
 * List response adding a message and a typed data list. The superclass ListResponse is used raw,
 * without a type argument.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.ListResponse;

import java.util.List;

public class CityListResponse<T> extends ListResponse {
	public String message;
	public List<T> data;
}
