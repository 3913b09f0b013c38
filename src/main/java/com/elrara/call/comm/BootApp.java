package com.elrara.call.comm;

import android.app.Application;
import android.graphics.Bitmap;

import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.LocationInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application base. Holds the process-wide caches that the screens share: the adverts last
 * fetched, contact and news pictures, and the number locations.
 */
public class BootApp extends Application {

	/** Adverts from the last advertiseList reply (or its cached copy). */
	public static List<AdvertiseInfoModel> lists = null;

	/** Contact pictures by contact id. */
	public static Map<Integer, Bitmap> maps = new HashMap<Integer, Bitmap>();

	/** News pictures by the hash of their path. */
	public static Map<Long, Bitmap> maps_search = new HashMap<Long, Bitmap>();

	/** Locations fetched for single numbers that are not stored yet. */
	public static Map<String, LocationInfoModel> mapTempLocations = new HashMap<String, LocationInfoModel>();

	/** Locations by number, loaded from LocationDbHelper and filled by DownLoadLocationLogic. */
	private static Map<String, LocationInfoModel> mapLocations = null;

	public static Map<String, LocationInfoModel> getMapLocations() {
		synchronized (BootApp.class) {
			if (mapLocations == null) {
				mapLocations = new ConcurrentHashMap<String, LocationInfoModel>();
			}
			return mapLocations;
		}
	}

	/** The running application, for code that has no Context of its own (LBSCloudSearch). */
	private static BootApp instance;

	public static BootApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
