/*
 * One comment: avatar id, spitzName, text, star number and status, float site score, comment
 * status and a long creation time.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/*评论*/
public class CommentEntity extends Entity {

	public String avatarId;
	public String spitzName;
	public String comment;
	public int starNumber;//星级
	public int starStatus;
	public float siteScore;
	public int commentStatus;
	public long createTime;
}
