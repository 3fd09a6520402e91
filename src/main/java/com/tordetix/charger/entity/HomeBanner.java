/*
 * Banner item with an image link, integer type, activity id and page link.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class HomeBanner extends Entity {

    public String imageUrl;
    public int type;
    public int activityId;
    public String pageUrl;

}
