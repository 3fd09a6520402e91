/*
 * List response adding a message and a plain typed data list, with no paging fields.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.ListResponse;

import java.util.List;

/**
 * 明星车汽车品牌
 * @param <T>
 */
public class HomeListResponse<T> extends ListResponse {

	public String message;
	public List<T> data;

}
