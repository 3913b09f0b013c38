// Stand-in for the Baidu location client: hands on to Android's LocationManager (network, and GPS
// when asked) and delivers each fix, with its address from android.location.Geocoder when asked,
// to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private LocationManager mManager;
	private boolean mStarted;

	private final LocationListener mProviderListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Asks the providers for updates; the newest last known fix, if any, follows on the main thread.
	 */
	public void start() {
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mStarted = true;
		List<String> providers = new ArrayList<String>();
		if (mOption.mOpenGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		Location last = null;
		for (String provider : providers) {
			if (!mManager.getAllProviders().contains(provider)) {
				continue;
			}
			try {
				Location known = mManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
				if (mOption.mScanSpan >= 1000) {
					mManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mProviderListener, Looper.getMainLooper());
				} else {
					mManager.requestSingleUpdate(provider, mProviderListener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission for " + provider);
			}
		}
		if (last != null) {
			final Location known = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				public void run() {
					deliver(known);
				}
			});
		}
	}

	public void stop() {
		mStarted = false;
		if (mManager != null) {
			mManager.removeUpdates(mProviderListener);
		}
	}

	private void deliver(Location location) {
		if (!mStarted) {
			return;
		}
		String address = null;
		if (mOption.mNeedAddress) {
			try {
				List<android.location.Address> addresses = GeoCoder.androidGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				Log.w(TAG, "no address for the fix", e);
			}
		}
		// The coordinates are handed on as Android's location providers give them (WGS-84), unlike
		// the Baidu SDK, which returns them in the coordinate type set through
		// LocationClientOption.setCoorType.
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), new Address(address));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
