/*
 * Keeps a private copy of the map items behind its own lock, so callers on any thread may add,
 * remove or replace items. Every change is sent to the main thread, where assignClusters rebuilds
 * all clusters and markers from a snapshot. The pixel radius is turned into metres from the map's
 * current scale, so grouping is redone when a camera move ends at a new scale. onDestroy removes
 * the markers and any pending rebuild.
 */
package com.tordetix.charger.cluster;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.tordetix.charger.cluster.utils.Cluster;
import com.tordetix.charger.cluster.utils.ClusterClickListener;
import com.tordetix.charger.cluster.utils.ClusterItem;
import com.tordetix.charger.cluster.utils.ClusterRender;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups map points into clusters: items closer to a cluster centre than clusterSize pixels (at
 * the map's current scale) join that cluster. Each cluster is drawn as one marker whose object is
 * the Cluster; a single item shows its icon from the renderer (or markerIconResId), a group shows
 * the renderer's background with the item count. Tapping a marker reports the cluster's items to
 * the ClusterClickListener. May be built on any thread; the map is only touched on the main thread.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private final AMap mAMap;
    private final Context mContext;
    private final List<ClusterItem> mClusterItems;
    private final List<Cluster> mClusters = new ArrayList<Cluster>();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final int mClusterSize;
    private final int mMarkerIconResId;
    /**
     * Runs map work on the main thread, whatever thread built the overlay or changed the items.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ClusterRender mClusterRender;
    private ClusterClickListener mClusterClickListener;
    /**
     * The scale used by the last grouping; onCameraChangeFinish compares against it so a pan that
     * kept the zoom causes no rebuild.
     */
    private float mScalePerPixel;

    public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context,
                          int markerIconResId) {
        mAMap = amap;
        mContext = context;
        // A copy, so later changes to the caller's list do not reach the overlay; a null list
        // starts empty.
        mClusterItems = clusterItems != null ? new ArrayList<ClusterItem>(clusterItems) : new ArrayList<ClusterItem>();
        mClusterSize = clusterSize;
        mMarkerIconResId = markerIconResId;
        // The listeners and the first grouping wait for the main thread, since the constructor may
        // run elsewhere.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAMap.setOnCameraChangeListener(ClusterOverlay.this);
                mAMap.setOnMarkerClickListener(ClusterOverlay.this);
                assignClusters();
            }
        });
    }

    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /** Adds a new point and redraws. */
    public void addClusterItem(ClusterItem item) {
        synchronized (mClusterItems) {
            mClusterItems.add(item);
        }
        postAssign();
    }

    /** Removes the point of the same wish (or at the same place) and redraws. */
    public void removeClusterItem(ClusterItem item) {
        synchronized (mClusterItems) {
            int index = indexOf(item);
            if (index >= 0) {
                mClusterItems.remove(index);
            }
        }
        postAssign();
    }

    /** Redraws after the item's data (e.g. its count or owner) changed. */
    public void updateSingleCluster(ClusterItem item) {
        synchronized (mClusterItems) {
            int index = indexOf(item);
            if (index >= 0) {
                mClusterItems.set(index, item);
            }
        }
        postAssign();
    }

    private int indexOf(ClusterItem item) {
        for (int i = 0; i < mClusterItems.size(); i++) {
            ClusterItem it = mClusterItems.get(i);
            // The first pass matches by identity or by the same entity object, so a fresh item
            // wrapping an entity already shown replaces the old item.
            if (it == item || (item.getEntity() != null && it.getEntity() == item.getEntity())) {
                return i;
            }
        }
        // Only when no entity matches is the first item at an equal position taken.
        for (int i = 0; i < mClusterItems.size(); i++) {
            if (mClusterItems.get(i).getPosition().equals(item.getPosition())) {
                return i;
            }
        }
        return -1;
    }

    private void postAssign() {
        // On the main thread the rebuild happens at once, so the markers are current when the
        // caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            assignClusters();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    assignClusters();
                }
            });
        }
    }

    private void assignClusters() {
        mScalePerPixel = mAMap.getScalePerPixel();
        // Metres covered by clusterSize pixels: at 2.5 metres per pixel and a size of 40, items
        // within 100 metres of a centre join it.
        double distance = mScalePerPixel * mClusterSize;
        mClusters.clear();
        List<ClusterItem> items;
        synchronized (mClusterItems) {
            // Grouping works on a snapshot, so items changed by other threads during the pass wait
            // for the next rebuild.
            items = new ArrayList<ClusterItem>(mClusterItems);
        }
        for (ClusterItem item : items) {
            Cluster cluster = null;
            for (Cluster c : mClusters) {
                // First fit, not nearest: an item joins the first cluster, in creation order, that
                // is close enough. Each centre stays at the position of the item that opened it,
                // so the result depends on item order.
                if (AMapUtils.calculateLineDistance(item.getPosition(), c.getCenterLatLng()) < distance) {
                    cluster = c;
                    break;
                }
            }
            if (cluster == null) {
                cluster = new Cluster(item.getPosition());
                mClusters.add(cluster);
            }
            cluster.addClusterItem(item);
        }
        // Every marker is replaced on each rebuild, so no marker keeps an old cluster as its
        // object.
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        for (Cluster cluster : mClusters) {
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(cluster.getCenterLatLng())
                    .icon(getBitmapDescriptor(cluster));
            Marker marker = mAMap.addMarker(options);
            // A cluster whose marker could not be added gets no marker and stays out of mMarkers.
            if (marker != null) {
                marker.setObject(cluster);
                cluster.setMarker(marker);
                mMarkers.add(marker);
            }
        }
    }

    private BitmapDescriptor getBitmapDescriptor(Cluster cluster) {
        int count = cluster.getClusterCount();
        // Without a renderer every cluster, single or grouped, uses markerIconResId.
        int resId = mClusterRender != null ? mClusterRender.getDrawAble(count, cluster) : mMarkerIconResId;
        if (count == 1) {
            return BitmapDescriptorFactory.fromResource(resId);
        }
        // A group is drawn from a view: the count in black 15sp text, centred on the chosen
        // background.
        TextView textView = new TextView(mContext);
        textView.setText(String.valueOf(count));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setBackgroundResource(resId);
        return BitmapDescriptorFactory.fromView(textView);
    }

    /** Removes this overlay's markers and drops its pending redraws; on the main thread. */
    public void onDestroy() {
        // Dropping queued runnables first stops a pending rebuild from drawing markers again after
        // they are removed.
        mMainHandler.removeCallbacksAndMessages(null);
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        mClusters.clear();
    }

    /** Regroups when the zoom level changed. */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (mAMap.getScalePerPixel() != mScalePerPixel) {
            assignClusters();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mClusterClickListener == null) {
            // Returning true consumes the tap in every case, so the map's default marker handling
            // never runs for these markers.
            return true;
        }
        Object object = marker.getObject();
        if (object instanceof Cluster) {
            mClusterClickListener.onClick(marker, ((Cluster) object).getClusterItems());
        }
        return true;
    }
}
