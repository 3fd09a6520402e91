/*
 * Entity that pairs an activity's text content with the URL of its image.
 */
package com.tordetix.charger.entity.event;

import com.tordetix.common.bean.Entity;

public class ActivitieEntity extends Entity {
    public String content;
    public String imgUrl;
}
