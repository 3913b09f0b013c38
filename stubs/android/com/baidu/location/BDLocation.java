// Stand-in for the Baidu location SDK's fix: plain data built from an android.location.Location.
package com.baidu.location;

import java.util.List;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final Address mAddress;

	BDLocation(double latitude, double longitude, float radius, Address address) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddress = address;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public Address getAddress() {
		return mAddress;
	}

	/**
	 * Android's location providers give no points of interest.
	 */
	public List<String> getPoiList() {
		return null;
	}
}
