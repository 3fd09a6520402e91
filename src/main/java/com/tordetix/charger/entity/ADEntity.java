/*
 * Serializable advertisement record holding ids, status and type codes, a title, timestamps as
 * text, and page and image links. Its toString lists every field.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;

public class ADEntity implements Serializable {

    /**
     * The serial version is fixed. Changing it makes ADEntity instances serialized earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public int id;
    public int type;
    public int advStatus;
    public int activityId;
    public int urlProperty;
    public String title;
    public String createTime;
    public String updateTime;
    public String pageUrl;
    public String imageUrl;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one prints as the text null, e.g.
        // a null title gives title='null'.
        return "ADEntity{" +
                "id=" + id +
                ", type=" + type +
                ", advStatus=" + advStatus +
                ", activityId=" + activityId +
                ", urlProperty=" + urlProperty +
                ", title='" + title + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
