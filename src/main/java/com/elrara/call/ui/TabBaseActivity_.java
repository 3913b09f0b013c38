/*
 * Base tab activity that creates a LocationChangeService in onCreate, reads latitude and longitude
 * from it once, and forwards the start, resume, stop and destroy lifecycle calls to it.
 */
package com.elrara.call.ui;

import android.app.TabActivity;
import android.os.Bundle;

import com.elrara.call.location.LocationChangeService;

public class TabBaseActivity_ extends TabActivity {

	//经纬度信息
	public String lat = "0.1", lng = "0.1";
	protected String radius = "0.1";
	
	private LocationChangeService mLocationChangeService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获取经纬度信息
		mLocationChangeService = new LocationChangeService();
		mLocationChangeService.onCreate(this);
		// These values are read only here, so they keep the values from creation time.
		lat = mLocationChangeService.getLat();
		lng = mLocationChangeService.getLng();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mLocationChangeService.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mLocationChangeService.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocationChangeService.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationChangeService.onDestroy();
	}
	
	/**
	 * 保存当前位置
	 */
	protected void saveLocation(){
		// The service is created in onCreate, so the null check only matters if this is called
		// before onCreate.
		if (mLocationChangeService != null) {
			mLocationChangeService.saveLocation();
		}
	}

}
