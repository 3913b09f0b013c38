// Stand-in for the Baidu map SDK's map status (centre and zoom level): plain data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final LatLng target;

	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * What the builder leaves unset (null target, NaN zoom) keeps the map's current value.
	 */
	public static final class Builder {

		private float mZoom = Float.NaN;

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, mZoom);
		}
	}
}
