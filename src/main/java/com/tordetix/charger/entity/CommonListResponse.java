/*
 * Paged list response holding a message and a Data block with a typed list and total page count.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.ListResponse;

import java.util.List;

public class CommonListResponse<T> extends ListResponse {

	public String message;
	public Data<T> data;

	/**
	 * Static nested, so Data can be built without a CommonListResponse instance.
	 */
	public static class Data<T> {
		public List<T> list;
		/*总页数*/
		public int totalPage;
	}
}
