/*
 * Serializable version info holding content, version code, package and file names, file MD5 and
 * applySize. No serialVersionUID is declared, so the JVM derives one from the class shape.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;

public class VersionEntity implements Serializable {

	public String content;
	public int versionCode;
	public String packageName;
	public String fileName;
	public String fileMD5;
	public int applySize;
}
