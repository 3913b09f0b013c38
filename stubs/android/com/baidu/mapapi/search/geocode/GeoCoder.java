// Stand-in for the Baidu geocoder: hands a point-to-address request on to android.location.Geocoder
// and answers the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

	private static Application sApplication;
	private static Geocoder sGeocoder;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	/**
	 * The android.location.Geocoder that the Baidu stand-ins hand on to: one for the running
	 * application, so that a test can set its answers.
	 */
	public static Geocoder androidGeocoder() {
		Application application = ActivityThread.currentApplication();
		if (sGeocoder == null || sApplication != application) {
			sApplication = application;
			sGeocoder = new Geocoder(application);
		}
		return sGeocoder;
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Releases the search: answers still on their way reach no listener. */
	public void destroy() {
		mListener = null;
	}

	/**
	 * The answer carries the first address line of the first address found, or RESULT_NOT_FOUND,
	 * or NETWORK_ERROR when the lookup fails.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng location = option.mLocation;
		SearchResult.ERRORNO error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		String address = null;
		try {
			List<Address> addresses = androidGeocoder().getFromLocation(location.latitude, location.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				error = SearchResult.ERRORNO.NO_ERROR;
				address = addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			error = SearchResult.ERRORNO.NETWORK_ERROR;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(error, address, location);
		mHandler.post(new Runnable() {

			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
