// Stand-in for the Baidu map SDK's screen/map projection.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final View mView;
	private final MapStatus mStatus;

	Projection(View view, MapStatus status) {
		mView = view;
		mStatus = status;
	}

	/**
	 * The view's centre is the status target; a zoom level z shows 360 degrees in 256 * 2^z pixels.
	 */
	public LatLng fromScreenLocation(Point point) {
		double degrees = 360.0 / (256 * Math.pow(2, mStatus.zoom));
		return new LatLng(mStatus.target.latitude - (point.y - mView.getHeight() / 2) * degrees,
				mStatus.target.longitude + (point.x - mView.getWidth() / 2) * degrees);
	}
}
