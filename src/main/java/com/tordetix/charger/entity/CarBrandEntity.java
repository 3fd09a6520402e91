package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

/**
 * A car brand of the car-info host (ajax/brands), shown by CarRecommendActivity; its id (Entity.id)
 * is the cid of the brand's series.
 */
public class CarBrandEntity extends Entity {
    public String name;
    public String img;//品牌图标URL
}
