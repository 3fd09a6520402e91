/*
 * Paged response whose block sits in result rather than data, and carries both pageCount and pages
 * beside the typed list.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.ListResponse;

import java.util.List;

public class PhpListTempResponse<T> extends ListResponse {

	public String message;
	public Data<T> result;

	public class Data<T> {
		public int pageCount;
		public int pages;
		public List<T> list;
	}
}
