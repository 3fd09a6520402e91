/*
 * Callback interface that receives a map Marker together with the list of ClusterItem objects
 * grouped under it.
 */
package com.tordetix.charger.cluster.utils;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 聚合点item点击时间
 */
public interface ClusterClickListener {

    void onClick(Marker marker, List<ClusterItem> clusterItems);

}
