/*
 * Shows a paged list of nearby shops with two list headers: a banner whose text opens
 * SearchShopCreateActivity, and a shop-category grid built by SearchShopClassWidget from cached
 * data. Loading runs through an inner Handler. LOAD_DATA shows a progress indicator and requests
 * one page by distance from the stored lat/lng. Results that reach handleMessage(BaseInfoModel)
 * are reposted as LOAD_DATA_END, which appends them and decides whether more pages may be pulled.
 * Pulling down on the SearchScrollRelativeLayout restarts from page one, while pulling up from the
 * list end fetches the next page. A broadcast receiver is registered in onCreate and unregistered
 * in onDestroy; it updates the coordinates and refreshes the category header.
 */
package com.elrara.call.patch.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.main.logic.ShopClassCacheManager;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.adapter.SearchShopAdapter;
import com.elrara.call.patch.search.widget.SearchScrollRelativeLayout;
import com.elrara.call.patch.search.widget.SearchShopClassWidget;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.model.ShopDetailInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.seltavel.PullToRefreshBase;
import com.seltavel.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表
 */
public class SearchShopActivity extends BaseActivity implements View.OnClickListener{

	
	private static final String TAG = "SearchShopActivity";
	/**
	 * Message codes for the inner handler: LOAD_DATA starts a request for pageIndex, and
	 * LOAD_DATA_END carries the ShopDetailInfoModel result in msg.obj.
	 */
	private static final int LOAD_DATA = 1;
	private static final int LOAD_DATA_END = 2;
	
	private SearchShopAdapter mSearchShopAdapter;
	private ListView mListView;
	/**
	 * Page number sent with the next request; it starts at 1, is reset to 1 by a swipe refresh,
	 * and only grows when a returned page holds at least 30 shops.
	 */
	private int pageIndex = 1;
	private TextView shopInTo;
	/** 用户的经纬度 **/
	public static String lat = "0.1";
	public static String lng = "0.1";

	private PullToRefreshListView search_shop;
	/**
	 * Accumulated shops of all loaded pages; the adapter is handed this same list after every
	 * append or clear.
	 */
	private List<ShopDetailInfoModel> lists = new ArrayList<ShopDetailInfoModel>();
	private ImageView mTopImagView;
	private SearchScrollRelativeLayout mScrollRelativeLayout;
	private SearchShopClassWidget mSearchShopClassWidget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop);
		// The title bar is hidden unless the caller passes isShowTitle as true.
		if (!getIntent().getBooleanExtra("isShowTitle", false)) {
			findViewById(R.id.top).setVisibility(View.GONE);
		}

		SharedPreferences mSharedPreferences = getSharedPreferences("location",MODE_PRIVATE);
		lat = mSharedPreferences.getString("lat", "0.1");
		lng = mSharedPreferences.getString("lng", "0.1");
		
		mSearchShopAdapter = new SearchShopAdapter(this);
		search_shop = (PullToRefreshListView) findViewById(R.id.search_shop_list);
		
		mScrollRelativeLayout = (SearchScrollRelativeLayout) findViewById(R.id.id_swipe_ly);
		mScrollRelativeLayout.setProgressViewEndTarget(true, AndroidUtils.dip2px(getApplicationContext(), 50));
		mScrollRelativeLayout.setSize(SwipeRefreshLayout.LARGE);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	    View mView = inflater.inflate(R.layout.search_shop_top, null);
	    mTopImagView = (ImageView) mView.findViewById(R.id.image);
	    
	    shopInTo = (TextView)mView.findViewById(R.id.shop);
	    shopInTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchShopActivity.this, SearchShopCreateActivity.class));
			}
		});
	    
	    mListView = (ListView) (search_shop.getRefreshableView());
		mListView.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		// The banner header is added first, so it sits above the category header added in
		// initSearchShopClassView; both are added before setAdapter below.
		mListView.addHeaderView(mView);
	    
	    initSearchShopClassView();
		
		mScrollRelativeLayout.setListView(mListView);
		mScrollRelativeLayout.setProgressViewEndTarget(true, AndroidUtils.dip2px(getApplicationContext(), 50));
		mScrollRelativeLayout.setSize(SwipeRefreshLayout.LARGE);

		mScrollRelativeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A full refresh resets the page index and clears the accumulated list
						// before page 1 is fetched again, so old rows never mix with new ones.
						pageIndex = 1;
						lists.clear();
						mSearchShopAdapter.setLists(lists);
						loadMore();
					}
				});
		// Pull-up loading starts enabled; LOAD_DATA_END switches it off once a short page shows
		// the end of the data.
		search_shop.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		search_shop
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMore();
					}
				});

		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mSearchShopAdapter);
	
		// Initial load of page 1; removing any queued LOAD_DATA first keeps at most one pending
		// request trigger.
		handler.removeMessages(LOAD_DATA);
		handler.sendEmptyMessage(LOAD_DATA);
		
		IntentFilter mIntentFilter = new IntentFilter(
				"com.elrara.call.location");
		mIntentFilter.addAction(MainActivity.SHOP_CLASS_UPDATE_ACTION);
		
		// The receiver listens for both the location action and
		// MainActivity.SHOP_CLASS_UPDATE_ACTION, and only broadcasters holding
		// AndroidUtils.BROADCAST_PERMISSION can reach it.
		registerReceiver(mLoactionBroadCast,
				mIntentFilter, AndroidUtils.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * 加载更多
	 */
	private void loadMore() {
		handler.removeMessages(LOAD_DATA);
		handler.sendEmptyMessage(LOAD_DATA);
	}
	
	private void initSearchShopClassView(){
		
		LogUtils.debug(TAG, "[initSearchShopClassView] start");
		
		// Category data comes from the local cache, so the header can be filled before any network
		// call.
		ShopClassInfoModel mShopClassInfoModel = (ShopClassInfoModel) new ShopClassCacheManager(
				getApplicationContext()).loadFile();
		
		// The widget is built and added as a header only once. When the cache holds no categories,
		// its view is added but hidden, and updateSearchShopClassView can show it later.
		if(mSearchShopClassWidget == null){
			mSearchShopClassWidget = new SearchShopClassWidget(getApplicationContext());
			mSearchShopClassWidget.setOnClickListener(this);
		
			View mView = mSearchShopClassWidget.getView();
			int height = 0;
			if(mShopClassInfoModel != null && mShopClassInfoModel.getLists() != null && mShopClassInfoModel.getLists().size() > 0){
				height = mSearchShopClassWidget.setValue(mShopClassInfoModel.getLists());
			}else{
				mView.setVisibility(View.GONE);
			}
				
			LogUtils.debug(TAG, "[setValue]" + height);	
		
			mListView.addHeaderView(mView);
		}
		
		LogUtils.debug(TAG, "[initSearchShopClassView] end");
	}
	
	
	/**
	 * Relies on mSearchShopClassWidget having been created in onCreate. The height returned by
	 * setValue becomes the header row's explicit height, so the list reserves the space the new
	 * categories need.
	 */
	public void updateSearchShopClassView(List<ShopClassInfoModel> lists){
		
		LogUtils.debug(TAG, "[updateSearchShopClassView] start");
		
		View mView = mSearchShopClassWidget.getView();
		mView.setVisibility(View.VISIBLE);
		int height = mSearchShopClassWidget.setValue(lists);
		mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

		
		LogUtils.debug(TAG, "[updateSearchShopClassView] end");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA:
				// When the activity runs embedded in a parent activity, the loading indicator is
				// attached to the parent instead.
				if (getParent() != null) {
					LoadingProgress.showLoading(getParent(), null);
				} else {
					LoadingProgress.showLoading(SearchShopActivity.this, null);
				}

				RequestImpl_IM.getShopListByDistance(getApplicationContext(),
						mHandler, Double.parseDouble(lat),
						Double.parseDouble(lng), 0, 0, "", pageIndex);
				break;
			case LOAD_DATA_END:
				// Stops the swipe spinner on every result, failures included.
				mScrollRelativeLayout.setRefreshing(false);
				ShopDetailInfoModel baseInfoModel = (ShopDetailInfoModel) msg.obj;
				
				int pageCount = 0;
				// Only a successful result with a list is appended; a failure leaves pageCount at
				// 0.
				if (baseInfoModel.isSuccess()&&baseInfoModel.getLists() != null) {
					pageCount = baseInfoModel.getLists().size();
					lists.addAll(baseInfoModel.getLists());
					mSearchShopAdapter.setLists(lists);
				}
				
				// Fewer than 30 rows means the last page was reached, so pull-up is turned off and
				// pageIndex stays put. For example, page 1 with 30 rows moves pageIndex to 2; if
				// page 2 then returns 12 rows, no further page is requested.
				if(pageCount < 30){
					search_shop.setMode(PullToRefreshBase.Mode.DISABLED);
				}else{
					pageIndex++;
					search_shop.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					LogUtils.debug(TAG, "add more view");
				}
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		
		if (baseInfoModel instanceof ShopDetailInfoModel) {
			// Any still-queued older result is dropped so only the newest one is applied.
			handler.removeMessages(LOAD_DATA_END);
			handler.sendMessage(handler.obtainMessage(LOAD_DATA_END,
					baseInfoModel));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mLoactionBroadCast);
		
		if(lists != null){
			lists.clear();
		}
	}
	
	
	private BroadcastReceiver mLoactionBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug(TAG, "[onReceive] " + intent.getAction());
			if (intent.getAction().equals(
					"com.elrara.call.location")) {
				// New coordinates are used by the next page request; the list already shown is not
				// reloaded here.
				lat = intent.getStringExtra("lat");
				lng = intent.getStringExtra("lng");
			} else if (MainActivity.SHOP_CLASS_UPDATE_ACTION
					.equals(intent.getAction())) {
				ShopClassInfoModel mShopClassInfoModel = (ShopClassInfoModel) intent
						.getSerializableExtra(MainActivity.SHOP_CLASS_UPDATE_ACTION);

				// The header is updated only for a successful update carrying at least one
				// category; otherwise the current header stays as it is.
				if (mShopClassInfoModel != null && mShopClassInfoModel.isSuccess() && mShopClassInfoModel.getLists() != null && mShopClassInfoModel.getLists().size() > 0) {
					updateSearchShopClassView(mShopClassInfoModel.getLists());
				}else{
					LogUtils.debug(TAG, "updateSearchShopClassView info is null");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		
		// Expects each clickable category view to carry its ShopClassInfoModel as its tag, which
		// is passed on to SearchShopQueryActivity.
		ShopClassInfoModel mShopClassInfoModel = (ShopClassInfoModel) v.getTag();
		Intent intent = new Intent(SearchShopActivity.this, SearchShopQueryActivity.class);
		intent.putExtra("ShopClassInfoModel", mShopClassInfoModel);
		startActivity(intent);
	}

}
