/*
 * Lets the user pick a place on a Baidu map and returns a map snapshot with its coordinates to the
 * calling screen. onCreate starts periodic location fixes and shows a loading dialog with a 60 s
 * timeout. The first fix centres the map and posts GET_POI_FLAG, which starts a nearby search and
 * cancels the timeout; a reply with code 300 refills the list, with mPoiInfo always as the first
 * row. Dragging the map reverse-geocodes the point under the centred pin, and that result starts a
 * new search. Sending snapshots the map centre, writes it to files and returns result code 100.
 * All of this state is shared through mhandler, which runs on the main thread.
 */
package com.elrara.call.patch.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrara.call.IMConst;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.adapter.FriendLocationAdapter;
import com.elrara.call.patch.contact.model.PoiInfo;
import com.elrara.call.patch.contact.widget.LocationInfoItemView;
import com.baidu.location.Address;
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
import com.baidu.mapapi.search.poi.PoiResult;
import com.seltavel.PullToRefreshBase;
import com.seltavel.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-status, reverse-geocode and list-row click listener, so all three callbacks
 * share the fields below.
 */
public class FriendLocationActivity extends BaseActivity implements
		BaiduMap.OnMapStatusChangeListener,OnGetGeoCoderResultListener,View.OnClickListener {
	private static final String TAG = "FriendLocationActivity";
	/**
	 * Message codes for mhandler; they share the `what` space with the literal codes 100, 200 and
	 * 300 handled below, so a new flag must not reuse those values.
	 */
	private static final int GET_POI_FLAG = 0;
	private static final int SHOW_POI_LOADING_FLAG = 1;
	private static final int TIME_OUT_FLAG = 2;
	private static final int SHOW_POI_LOCATION_FLAG = 3;
	private static final int RESET_LOCATION_FLAG = 4;
	private static final int RESET_ITEM_LOCATION_FLAG = 5;
	private static final int SHARE_LOCATION_FLAG = 6;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RelativeLayout mMap;
	/**
	 * Only the first fix recentres the map and starts a search; later fixes, every 5000 ms, only
	 * refresh mPoiInfo.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * finish and start are the map targets at the end and start of a drag; onMapStatusChangeFinish
	 * compares them to decide whether the map really moved.
	 */
	private LatLng finish;// 地图移动终点
	private LatLng start;// 地图移动起点
	/**
	 * Set by RESET_LOCATION_FLAG and reused by onGetReverseGeoCodeResult as the point for the next
	 * nearby search.
	 */
	private LatLng center;// 中心点

	private ListView locationlist;
	private PullToRefreshListView locationRefash;
	private FriendLocationAdapter mFriendLocationAdapter;
	/**
	 * The "[位置]" entry that getList always puts first; its lat and lng are what the share result
	 * returns.
	 */
	private PoiInfo mPoiInfo;
	/**
	 * Index of the selected row; reset to 0 whenever new results arrive, so the first entry counts
	 * as selected.
	 */
	private int position = 0;
	/**
	 * Worked out once in onCreate and passed to every search request.
	 */
	public static String networkType;
	private boolean isReset = false;
	private GeoCoder mSearch;
	/**
	 * Empty means no picture; the snapshot writer sets it, clears it again on an IO failure, and
	 * SHARE_LOCATION_FLAG checks it.
	 */
	private String filePath = "";
	/* 定位位置处理 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_POI_LOADING_FLAG:
				LoadingProgress.showLoading(FriendLocationActivity.this, null);
				// If no search has been started within 60 s, the timeout closes the screen;
				// GET_POI_FLAG is the only case that removes it.
				sendEmptyMessageDelayed(TIME_OUT_FLAG, 60000);
				break;
			case TIME_OUT_FLAG:
				// 定位超时
				Toast.makeText(FriendLocationActivity.this, "定位异常！",
						1).show();
				finish();
				break;
			case SHOW_POI_LOCATION_FLAG:
				LogUtils.debug(TAG, "show poi info");
				LoadingProgress.dismissLoading();
				PoiResult obj = (PoiResult) msg.obj;
				break;
			case GET_POI_FLAG:
				// Delayed messages can arrive after finish(); this check keeps them from touching
				// the map or starting a request.
				if (!isFinishing()) {
					LogUtils.debug(TAG, "[start get poi]");
					LatLng location = (LatLng) msg.obj;
					LogUtils.debug(TAG, "[start get poi]" + location.latitude
							+ ":" + location.longitude);
					HashMap<String, String> filterParams = new HashMap<String, String>();
					try {
						// Longitude comes first, then the pair is URL-encoded, so 116.4 and 39.9
						// become "116.4%2C39.9".
						filterParams.put(
								"location",
								URLEncoder.encode(location.longitude + ","
										+ location.latitude, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The request asks for page 0 with at most 20 items within radius 500 of the
					// point.
					filterParams.put("coord_type", "3");
					filterParams.put("radius", "500");
					filterParams.put("sortby", "distance:-1");
					filterParams.put("page_index", "0");
					filterParams.put("page_size", "20");
					LBSCloudSearch.request(1,
							filterParams, mhandler, networkType);
					// Once a search is sent the timeout no longer applies, so it only covers
					// waiting for the first fix.
					removeMessages(TIME_OUT_FLAG);
				}
				break;
			case RESET_LOCATION_FLAG:
				if (!isFinishing()) {
					LogUtils.debug(TAG, "[RESET_LOCATION_FLAG]");
					// The pin ImageView sits at the centre of mMap, so the screen midpoint is the
					// map point under the pin; for a 1080x600 container that is Point(540, 300).
					center = mBaiduMap.getProjection().fromScreenLocation(
							new Point(mMap.getWidth() / 2, mMap.getHeight() / 2));
					LogUtils.debug(TAG, "[start reset poi]" + center.latitude
							+ ":" + center.longitude);
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(center);

					mBaiduMap.animateMapStatus(u);
					// The answer arrives in onGetReverseGeoCodeResult, which then posts
					// GET_POI_FLAG around center.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(center));
				}
				break;
			case RESET_ITEM_LOCATION_FLAG:
				if (!isFinishing()) {
					// This local hides the field, so tapping a row only pans the map and leaves
					// the field mPoiInfo unchanged.
					PoiInfo mPoiInfo = (PoiInfo) msg.obj;
					LatLng mLatLng = new LatLng(mPoiInfo.getLat(),
							mPoiInfo.getLang());
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(mLatLng);

					mBaiduMap.animateMapStatus(u);
				}
				break;
			case SHARE_LOCATION_FLAG:
				// An empty path means writing the snapshot failed, so the screen closes with a
				// toast and no result is set.
				if(TextUtils.isEmpty(filePath)) {
					LoadingProgress.dismissLoading();

					Toast.makeText(FriendLocationActivity.this,"位置分享失败！", 1).show();
					finish();
					
					return;
				}
				
				LoadingProgress.dismissLoading();
				Intent intent = new Intent();
				intent.putExtra("filePath", filePath);
				// The coordinates come from mPoiInfo, not from the row the user selected.
				intent.putExtra("lat", mPoiInfo.getLat());
				intent.putExtra("lng", mPoiInfo.getLang());
				setResult(100, intent);
				finish();
				break;
			case 100:
				LoadingProgress.dismissLoading();

				break;
			case 200:
				LoadingProgress.dismissLoading();

				break;
			case 300:
				LoadingProgress.dismissLoading();
				if (!isFinishing()) {
					// msg.obj is a JSON string with a "contents" array. If parsing throws, the
					// adapter keeps its previous list and position is unchanged.
					String result = msg.obj.toString();
					try {
						// 处理结果
						mFriendLocationAdapter.setList(getList(result));
						position = 0;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One list instance is reused; getList clears and refills it on every result.
	 */
	private List<PoiInfo> listPoiInfos = new ArrayList<PoiInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_location);
		mMap = (RelativeLayout) findViewById(R.id.bmapView);
		locationRefash = (PullToRefreshListView) findViewById(R.id.location_list);
		// Pull-to-refresh is turned off; the widget only serves as the list container.
		locationRefash.setMode(PullToRefreshBase.Mode.DISABLED);
		locationlist = locationRefash.getRefreshableView();
		mFriendLocationAdapter = new FriendLocationAdapter(this, this);
		locationlist.setAdapter(mFriendLocationAdapter);
		locationlist.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		BaiduMapOptions mapOptions = new BaiduMapOptions();
		mapOptions.scaleControlEnabled(false);
		mapOptions.zoomControlsEnabled(false);
		mapOptions.compassEnabled(false);

		mMapView = new MapView(this, mapOptions);
		
		// The pin is an ImageView centred over the map, not a map overlay, so it stays at the
		// screen centre while the map moves; RESET_LOCATION_FLAG and the snapshot both rely on
		// this.
		ImageView flag = new ImageView(this);
		flag.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gcoding));
		// -1 is MATCH_PARENT for the map and -2 is WRAP_CONTENT for the pin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		mMap.addView(mMapView,params);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, -2);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMap.addView(flag, params1);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(this);
		mBaiduMap
				.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 5000 ms gives repeated fixes. The address is requested because
		// onReceiveLocation reads location.getAddress().
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Shows the loading dialog and arms the 60 s timeout.
		mhandler.sendEmptyMessage(SHOW_POI_LOADING_FLAG);

		networkType = setNetworkType();
		mPoiInfo = new PoiInfo();
		mPoiInfo.setTitle("[位置]");
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	/**
	 * Rebuilds listPoiInfos with mPoiInfo first and then one entry per "contents" item; an empty
	 * result yields just mPoiInfo. Each "location" array holds [longitude, latitude], so [116.40,
	 * 39.91] gives lat 39.91 and lng 116.40. A missing key throws JSONException to the caller.
	 */
	private List<PoiInfo> getList(String result) throws JSONException {
		listPoiInfos.clear();
		listPoiInfos.add(mPoiInfo);
		if (!TextUtils.isEmpty(result)) {

			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("contents");
			for (int i = 0; i < jsonArray.length(); i++) {
				PoiInfo mPoiInfo_ = new PoiInfo();
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				mPoiInfo_.setTitle(jsonObject2.getString("title"));
				mPoiInfo_.setAddress(jsonObject2.getString("address"));
				mPoiInfo_.setDistance(jsonObject2.getString("distance"));
				JSONArray locArray = jsonObject2.getJSONArray("location");
				double latitude = locArray.getDouble(1);
				double longitude = locArray.getDouble(0);

				mPoiInfo_.setLat(latitude);
				mPoiInfo_.setLang(longitude);
				listPoiInfos.add(mPoiInfo_);
			}
			return listPoiInfos;

		} else {
			return listPoiInfos;
		}
	}

	/**
	 * 判断当前网络类型
	 * 
	 * @return 特殊网络类型
	 */
	private String setNetworkType() {
		String netSpecialType = "wifi";
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = mConnectivityManager.getActiveNetworkInfo();

		if (netWrokInfo != null && netWrokInfo.isAvailable()) {
			String netMode = netWrokInfo.getExtraInfo();
			if (netMode != null) {
				if (netMode.trim().toLowerCase().equals("cmwap".trim())
						|| netMode.trim().toLowerCase().equals("uniwap".trim())
						|| netMode.trim().toLowerCase().equals("3gwap".trim())) {
					netSpecialType = "cmwap";
				} else if (netMode.trim().toLowerCase().equals("ctwap".trim())) {
					netSpecialType = "ctwap";
				}
			}
		} else {
			netSpecialType = "";
		}
		return netSpecialType;
	}

	/**
	 * Closes without setting a result.
	 */
	public void back(View v) {
		this.finish();
	}

	public void send(View v) {
		saveLocationPic();
	}

	/**
	 * Shows loading, then snapshots a 300x300 square centred in the map; for 1080x600 that is
	 * Rect(390, 150, 690, 450). The callback writes the files and then posts SHARE_LOCATION_FLAG.
	 */
	private void saveLocationPic() {
		LoadingProgress.showLoading(this, null);

		// 截取地图中心 300x300 的区域
		mBaiduMap.snapshotScope(
				new Rect(
						(mMap.getWidth() - 300) / 2,
						(mMap.getHeight() - 300) / 2,
						(mMap.getWidth() - 300) / 2
								+ 300, (mMap.getHeight() - 300) / 2
								+ 300), new BaiduMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(final Bitmap mBitmap) {
				// Writing on the UI thread means filePath is set on the same thread that reads it
				// when SHARE_LOCATION_FLAG runs.
				FriendLocationActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						File mFile = null, mFileTemp = null;
						// The name comes from the current time, and its hash code, as a decimal
						// string, keys both the full and thumbnail paths; filePath keeps the name,
						// not the key.
						String picName = System.currentTimeMillis() + ".jpg";
						final String key = picName.hashCode() + "";

						LogUtils.debug(TAG, "[saveLocationPic] key = " + key);
						mFile = new File(IMConst.getPicFile(getApplicationContext(), key));

						
						filePath = picName;

						mFileTemp = new File(IMConst.getPicFile_thumb(getApplicationContext(), key));
						FileOutputStream fos = null;
						FileOutputStream fot = null;
						try {
							if (!mFile.exists()) {
								mFile.createNewFile();
							}
							if (!mFileTemp.exists()) {
								mFileTemp.createNewFile();
							}

							fos = new FileOutputStream(mFile);
							// Canvas needs a mutable bitmap, so the snapshot is copied as mutable
							// RGB_565 before the pin is drawn on it.
							Bitmap temp = mBitmap.copy(Bitmap.Config.RGB_565,
									true);
							Canvas mCanvas = new Canvas(temp);
							Bitmap mFlag = BitmapFactory.decodeResource(getResources(),
									R.drawable.icon_gcoding, AndroidUtils.mOptions);
							// The pin is centred on the image so it matches the pin shown on
							// screen.
							mCanvas.drawBitmap(
									mFlag,
									(temp.getWidth() - mFlag.getWidth()) / 2,
									(temp.getHeight() - mFlag.getHeight()) / 2, null);
							// The same image is written at quality 100 to both the full file and
							// the thumbnail file.
							temp.compress(Bitmap.CompressFormat.JPEG, 100,
									fos);
							fos.close();

							fot = new FileOutputStream(mFileTemp);
							temp.compress(Bitmap.CompressFormat.JPEG,
									100, fot);

							temp.recycle();
							mBitmap.recycle();
							mFlag.recycle();

						} catch (IOException e) {
							e.printStackTrace();
							if (mFile != null) {
								mFile.delete();
							}
							if (mFileTemp != null) {
								mFileTemp.delete();
							}
							filePath = "";
						} finally {
							// fos is already closed on the success path, so only fot is closed
							// then; fos is closed only if fot was never opened.
							if (fot != null) {
								try {
									fot.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Posted from finally so the loading dialog is dismissed whether the
							// write succeeded or failed.
							mhandler.sendEmptyMessage(SHARE_LOCATION_FLAG);
						}
					}
				});

			}
		});
	}

	/**
	 * Shrinks the bitmap so its longer side is at most 200 while keeping the aspect ratio: 400x300
	 * gives a ratio of 1.33 and a factor of 0.5, so the result is 200x150. When it scales, the
	 * input is recycled and must not be used again; otherwise the input itself is returned.
	 */
	public static Bitmap smallPicture(Context mContext, Bitmap bmp) {
		Bitmap createBmp;
		Matrix matrix = new Matrix();
		float scale_screen = 1.0f;
		float scale_bitmap = 1.0f;
		float smallbig = 1.0f;
		scale_bitmap = (float) bmp.getWidth() / bmp.getHeight();
		// 按较长的边缩小到不超过 200 像素
		if (scale_screen >= scale_bitmap) {
			if (200 < bmp.getHeight()) {
				smallbig = 200.0f / bmp.getHeight();
			}
		} else if (scale_screen < scale_bitmap) {
			if (200 < bmp.getWidth()) {
				smallbig = 200.0f / bmp.getWidth();
			}
		}
		LogUtils.debug(TAG, "[SmallPicture] smallbig " + smallbig);
		if (smallbig == 1.0) {
			createBmp = bmp;
		} else {
			matrix.setScale(smallbig, smallbig);
			// Adding 0.5 before the int cast rounds the scaled size to the nearest pixel.
			createBmp = Bitmap.createBitmap(
					(int) ((bmp.getWidth() * smallbig + 0.5)),
					(int) ((bmp.getHeight() * smallbig + 0.5)), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(createBmp);
			Paint paint = new Paint();
			canvas.drawBitmap(bmp, matrix, paint);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}

		}
		return createBmp;
	}
	/**
	 * MapView needs the activity's pause and resume forwarded to it.
	 */
	@Override
	protected void onPause() {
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
		mMapView.onDestroy();
		mSearch.destroy();
		// Clearing mMapView makes any later location callback return early.
		mMapView = null;
		listPoiInfos.clear();
		mhandler.removeMessages(GET_POI_FLAG);
		mhandler.removeMessages(SHOW_POI_LOADING_FLAG);
		mhandler.removeMessages(TIME_OUT_FLAG);
		mhandler.removeMessages(SHOW_POI_LOCATION_FLAG);
		mhandler.removeMessages(RESET_LOCATION_FLAG);
		mhandler.removeMessages(RESET_ITEM_LOCATION_FLAG);
		super.onDestroy();
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	/**
	 * 监听地图移动
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		finish = mapStatus.target;
		LogUtils.debug(TAG, "[onMapStatusChangeFinish] "
				+ mapStatus.target.latitude + ":" + mapStatus.target.longitude);
		double distance = AndroidUtils.getDistance(finish.longitude,
				finish.latitude, start.longitude, start.latitude);
		LogUtils.debug(TAG, "[onMapStatusChangeFinish] " + distance);
		// A reset is scheduled only if the target moved. Removing any pending one and waiting 1000
		// ms means only the last of several quick drags triggers a reverse geocode.
		if (distance > 0) {
			mhandler.removeMessages(RESET_LOCATION_FLAG);
			mhandler.sendEmptyMessageDelayed(RESET_LOCATION_FLAG, 1000);
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		// A new drag cancels a pending reset, so no search starts while the user is still moving
		// the map.
		mhandler.removeMessages(RESET_LOCATION_FLAG);
		start = mapStatus.target;
		LogUtils.debug(TAG, "[onMapStatusChange] " + mapStatus.target.latitude
				+ ":" + mapStatus.target.longitude);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner
			implements
			BDLocationListener {

		/**
		 * Every fix overwrites mPoiInfo with the device position and address, including values set
		 * by a reverse geocode; only the first fix also centres the map and starts a search.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			Address mddress = location.getAddress();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				mhandler.removeMessages(GET_POI_FLAG);
				mhandler.sendMessage(mhandler.obtainMessage(GET_POI_FLAG, ll));
			}

			mPoiInfo.setAddress(mddress.address);
			mPoiInfo.setLat(location.getLatitude());
			mPoiInfo.setLang(location.getLongitude());

		}

		/**
		 * Only logs the size of the POI list.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			LogUtils.debug(
					TAG,
					"[onReceivePoi] "
							+ (poiLocation.getPoiList() == null ? "null"
									: poiLocation.getPoiList().size()));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the address becomes "" and lat and lng become -1. In both branches a search
		// around center is posted, replacing any pending one.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			mPoiInfo.setAddress("");
			mPoiInfo.setLang(-1);
			mPoiInfo.setLat(-1);

		} else {
			mPoiInfo.setAddress(result.getAddress());
			mPoiInfo.setLang(result.getLocation().longitude);
			mPoiInfo.setLat(result.getLocation().latitude);
		}
		mhandler.removeMessages(GET_POI_FLAG);
		mhandler.sendMessage(mhandler.obtainMessage(GET_POI_FLAG, center));

	}
	@Override
	public void onClick(View view) {
		LogUtils.debug(TAG, "[onClick]");
		// The row's tag must be a LocationInfoItemView. Tapping the row that is already selected
		// does nothing; any other row replaces a pending pan with one 10 ms later.
		LocationInfoItemView mLocationInfoItemView = (LocationInfoItemView) view
				.getTag();

		if (position != mLocationInfoItemView.getPosition()) {
			position = mLocationInfoItemView.getPosition();
			mhandler.removeMessages(RESET_ITEM_LOCATION_FLAG);
			mhandler.sendMessageDelayed(mhandler.obtainMessage(RESET_ITEM_LOCATION_FLAG,
							mLocationInfoItemView.getPoiInfo()), 10);
		}
	}

}
