/*
 * Contract for a map item: each one supplies a LatLng position and the WishPileEntity it carries.
 */
package com.tordetix.charger.cluster.utils;

import com.amap.api.maps.model.LatLng;
import com.tordetix.charger.entity.WishPileEntity;

/**
 * 聚合元素接口
 */
public interface ClusterItem {
    /**
     * 聚合元素的必要方法,这里先写死返回的是LatLng类型
     *
     * @return
     */
    LatLng getPosition();

    WishPileEntity getEntity();
}
