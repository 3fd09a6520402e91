/*
 * ClusterItem implementation holding a position, a WishPileEntity and a title. All three are set
 * only in the constructor and never changed. getPosition and getEntity satisfy the interface, and
 * getTitle is an extra accessor.
 */
package com.tordetix.charger.cluster.utils;

import com.amap.api.maps.model.LatLng;
import com.tordetix.charger.entity.WishPileEntity;

/**
 * 保持所有数据(包含聚合点)的类
 */
public class RegionItem implements ClusterItem {

    private LatLng mLatLng;
    private String mTitle;
    private WishPileEntity entity;

    /**
     * Parameter order differs from field order: the entity comes second and the title last.
     */
    public RegionItem(LatLng latLng,WishPileEntity entity, String title) {
        mLatLng = latLng;
        mTitle = title;
        this.entity = entity;
    }


    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public String getTitle() {
        return mTitle;
    }


    @Override
    public WishPileEntity getEntity() {
        return entity;
    }
}
