package com.tordetix.charger.engine.cluster;

import android.app.Activity;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.tordetix.charger.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * Groups the charger markers of the map: markers that lie within a grid square of screen pixels
 * of one another become one cluster marker showing their count (MarkerCluster); a lone marker
 * keeps its own icon and its charger as the marker object. Also draws the circle around a
 * searched place.
 */
public class MarkerClusterUtils {

    private static final int GRID_SIZE_DP = 30;

    private final Activity mActivity;
    private final AMap mAMap;
    private final ArrayList<MarkerOptionsExtern> mMarkerOptions;
    private final TextureMapView mMapView;
    private final ArrayList<Marker> mClusterMarkers = new ArrayList<Marker>();
    private LatLng mMyLocationLatLng;
    private Circle mCircle;

    public MarkerClusterUtils(Activity activity, AMap aMap, ArrayList<MarkerOptionsExtern> markerOptions,
                              TextureMapView mapView) {
        this.mActivity = activity;
        this.mAMap = aMap;
        this.mMarkerOptions = markerOptions;
        this.mMapView = mapView;
    }

    /** Removes every cluster marker from the map (the loaded chargers stay in the list). */
    public void clearClustersMarker() {
        for (Marker marker : mClusterMarkers) {
            marker.remove();
        }
        mClusterMarkers.clear();
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
    }

    /** Re-clusters the loaded chargers that lie in the visible part of the map. */
    public void resetMarks() {
        if (mActivity == null || mActivity.isFinishing() || mAMap == null) {
            return;
        }
        for (Marker marker : mClusterMarkers) {
            marker.remove();
        }
        mClusterMarkers.clear();

        Projection projection = mAMap.getProjection();
        LatLngBounds visible = projection.getVisibleRegion().latLngBounds;
        int gridSize = ScreenUtils.dp2px(mActivity, GRID_SIZE_DP);
        ArrayList<MarkerCluster> clusters = new ArrayList<MarkerCluster>();
        for (MarkerOptionsExtern extern : mMarkerOptions) {
            LatLng position = extern.getOption().getPosition();
            if (visible != null && !visible.contains(position)) {
                continue;
            }
            MarkerCluster target = null;
            for (MarkerCluster cluster : clusters) {
                if (cluster.getBounds().contains(position)) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                clusters.add(new MarkerCluster(mActivity, extern.getOption(), projection, gridSize, extern.getObject()));
            } else {
                target.addMarker(extern.getOption());
            }
        }
        for (MarkerCluster cluster : clusters) {
            cluster.setpositionAndIcon();
            Marker marker = mAMap.addMarker(cluster.getOptions());
            if (marker != null) {
                marker.setObject(cluster.getObject());
                mClusterMarkers.add(marker);
            }
        }
        if (mMapView != null) {
            mMapView.invalidate();
        }
    }

    public void setMyLocationLatLng(LatLng latLng) {
        mMyLocationLatLng = latLng;
    }

    /** Marks a searched place with a circle (replacing the previous one). */
    public void setCircleLatLng(LatLng latLng) {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        if (latLng == null || mAMap == null) {
            return;
        }
        mCircle = mAMap.addCircle(new CircleOptions().center(latLng).radius(500)
                .fillColor(Color.argb(40, 31, 165, 227)).strokeColor(Color.argb(160, 31, 165, 227))
                .strokeWidth(2));
    }
}
