// Stand-in for the Baidu map view: a plain view (no tiles) holding the BaiduMap that keeps what
// the screen gives it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		setBackgroundColor(0xFFE8EEDC);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
