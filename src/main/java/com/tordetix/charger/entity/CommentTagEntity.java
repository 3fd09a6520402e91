/*
 * One tag: its text together with an integer count.
 */
package com.tordetix.charger.entity;

/*评论*/
public class CommentTagEntity {

	public String tab;
	public int tabCount;
}
