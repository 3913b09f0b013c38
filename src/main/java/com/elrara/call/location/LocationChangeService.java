/*
 * Keeps the last known device position as text and shares it through the "location" preferences
 * and a broadcast. onCreate(Context) must run first: it loads the stored position, then any last
 * fix, and obtains the LocationManager, without which onStart does nothing. onStart registers this
 * object for updates, and each update goes through onLocationChanged, which stores and broadcasts
 * it. onStop saves the position, and onDestroy also unregisters.
 */
package com.elrara.call.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.elrara.call.comm.utils.LogUtils;

/**
 * Follows the device location for the screen or service that owns it (TabBaseActivity_,
 * Service_Udp), which forwards its lifecycle here. Each new fix is kept as lat/lng, stored at
 * once by saveLocation (the screens and the next start read it there) and broadcast as
 * "com.elrara.call.location" with the extras lat and lng. Until a fix is known lat and lng stay
 * "0.1".
 */
public class LocationChangeService extends Service implements LocationListener {

	private static final String TAG = "LocationChangeService";

	public static final String LOCATION_ACTION = "com.elrara.call.location";

	private static final String NAME = "location";

	/**
	 * Passed to requestLocationUpdates as its minimum time in milliseconds and minimum distance in
	 * metres: at most one update every 60,000 ms, and only after a move of 100 m.
	 */
	private static final long MIN_TIME = 60 * 1000;

	private static final float MIN_DISTANCE = 100;

	private Context mContext;

	private LocationManager mLocationManager;

	private String lat = "0.1", lng = "0.1";

	/**
	 * Prevents a second registration when onStart or onResume runs again; it becomes true as soon
	 * as either provider accepts.
	 */
	private boolean isListening = false;

	public void onCreate(Context mContext) {
		// Keeps the application context, so the object does not hold on to the screen that passed
		// it in.
		this.mContext = mContext.getApplicationContext();
		SharedPreferences mPreferences = this.mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// Stored values are read before the last-fix lookup below, so a fix found there replaces
		// them.
		lat = mPreferences.getString("lat", lat);
		lng = mPreferences.getString("lng", lng);
		mLocationManager = (LocationManager) this.mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) {
			return;
		}
		try {
			// GPS is tried first and the network provider only when GPS has no fix; an exception
			// on the GPS call skips the network lookup too.
			Location mLocation = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mLocation == null) {
				mLocation = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (mLocation != null) {
				setLocation(mLocation);
			}
		} catch (SecurityException e) {
			LogUtils.debug(TAG, "[onCreate] no location permission");
		} catch (IllegalArgumentException e) {
			LogUtils.debug(TAG, "[onCreate] " + e.getMessage());
		}
	}

	public void onStart() {
		if (mLocationManager == null || isListening) {
			return;
		}
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER }) {
			// Each provider has its own try, so if one is missing or refused, the other still
			// registers.
			try {
				mLocationManager.requestLocationUpdates(provider, MIN_TIME,
						MIN_DISTANCE, this, Looper.getMainLooper());
				isListening = true;
			} catch (SecurityException e) {
				LogUtils.debug(TAG, "[onStart] no location permission");
			} catch (IllegalArgumentException e) {
				LogUtils.debug(TAG, "[onStart] " + provider + " " + e.getMessage());
			}
		}
	}

	public void onResume() {
		onStart();
	}

	public void onStop() {
		saveLocation();
	}

	@Override
	public void onDestroy() {
		if (mLocationManager != null && isListening) {
			mLocationManager.removeUpdates(this);
			isListening = false;
		}
		saveLocation();
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * 保存当前位置
	 */
	public void saveLocation() {
		if (mContext == null) {
			return;
		}
		SharedPreferences.Editor mEditor = mContext.getSharedPreferences(NAME,
				Context.MODE_PRIVATE).edit();
		mEditor.putString("lat", lat);
		mEditor.putString("lng", lng);
		mEditor.commit();
	}

	private void setLocation(Location mLocation) {
		lat = String.valueOf(mLocation.getLatitude());
		lng = String.valueOf(mLocation.getLongitude());
	}

	@Override
	public void onLocationChanged(Location location) {
		// An update that arrives before onCreate(Context) has set the context is ignored.
		if (location == null || mContext == null) {
			return;
		}
		setLocation(location);
		saveLocation();
		LogUtils.debug(TAG, "[onLocationChanged] " + lat + "," + lng);
		Intent intent = new Intent(LOCATION_ACTION);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Started as a service it follows the location for the whole process.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Run as a service, the object uses its own context and starts listening at once.
		onCreate(this);
		onStart();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
