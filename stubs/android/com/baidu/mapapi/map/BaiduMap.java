// Stand-in for the Baidu map controller: keeps the status and "my location" data the screen gives
// it, tells the status listener of each change (at once, without animation) and snapshots its view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private final View mView;
	private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12);
	private OnMapStatusChangeListener mListener;
	private boolean mMyLocationEnabled;
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfiguration;

	BaiduMap(View view) {
		mView = view;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = update.applyTo(mStatus);
		if (mListener != null) {
			mListener.onMapStatusChangeStart(mStatus);
		}
		mStatus = status;
		if (mListener != null) {
			mListener.onMapStatusChange(status);
			mListener.onMapStatusChangeFinish(status);
		}
		mView.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public Projection getProjection() {
		return new Projection(mView, mStatus);
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return mLocationConfiguration;
	}

	/**
	 * Draws the given part of the map view into a bitmap and hands it over on the main thread.
	 */
	public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
		final Bitmap snapshot = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(snapshot);
		canvas.translate(-rect.left, -rect.top);
		mView.draw(canvas);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			public void run() {
				callback.onSnapshotReady(snapshot);
			}
		});
	}

	public interface OnMapStatusChangeListener {

		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {

		void onSnapshotReady(Bitmap snapshot);
	}
}
