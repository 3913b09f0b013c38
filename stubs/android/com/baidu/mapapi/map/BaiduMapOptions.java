// Stand-in for the Baidu map SDK's view options: the stand-in map draws no controls.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions compassEnabled(boolean enabled) {
		return this;
	}
}
