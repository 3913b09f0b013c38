// Stand-in for the Baidu map SDK's status change: plain data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final LatLng mTarget;
	private final float mZoom;

	MapStatusUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/**
	 * The status after this change: what it leaves unset stays as it was.
	 */
	MapStatus applyTo(MapStatus old) {
		return new MapStatus(mTarget != null ? mTarget : old.target, Float.isNaN(mZoom) ? old.zoom : mZoom);
	}
}
