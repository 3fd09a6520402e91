package com.tordetix.charger.cluster.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * One point of the clustered map: its centre, the items gathered into it and the marker that
 * shows it (the marker carries this cluster as its object).
 */
public class Cluster {

    private final LatLng mLatLng;
    private final List<ClusterItem> mClusterItems = new ArrayList<ClusterItem>();
    private Marker mMarker;

    public Cluster(LatLng latLng) {
        mLatLng = latLng;
    }

    public void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public LatLng getCenterLatLng() {
        return mLatLng;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }
}
