// Stand-in for the Baidu search SDK's point-to-address result: plain data.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Unlike Baidu's, this stub keeps no POI list.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private final String mAddress;
	private final LatLng mLocation;

	ReverseGeoCodeResult(ERRORNO error, String address, LatLng location) {
		this.error = error;
		mAddress = address;
		mLocation = location;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
