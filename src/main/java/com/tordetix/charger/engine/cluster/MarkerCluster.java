/*
 * Groups map markers that fall inside a square window of screen pixels around a first marker into
 * one cluster, and builds a single MarkerOptions to draw that cluster. The constructor sets the
 * geographic bounds from the current map projection and seeds the cluster with its first marker.
 * Callers add more markers with addMarker, then call setpositionAndIcon to turn options into a
 * centroid marker whose icon shows the member count. The attached object is kept only for a
 * cluster with a single marker, and getBuildbounds gives the box around all members.
 */
package com.tordetix.charger.engine.cluster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.tordetix.charger.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MarkerCluster {
	private LatLngBounds bounds;
	private Activity activity;
	private ArrayList<MarkerOptions> includeMarkers;
	private Object mObj;

	public MarkerCluster(Activity activity, MarkerOptions marker,
			Projection projection, int gridSize, Object object) {

		this.activity = activity;
		// Bounds are computed once here from the projection at construction time, so they match
		// only the zoom and camera position in effect then.
		Point centerInScreen = projection.toScreenLocation(marker.getPosition());

		// Screen y grows downward, so adding gridSize to y gives the southern corner; a gridSize
		// of 60 yields a 120-pixel square centred on the marker.
		Point southWestPoint = new Point(centerInScreen.x - gridSize,
				centerInScreen.y + gridSize);
		Point northearPoint = new Point(centerInScreen.x + gridSize,
				centerInScreen.y - gridSize);

		// 确定计算的屏幕点对应的地理坐标
		LatLng southWestLatLng = projection.fromScreenLocation(southWestPoint);
		LatLng northeastLatLng = projection.fromScreenLocation(northearPoint);
		// Swaps the corners if the projection returns the south point with the higher latitude, so
		// LatLngBounds always gets the lower-latitude point first.
		if (southWestLatLng.latitude > northeastLatLng.latitude) {
			bounds = new LatLngBounds(northeastLatLng, southWestLatLng);
		} else {
			bounds = new LatLngBounds(southWestLatLng, northeastLatLng);
		}
		// The options field is already set here even though it is declared further down, because
		// field initialisers run before the constructor body; until setpositionAndIcon runs, it
		// mirrors the seed marker and is centred on its anchor.
		options.anchor(0.5f, 0.5f).title(marker.getTitle())
				.position(marker.getPosition()).icon(marker.getIcon())
				.snippet(marker.getSnippet());
		includeMarkers = new ArrayList<MarkerOptions>();
		includeMarkers.add(marker);
		mObj = object;
	}

	public void addMarker(MarkerOptions m) {
		includeMarkers.add(m);
	}

	public void setpositionAndIcon() {

		// 获取聚合中点的个数
		int size = includeMarkers.size();
		// A lone marker keeps the seed's position, icon, title and attached object.
		if (size == 1) {
			// 不做任何渲染
			return;
		}
		// 获取聚合中点的中心位置
		double tempLat = 0.0;
		double tempLon = 0.0;

		Iterator it = includeMarkers.iterator();
		while (it.hasNext()) {
			MarkerOptions mark = (MarkerOptions) it.next();

			tempLat += mark.getPosition().latitude;
			tempLon += mark.getPosition().longitude;
		}
		// Plain arithmetic mean of the coordinates, e.g. latitudes 30 and 32 give 31.
		options.position(new LatLng(tempLat / size, tempLon / size));
		options.title("聚合点");
		options.snippet("");
		// 获得聚合点的View
		View view = getView(size);
		// 为聚合点设置上图标
		options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(view)));
		// The object is dropped because a group no longer maps to one item.
		mObj = null;

	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public LatLngBounds getBuildbounds() {// 整合的所有点的边界

		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (MarkerOptions k : includeMarkers) {
			builder.include(k.getPosition());
		}
		try {
			return builder.build();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	public Object getObject() {
		return mObj;
	}

	private MarkerOptions options = new MarkerOptions();

	public MarkerOptions getOptions() {
		return options;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}

	private View getView(int carNum) {

		View mView = activity.getLayoutInflater().inflate(
				R.layout.my_car_cluster_view, null);
		TextView text = (TextView) mView.findViewById(R.id.my_car_num);
		text.setText(String.valueOf(carNum));
		return mView;

	}

	/**
	 * 获取ArrayList<MarkerOptions>
	 */
	public ArrayList<MarkerOptions> getIncludeMarkers() {
		return includeMarkers;
	}

	/**
	 * 获取View的bitmap
	 */
	private static Bitmap getViewBitmap(View addViewContent) {

		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());

		// Measure and layout must come first, otherwise the view has no size to draw into the
		// cache.
		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();

		return cacheBitmap;
	}
}
