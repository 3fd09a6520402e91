/*
 * Pairs a MarkerOptions with an arbitrary attached object, with identity defined by map position
 * alone.
 */
package com.tordetix.charger.engine.cluster;

import com.amap.api.maps.model.MarkerOptions;

public class MarkerOptionsExtern {

	Object object;
	MarkerOptions option;

	public MarkerOptionsExtern(MarkerOptions options, Object object) {
		this.option = options;
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public MarkerOptions getOption() {
		return option;
	}

	/**
	 * Hash and equality both use only the position, so two wrappers at the same LatLng are equal
	 * whatever their objects, and a hash set keeps just one of them.
	 */
	@Override
	public int hashCode() {
		return option.getPosition().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MarkerOptionsExtern) {
			MarkerOptionsExtern mOpt = (MarkerOptionsExtern) o;
			return option.getPosition().equals(mOpt.getOption().getPosition());
		} else {
			return super.equals(o);
		}

	}
}
