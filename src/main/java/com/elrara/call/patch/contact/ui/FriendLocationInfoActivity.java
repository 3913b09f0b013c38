/*
 * Shows one coordinate, passed in the "lat" and "lng" intent extras, on a map view that is built
 * in code and added to the bmapView container. onCreate sets zoom level 16 and feeds the point to
 * the my-location layer. It then animates the camera onto the point and draws it with the
 * icon_gcoding marker. The pause, resume and destroy callbacks forward to the MapView so its
 * lifecycle follows the activity's.
 */
package com.elrara.call.patch.contact.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.widget.LocationInfoItemView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * 好友地址信息
 */
public class FriendLocationInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "FriendLocationActivity";
	private RelativeLayout mMap;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	
	// 是否第一次定位
	boolean isFirstLoc = true;
	/**
	 * Last item position handled by onClick; a click on the same position returns without changing
	 * it.
	 */
	private int position=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_location_info);
		
		mMap = (RelativeLayout) findViewById(R.id.bmapView);
		//创建 BaiduMapOptions 对象 ，用户MapView初始化是的属性设置
		BaiduMapOptions options = new BaiduMapOptions();
		// These settings take effect because the options object is passed to the MapView
		// constructor below, so the scale, zoom and compass controls are hidden from the start.
		options
			.scaleControlEnabled(false)
			.zoomControlsEnabled(false)
			.compassEnabled(false);
		
		//创建 MapView 对象
		mMapView = new MapView(this,options);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mMap.addView(mMapView, params);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		mBaiduMap = mMapView.getMap();
		
		//初始化地图
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));  
		
		
		mBaiduMap.setMyLocationEnabled(true);
		// A missing extra falls back to 0.1, so an intent without coordinates shows the point
		// (0.1, 0.1) instead of failing.
		double lat = getIntent().getDoubleExtra("lat", 0.1);
		double lng = getIntent().getDoubleExtra("lng", 0.1);
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
			.latitude(lat)
			.longitude(lng)
			.build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		
		// Reads the same extras with the same defaults, so the camera target matches the point
		// given to the location layer.
		LatLng mLatLng1 = new LatLng(getIntent().getDoubleExtra("lat", 0.1), getIntent().getDoubleExtra("lng", 0.1));
		
		//设置更新地图状态
		MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(mLatLng1);
		mBaiduMap.animateMapStatus(u1);
		
		/**
		 * 设置定位图标
		 */
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		// The custom icon is what the location layer draws at the point set above.
		MyLocationConfiguration config=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
		
		mBaiduMap.setMyLocationConfigeration(config);
	}

	public void back(View v){
		finish();
	}
	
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

	/**
	 * Switches the location layer off before destroying the MapView, then clears the field after
	 * the view's own onDestroy.
	 */
	@Override
	protected void onDestroy() {
		//关闭定位图层   
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		LogUtils.debug(TAG, "[onClick]");
		// Each clicked view is expected to carry a LocationInfoItemView as its tag.
		LocationInfoItemView mLocationInfoItemView = (LocationInfoItemView)view.getTag();
		if (position == mLocationInfoItemView.getPosition()) {
			return;
		}
		position = mLocationInfoItemView.getPosition();
		
	}

}
