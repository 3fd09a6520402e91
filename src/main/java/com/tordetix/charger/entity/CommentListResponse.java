/*
 * Comment list response: a message plus a Data block with the site comment count, tag list, typed
 * comments and paging fields.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.ListResponse;

import java.util.List;

public class CommentListResponse<T> extends ListResponse {

	public String message;
	public Data<T> data;

	/**
	 * Non-static inner class, so a Data instance needs an enclosing CommentListResponse. Its own T
	 * hides the outer T.
	 */
	public class Data<T>{

		/**
		 * 站评论数
		 */
		public int siteCommentCount;

		/**
		 * 评论界面标签列表
		 */
		public List<CommentTagEntity> labelList;
		/**
		 * 评论集合
		 */
		public List<T> list;

		public int currentPage;
		public int totalPage;
		//是否满足评论
		public int driveStatus;
	}
}
