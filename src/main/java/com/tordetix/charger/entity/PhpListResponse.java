/*
 * Response whose data block holds a page count and a typed list.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.ListResponse;

import java.util.List;

public class PhpListResponse<T> extends ListResponse {

	public String message;
	public Data<T> data;

	/**
	 * Non-static inner class, so it needs an enclosing response. Its T hides the outer T.
	 */
	public class Data<T> {
		public int pageCount;
		public List<T> list;
	}
}
