/*
 * Shows a paged list of nearby people for the current coordinates, above a banner of adverts that
 * turns every three seconds. A swipe-down sends message 2 to handler, which empties the list,
 * resets to page 1 and sends message 0. Message 0 requests a page and shows a loading indicator.
 * The reply comes back through handleMessage(BaseInfoModel) as message 1; it is appended and
 * decides whether pulling from the end may load the next page. The coordinates sit in static
 * fields seeded from the "location" preferences and replaced by location broadcasts, while
 * refreshHandler rebuilds and rotates the banner from BootApp.lists.
 */
package com.elrara.call.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.adapter.AdvertAdapter;
import com.elrara.call.contact.widget.ParentViewPager;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.search.adapter.SearchLocationAdapter;
import com.elrara.call.search.widget.SearchLocationRefreshLayout;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.NearbyInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.ui.R;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.seltavel.PullToRefreshBase;
import com.seltavel.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{
	private static final String TAG = "SearchLocationActivity";

	private SearchLocationRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private SearchLocationAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	/** 页索引 */
	private int pageIndex = 1;

	private GeoCoder mSearch;

	/**
	 * Static, so every instance shares these coordinates; each is a decimal string that handler
	 * message 0 parses on every request.
	 */
	public static String lat;

	public static String lng;
	private String radius;

	/**
	 * Collects every page received since the last reset; the adapter is handed this same list
	 * after each change.
	 */
	private List<FriendInfoModel> lists = new ArrayList<FriendInfoModel>();

	private BroadcastReceiver mLoactionBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing a pending message 1 before posting a new one merges a burst of advert
			// updates into one banner rebuild 100 ms later.
			if(intent.getAction().equals(MainActivity.ADVERT_UPDATE_ACTION)){
				refreshHandler.removeMessages(1);
				refreshHandler.sendEmptyMessageDelayed(1, 100);
			}else {
				String newLat = intent.getStringExtra("lat");
				String newLng = intent.getStringExtra("lng");
				// Latitude must lie within ±90 and longitude within ±180, so a latitude of "95" or
				// a missing extra leaves both stored coordinates unchanged.
				if (isCoordinate(newLat, 90) && isCoordinate(newLng, 180)) {
					lat = newLat;
					lng = newLng;
				} else {
					LogUtils.debug(TAG, "ignore invalid location");
				}
			}
		}
	};
	/**
	 * Message 0 requests page pageIndex, 1 applies a NearbyInfoModel reply, and 2 clears the list
	 * and starts over from page 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				RequestImpl_IM.getNearByPerson(getApplicationContext(), mHandler,
						Double.parseDouble(lat),
						Double.parseDouble(lng),
						pageIndex);

				// When the activity is nested inside a parent activity, the loading indicator is
				// shown on the grandparent instead.
				if(getParent() != null){
					LoadingProgress.showLoading(getParent().getParent(), null);
				}else {
					LoadingProgress.showLoading(SearchLocationActivity.this, null);
				}
				break;
			case 1:
				mSwipeRefreshLayout.setRefreshing(false);
				NearbyInfoModel mNearbyInfoModel = (NearbyInfoModel) msg.obj;
				int everyPageCount = 0;
				// A failed reply or one without a user list counts as zero users, which also turns
				// off loading more.
				if (mNearbyInfoModel.isSuccess() && mNearbyInfoModel.getListUsers() != null) {
					everyPageCount = mNearbyInfoModel.getListUsers().size();
					lists.addAll(mNearbyInfoModel.getListUsers());
					mAdapter.setLists(lists);
				}
				mPullToRefreshListView.onRefreshComplete();
				// A page counts as full at 30 users: 30 results move pageIndex from 1 to 2 so the
				// next pull asks for page 2, while 12 results disable pulling from the end.
				if (everyPageCount < 30) {
					// 不存在更多数据时，关闭上拉加载更多
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					// 有可能还有更多数据，开启上拉加载更多
					pageIndex ++;
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					LogUtils.debug(TAG, "add more view");
				}
				break;
			case 2:
				// Resetting before message 0 makes the next reply become the first page instead of
				// being appended to old results.
				lists.clear();
				pageIndex = 1;
				mAdapter.setLists(lists);
				sendEmptyMessage(0);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlocation);
		if(!getIntent().getBooleanExtra("isShowTitle", false)){
			findViewById(R.id.top).setVisibility(View.GONE);
		}

		// Missing preferences fall back to "0.1", so the first request always has parseable
		// coordinates.
		SharedPreferences mSharedPreferences = getSharedPreferences("location", MODE_PRIVATE);
		lat = mSharedPreferences.getString("lat", "0.1");
		lng = mSharedPreferences.getString("lng", "0.1");
		radius = mSharedPreferences.getString("radius", "0.1");

		mSwipeRefreshLayout = (SearchLocationRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeRefreshLayout.setProgressViewEndTarget(true, AndroidUtils.dip2px(getApplicationContext(), 50.0f));
		mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				return false;
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_listview);
		mSwipeRefreshLayout.setProgressViewEndTarget(true, AndroidUtils.dip2px(getApplicationContext(), 50.0f));
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.debug(TAG, "[onRefresh]");

				loadMore();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setBackgroundColor(getResources().getColor(android.R.color.white));
		mSwipeRefreshLayout.setListView(mListView);
		mAdapter = new SearchLocationAdapter(this, lists);

		initMoreView();
		mListView.setAdapter(mAdapter);

		// The first page is requested 100 ms after setup, by which time the adapter is already
		// attached.
		handler.sendEmptyMessageDelayed(0, 100);
		IntentFilter mIntentFilter = new IntentFilter("com.elrara.call.location");
		mIntentFilter.addAction(MainActivity.ADVERT_UPDATE_ACTION);
		registerReceiver(mLoactionBroadCast, mIntentFilter, AndroidUtils.BROADCAST_PERMISSION, null);
		adverPager = (ParentViewPager) findViewById(R.id.advert);
		mAverAdvertAdapter = new AdvertAdapter();
		adverPager.setAdapter(mAverAdvertAdapter);
		// Builds the banner at once from whatever adverts BootApp already holds.
		refreshHandler.sendEmptyMessage(1);
	}

	public void back(View v){
		finish();
	}

	/**
	 * Accepts only a parseable, non-NaN number within -limit..limit inclusive; null or malformed
	 * text gives false instead of an exception.
	 */
	private static boolean isCoordinate(String value, double limit) {
		if (value == null) {
			return false;
		}
		try {
			double d = Double.parseDouble(value);
			return !Double.isNaN(d) && d >= -limit && d <= limit;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void initMoreView() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both handlers' pending work and the receiver before dropping the list, so no
		// queued message runs against a destroyed activity.
		AdverLogic.getInstance().clearAdver(listViews);
		clearAllMsg();
		unregisterReceiver(mLoactionBroadCast);
		lists.clear();
		lists = null;
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if(baseInfoModel != null){
			if(baseInfoModel instanceof NearbyInfoModel){
				// Only NearbyInfoModel replies are passed on, as message 1, to update the list on
				// the handler's thread.
				handler.sendMessage(handler.obtainMessage(1, baseInfoModel));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A view whose id is -1 acts as a load-more button, requesting the page already chosen by
		// message 1.
		case -1: // 加载更多
			loadMore();
			break;

		default:
			break;
		}
	}

	private void loadMore() {
		// pageIndex was already advanced when the last full page arrived
		handler.sendEmptyMessage(0);
	}

	private ParentViewPager adverPager;
	private AdvertAdapter mAverAdvertAdapter;
	private int marginTop;
	@Override
	protected void onResume() {
		super.onResume();
		// Banner rotation restarts only once adverts have been loaded; onStop removes it again.
		if(childCount > 0){
			refreshHandler.removeMessages(0);
			refreshHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(refreshHandler != null){
			refreshHandler.removeMessages(0);
		}
	}

	/**
	 * Grows by one each rotation; the shown page is childIndex modulo childCount, the number of
	 * banner pictures.
	 */
	private int childIndex = 0;
	private List<MImageView> listViews = null;
	private int childCount = 0;

	public void clearAllMsg() {
		if(refreshHandler !=  null){
			refreshHandler.removeMessages(0);
			refreshHandler.removeMessages(1);
		}
	}

	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// With three pictures the index runs 1, 2, 3 and shows pages 1, 2, 0, then
					// repeats.
					childIndex ++;
					if(childIndex >= Integer.MAX_VALUE){
						childIndex = 0;
					}
					if(adverPager.getChildCount() > 0){
						adverPager.setCurrentItem(childIndex%childCount);
					}
					refreshHandler.sendEmptyMessageDelayed(0, 3000);
					break;
				case 1:
					if(BootApp.lists == null || BootApp.lists.size() == 0){
						adverPager.setVisibility(View.GONE);
						return;
					}
					List<AdvertiseInfoModel.PicList> listPics = null;
					for (AdvertiseInfoModel advertiseInfoModel : BootApp.lists){
						// Only the first advert whose type matches this constant supplies the
						// banner pictures.
						if(advertiseInfoModel.getType() == 1446782882660L){
							listPics = advertiseInfoModel.getListPics();
							break;
						}
					}
					if(listPics != null&&listPics.size()!=0){
						if(listViews == null){
							listViews = new ArrayList<MImageView>();
						}
						// Existing banner views are reused for the first positions and new ones
						// are created only beyond them; with five old views and three pictures,
						// views 0 to 2 are updated and views 4 and 3 are then removed.
						for (int i = 0 ; i < listPics.size() ; i++){
							if((listViews.size()-1)>=i){
								MImageView mImageView = listViews.get(i);
								mImageView.setAdver_(listPics.get(i), 1446782882660L);
							}else{
								MImageView mImageView = new MImageView(SearchLocationActivity.this);
								mImageView.setAdver_(listPics.get(i), 1446782882660L);
								listViews.add(mImageView);
							}
						}
						// A rebuild restarts rotation from the first picture, and childCount
						// becomes the modulus used by message 0.
						childIndex = 0;
						childCount = listPics.size();
						// 移除多余的广告视图
						for (int i = listViews.size() - 1 ; i >= childCount ; i--){
							listViews.remove(i);
						}
						adverPager.setVisibility(View.VISIBLE);
						mAverAdvertAdapter.setLists(listViews);
						if(mAverAdvertAdapter.getCount() > 0){
							adverPager.setCurrentItem(0);
						}
						// Removing any pending rotation before scheduling keeps a single
						// three-second cycle running after repeated rebuilds.
						removeMessages(0);
						sendEmptyMessageDelayed(0, 3000);
					}else{
						adverPager.setVisibility(View.GONE);
					}

					break;
			}
		}
	};

	@Override
	public void onRefresh() {
		LogUtils.debug(TAG, "[onRefresh]");
		// Dropping a queued reset first keeps repeated swipes from clearing the list and
		// requesting page 1 more than once.
		handler.removeMessages(2);
		handler.sendEmptyMessage(2);
	}
}
