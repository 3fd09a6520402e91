/*
 * Search result entry: a title, an address, a distance as text, and a LatLonPoint for its
 * coordinates.
 */
package com.tordetix.charger.entity;

import com.amap.api.services.core.LatLonPoint;
import com.tordetix.common.bean.Entity;

public class SearchPositionEntity extends Entity {

	public String title;
	public String address;
	public String distance;
	public LatLonPoint latLonPoint;
}
