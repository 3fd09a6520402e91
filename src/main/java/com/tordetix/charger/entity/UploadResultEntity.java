/*
 * Deprecated upload result with url, fileMd5, an integer attachment id and a relation id. Code
 * that uses it gets deprecation warnings.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

@Deprecated
public class UploadResultEntity extends Entity {

	public String url;

	public String fileMd5;

	public int attaId;

	public String relationId;
}
