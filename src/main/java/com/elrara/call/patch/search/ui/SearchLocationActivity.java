/*
 * Lets the user pick a place by panning a map under a fixed center pin, then returns that place's
 * address and coordinates to the caller. The map first centers on coordinates passed in the
 * intent, or else on the first location fix, and reverse-geocodes that point. When a pan ends, a
 * message is posted with a one-second delay; the handler reads the map point under the screen
 * center and geocodes it again. Each successful geocode replaces the shared location field. The
 * back key and both buttons call setResult, which packs that field into result code 11 and
 * finishes.
 */
package com.elrara.call.patch.search.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.model.PoiInfo;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * Registered as the map's status-change listener in onCreate; its own reverse-geocode callbacks
 * are not registered with the GeoCoder here, since onCreate installs an anonymous listener
 * instead.
 */
public class SearchLocationActivity extends BaseActivity implements
		BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

	private static final String TAG = "SearchLocationActivity";

	private MapView mMapView;
	private RelativeLayout mMap;
	private BaiduMap mBaiduMap;

	/**
	 * Cleared once the map has been centered, either from intent coordinates or from the first
	 * fix, so later fixes every 5 s don't pull the map back.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private LatLng center;

	/**
	 * Set once in onCreate from setNetworkType: "wifi", "ctwap", "cmwap" or empty.
	 */
	public static String networkType;

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * start and finish hold the map target at the beginning and end of a gesture; their distance
	 * decides whether the center is geocoded again.
	 */
	private LatLng start;
	private LatLng finish;

	/**
	 * Last successful reverse-geocode result; null until one arrives, and setResult reads it.
	 */
	private ReverseGeoCodeResult location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_location);
		mMap = (RelativeLayout) findViewById(R.id.bmapView);
		// 0.1 is the default that means no coordinate was supplied; the check in the if statement
		// below relies on it.
		Double lat = getIntent().getDoubleExtra("lat", 0.1);
		Double lng = getIntent().getDoubleExtra("lng", 0.1);
		BaiduMapOptions option = new BaiduMapOptions();
		option.scaleControlEnabled(false);
		option.zoomControlsEnabled(false);
		option.compassEnabled(false);
		
		// The map is built in code so scale, zoom and compass controls stay hidden; it is added
		// before the pin image, so the pin draws on top at the container's center.
		mMapView = new MapView(this, option);
		ImageView mImage = new ImageView(this);
		mImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gcoding));
		RelativeLayout.LayoutParams paramsTag = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTag.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mMap.addView(mMapView, params);
		mMap.addView(mImage, paramsTag);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(this);

		MapStatusUpdate status = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(16).build());
		mBaiduMap.setMapStatus(status);

		mBaiduMap.setMyLocationEnabled(false);
		
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption mOption = new LocationClientOption();
		mOption.setOpenGps(true);// 打开gps
		mOption.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 5000 ms; only the first fix is used for centering, the rest just
		// update the location data.
		mOption.setScanSpan(5000);
		mOption.setIsNeedAddress(true);
		mOption.setIsNeedLocationPoiList(true);
		mLocClient.setLocOption(mOption);
		mLocClient.start();
		
		networkType = setNetworkType();
		
		// On success the anonymous listener overwrites location; a failed or null result keeps the
		// previous value.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					location = result;
					LogUtils.debug(TAG, result.getAddress());
					LogUtils.debug(TAG, "" + result.getLocation().longitude);
					LogUtils.debug(TAG, "" + result.getLocation().latitude);
				}
			}
		});
		// Both coordinates must differ from 0.1; then the map centers there and isFirstLoc is
		// cleared so the GPS fix won't override it.
		if(lat != 0.1 && lng !=0.1){
			isFirstLoc = false;
			LatLng locLat = new LatLng(lat, lng);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(locLat));
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(locLat);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
		}
	}

	/**
	 * Returns "" when there is no available active network, "ctwap" for a ctwap APN, "cmwap" for
	 * cmwap, uniwap or 3gwap, and "wifi" otherwise. Example: extra info " UNIWAP " trims and
	 * lowercases to "uniwap" and yields "cmwap".
	 */
	private String setNetworkType() {
		String type = "wifi";
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			String name = info.getExtraInfo();
			if (name != null
					&& (name.trim().toLowerCase().equals("cmwap")
							|| name.trim().toLowerCase().equals("uniwap")
							|| name.trim().toLowerCase().equals("3gwap") || name
							.trim().toLowerCase().equals("ctwap"))) {
				if (name.trim().toLowerCase().equals("ctwap")) {
					type = "ctwap";
				} else {
					type = "cmwap";
				}

			}
		} else {
			type = "";
		}
		return type;
	}

	/**
	 * 返回事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Back and confirm both return the current selection; neither cancels.
		setResult();
	}
	
	/**
	 * 确定事件
	 * @param view
	 */
	public void send(View view){
		setResult();
	}
	
	/**
	 * A back key-down is consumed and returns the selection like the buttons; every other key goes
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flage = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult();
			flage = true;
		} else {
			flage = super.onKeyDown(keyCode, event);
		}
		return flage;
	}
	
	/**
	 * With no geocode yet, it sends address "" and 0.1/0.1, the same values onCreate treats as no
	 * coordinates, so a caller can pass them back unchanged.
	 */
	private void setResult(){
		Intent location_intent = new Intent();
		if (location != null) {
			location_intent.putExtra("address", location.getAddress());
			location_intent.putExtra("lat",location.getLocation().latitude);
			location_intent.putExtra("lng",location.getLocation().longitude);
		}else{
			location_intent.putExtra("address", "");
			location_intent.putExtra("lat", 0.1);
			location_intent.putExtra("lng", 0.1);
		}
		setResult(11,location_intent);
		finish();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location
						.getLongitude());

				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(mapStatusUpdate);
			}
		}

		/**
		 * Only logs the size of the POI list.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			LogUtils.debug(TAG,
					"[onReceivePoi] "
							+ ((poiLocation.getPoiList() == null) ? "null"
									: poiLocation.getPoiList().size()));
		}
	}

	/**
	 * Shrinks a bitmap so its longer side is at most 200 px. Since scale_screen is 1.0, portrait
	 * or square images are limited by height and landscape ones by width. Example: 800x400 has
	 * ratio 2, so the factor is 200/800 = 0.25, giving 200x100; 300x600 gives 200/600, about
	 * 0.333, and 100x200. If neither side exceeds 200 the same bitmap is returned; otherwise the
	 * input is recycled and must not be used afterward, and the copy is RGB_565 without alpha.
	 */
	public static Bitmap smallPicture(Context mContext, Bitmap bitmap) {
		 Matrix matrix = new Matrix();
		// 获得图片的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float smallbig = 1.0f;
		float scale_screen = 1.0f;
		float scale_bitmap = 1.0f * width / height;
		if (scale_screen >= scale_bitmap) {
			if (200 < bitmap.getHeight()) {
				smallbig = (float) (200f / bitmap.getHeight());
			}
		} else {
			if (scale_screen < scale_bitmap) {
				if (200 < bitmap.getWidth()) {
					smallbig = (float) (200f / bitmap.getWidth());
				}
			}
		}
		LogUtils.debug(TAG, "[SmallPicture] smallbig " + smallbig);
		if(smallbig == 1){
			return bitmap;
		}
		matrix.setScale(smallbig, smallbig);
		// Adding 0.5 before the int cast rounds the scaled size to the nearest pixel.
		Bitmap createBitmap = Bitmap.createBitmap(
				(int) (bitmap.getWidth() * smallbig + 0.5),
				(int) (bitmap.getHeight() * smallbig + 0.5),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(createBitmap);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, matrix, paint);
		if(bitmap != null){
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		return createBitmap;
	}

	@Override
	protected void onPause() {
		// MapView needs the activity's pause and resume forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Nulling mMapView makes the location listener ignore late fixes; pending handler messages
		// are removed so a delayed reset can't touch the destroyed map.
		mMapView.onDestroy();
		 mMapView = null;
		 mhandler.removeMessages(0);
		 mhandler.removeMessages(1);
		 mhandler.removeMessages(2);
		 mhandler.removeMessages(3);
		 mhandler.removeMessages(4);
		 mhandler.removeMessages(5);
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// Any movement starts a one-second debounce: onMapStatusChangeStart cancels a pending
		// message 4, and this method posts a new one, so only a map that stays still for a second
		// is geocoded.
		finish = status.target;
		LogUtils.debug(TAG, "[onMapStatusChangeFinish] "+ status.target.latitude + ":" + status.target.longitude);
		double distance = AndroidUtils.getDistance(finish.longitude, finish.latitude, start.longitude,start.latitude);
		LogUtils.debug(TAG, "[onMapStatusChangeFinish] "+ distance);
		// 地图移动后延迟重新获取中心点地址
		if (distance > 0) {
			mhandler.removeMessages(4);
			mhandler.sendEmptyMessageDelayed(4, 1 * 1000);
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		mhandler.removeMessages(4);
		start = status.target;
		LogUtils.debug(TAG, "[onMapStatusChange] "+ status.target.latitude + ":" + status.target.longitude);
	}

	private static final int SHOW_POI_LOADING_FLAG = 1;
	private static final int RESET_LOCATION_FLAG = 4;
	private static final int RESET_ITEM_LOCATION_FLAG = 5;
	private GeoCoder mSearch;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 结果由 onCreate 中注册的监听处理
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
		}
	}

	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_POI_LOADING_FLAG:
					LoadingProgress.showLoading(SearchLocationActivity.this, null);
				break;

			case RESET_LOCATION_FLAG:
				if (!isFinishing()) {
					LogUtils.debug(TAG, "[RESET_LOCATION_FLAG]");
					// Converts the container's pixel center to a map point, e.g. a 1080x1600
					// container gives screen point (540, 800), which is where the pin sits.
					center = mBaiduMap.getProjection().fromScreenLocation(
							new Point((mMap.getWidth()) / 2,
									(mMap.getHeight()) / 2));
					LogUtils.debug(TAG, "[start reset poi]" + center.latitude + ":"
							+ center.longitude);
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLng(center);
					mBaiduMap.animateMapStatus(mapStatusUpdate);
					// The result reaches the anonymous listener from onCreate, which updates
					// location.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(center));

				}

				break;
			case RESET_ITEM_LOCATION_FLAG:
				if (!isFinishing()) {
					// Expects a PoiInfo in msg.obj; it only recenters the map and does not
					// geocode.
					PoiInfo mPoiInfo = (PoiInfo) msg.obj;
					LatLng ll = new LatLng(mPoiInfo.getLat(),
							mPoiInfo.getLang());
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLng(ll);
					mBaiduMap.animateMapStatus(mapStatusUpdate);
				}
				break;
			default:
				break;
			}
		}
	};
}
