/*
 * Update info: version code and name, download link, update text and the isForce flag.
 */
package com.tordetix.charger.entity;

public class UpdateEntity {

    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String updateInfo;

    //是否强制更新应用，1：强制更新，0、非强制更新
    public int isForce;
}
