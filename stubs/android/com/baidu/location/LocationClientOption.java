// Stand-in for the Baidu location SDK's request settings: plain data.
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	int mScanSpan;
	boolean mNeedAddress;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/**
	 * Android's providers give WGS-84 coordinates; fixes are handed on as they come.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between fixes; under 1000 asks for one fix only.
	 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}

	/**
	 * Android's providers give no points of interest.
	 */
	public void setIsNeedLocationPoiList(boolean needPoiList) {
	}
}
