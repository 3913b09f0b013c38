/*
 * Shows a feed of posts under three tabs (nearest, newest, followed), each with its own
 * pull-to-refresh list, adapter, row list, page index and loaded flag. chooseTab saves the leaving
 * tab's values into its own fields and copies the chosen tab's values into the *_current fields,
 * which all loading and paging code then uses. List loading runs through handler_flower: message 0
 * sends a page request, handleMessage(BaseInfoModel) routes each server reply to messages 1, 4, 5
 * or 6, and message 3 clears the tab and reloads it. Two counters track list requests still in
 * flight, so replies to requests sent before a tab switch or refresh are dropped. The tab bar
 * follows the scroll of the visible list, and a pre-draw listener keeps the two hidden lists lined
 * up with it.
 */
package com.elrara.call.patch.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.more.logic.MoreLogic;
import com.elrara.call.more.ui.MoreActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.adapter.SearchFlowerAdapter;
import com.elrara.call.patch.search.widget.SearchFlowerImageView;
import com.elrara.call.patch.search.widget.SearchScrollRelativeLayout;
import com.elrara.call.search.Const_Search;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.AdvertiseInfoModel.PicList;
import com.elrara.call.server.model.ApplaySquareModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.DisSquareInfoModel;
import com.elrara.call.server.model.InfoListModel;
import com.elrara.call.server.model.InfoListModel.ContentList;
import com.elrara.call.server.model.InfoListModel.InteractList;
import com.elrara.call.server.model.SquareCommentInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.seltavel.PullToRefreshBase;
import com.seltavel.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFlowerActivity extends SearchFlowerBigActivity implements View.OnClickListener,
		MScrollListener.OnTopCallback, SwipeRefreshLayout.OnRefreshListener,
		SearchFlowerImageView.BitmapLoadInterface, PullToRefreshBase.OnRefreshListener<ListView> {
	public static final int SHARE_REQUEST_CODE = 100;
	private static final String TAG = "SearchFlowerActivity";

	/**
	 * Comment input panel. onStart looks it up, from the grandparent activity when this screen is
	 * hosted. Its visibility decides what isCancel and send do with the keyboard.
	 */
	private RelativeLayout search_flower_comment;
	private Button send; 
	private EditText mContentEditText;// 输入评论或者回复的输入框

	private MImageView head, adverPager;// 广告图以及右上方的头像图片
	private TextView nickname, sign;// 广告图以及右上方的头像图片旁边的个性号，状态文本...
	private TextView search_flower_location, search_flower_time, search_flower_guanzhu;// 就近
																						// 最新
																						// 关注
																						// 选项
	private ListView search_flower_location_location, search_flower_location_time, search_flower_location_guanzhu;
	/**
	 * mPullToRefreshListView_current always points at the wrapper of the tab chooseTab last
	 * selected. Handler message 1 and the failure path stop its refresh indicator.
	 */
	private PullToRefreshListView mPullToRefreshListView_location, mPullToRefreshListView_time,
			mPullToRefreshListView_guanzhu, mPullToRefreshListView_current;
	/**
	 * mCurrentAdapter follows the selected tab in the same way, so pages, likes and comments
	 * redraw only the visible list.
	 */
	private SearchFlowerAdapter mDistanceAdapter, mTimeAdapter, mFriendAdapter, mCurrentAdapter; // 数据适配器
	// 用于设置右上角的天加 按钮 是否显示
	private ImageView add;
	/**
	 * Pulling down on the whole page calls the no-argument onRefresh, which reloads the current
	 * tab from page 1.
	 */
	private SearchScrollRelativeLayout mSwipeRefreshLayout;// 向下拉的View

	private List<ContentList> listContent_distance; // 就近 数据列表
	private List<ContentList> listContent_time;// 最新 数据列表
	private List<ContentList> listContent_friend;// 关注 数据列表

	/**
	 * This holds a reference to one of the three lists, not a copy. Appending in message 1 and
	 * clearing in message 3 therefore change that tab's own list.
	 */
	private List<ContentList> listContent_current; // 当前View 数据列表

	/**
	 * The post targeted by the last like or comment action. It is set by showContentEditText and
	 * zanOrCancel, and read by send and by handler messages 4, 5 and 6.
	 */
	private ContentList mCurrentContentList;// 当前选中的item list

	/**
	 * Starts at -1 so the first chooseTab(0) is not skipped by its same-tab check. 0 is nearest, 1
	 * is newest, 2 is followed, and message 0 uses this value to pick the request type.
	 */
	private int choose = -1;// 当前选中的ListView

	private RelativeLayout title_layout;// 包含 就近 最新 关注 三个选项的一个布局

	private boolean isinit = false; // title_layout 是否已经初始化

	/**
	 * Each flag becomes true once a load has been started for that tab, and chooseTab loads a tab
	 * only while its flag is false.
	 */
	private boolean isGet_distance = false; // 就近的数据是否已经获取
	private boolean isGet_time = false;// 最新的数据是否已经获取
	private boolean isGet_friend = false; // 关注的数据是否已经获取
	private boolean isGet_current = false;// 当前View 是否已经获取
	/**
	 * Incremented in handler message 0 just before each list request, and decremented when any
	 * InfoListModel reply arrives.
	 */
	private int pendingListRequests = 0; // 已发出但未返回的列表请求数
	/**
	 * Set equal to pendingListRequests on a tab switch or refresh, and each reply that arrives
	 * while this is above 0 is counted down and ignored. Example: 2 requests are pending and the
	 * user switches tab, so this becomes 2; the new tab sends one more, making 3 pending; the
	 * first two replies to arrive are dropped, and the third is applied.
	 */
	private int staleListResponses = 0; // 切换Tab或刷新前发出、返回后应丢弃的列表请求数

	private ViewTreeObserver mTreeObserver; //

	/**
	 * lat and lng start from the "location" preferences with default "0.1" and are replaced by
	 * location broadcasts. Message 0 parses them to doubles for the nearest and newest requests.
	 */
	public static String lat; // 纬度
	public static String lng;// 经度

	// pageIndex 是加载更多数据时候的 页卡 pageIndex
	private int pageIndex_distance = 1, pageIndex_time = 1, pageIndex_friend = 1, pageIndex_current = 1;
	// everyPage / everyPage 是每次获取数据的 size
	private int everyPage_distance, everyPage_time, everyPage_friend, everyPage_current;
	/**
	 * Never assigned in this class, so the list headers are exactly headerHeight tall.
	 */
	private int marginTop;// 顶部偏移量
	// headerHeight/ 广告图/历史数据view 的高度
	// titleHeight / 包含 就近 最新 关注 三个选项的一个布局 / RelativeLayout
	private int headerHeight = 0, titleHeight = 0;
	private ListView currentListView = null;// 当前的ListView
	private InteractList currentInteractList;// 当前选中的InteractList

	/**
	 * The pre-draw listener only realigns the hidden lists when title_layout's top differs from
	 * this value.
	 */
	private int top = 0;// 上次记录的 title_layout 的 top

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_flower);

		adverPager = (MImageView) findViewById(R.id.advert);

		add = (ImageView) findViewById(R.id.search_flower_add);
		Const_Search.init(this);
		// 根据 Intent 参数判断是否需要 隐藏头部的 后退键
		if (!getIntent().getBooleanExtra("isShowTitle", false)) {
			findViewById(R.id.top).setVisibility(View.GONE);
		}
		// Message 2 fills in the signature, the nickname and the head image after 200 ms.
		handler_flower.sendEmptyMessageDelayed(2, 200); // 设置个性号，签名值，已经
														// 更新MshowImageView 加载用户头像

		// 初始化界面数据 获取经纬度
		SharedPreferences mSharedPreferences = getSharedPreferences("location", 0);
		lat = mSharedPreferences.getString("lat", "0.1");
		lng = mSharedPreferences.getString("lng", "0.1");
		// Converts the fixed dp sizes to pixels, because topMargin and scroll distances are in
		// pixels.
		headerHeight = AndroidUtils.dip2px(getApplicationContext(), 205);
		titleHeight = AndroidUtils.dip2px(getApplicationContext(), 40);
		// 初始化相关View
		nickname = (TextView) findViewById(R.id.nickname);
		sign = (TextView) findViewById(R.id.sign);
		mSwipeRefreshLayout = (SearchScrollRelativeLayout) findViewById(R.id.id_swipe_ly);
		mSwipeRefreshLayout.setProgressViewEndTarget(true, AndroidUtils.dip2px(getApplicationContext(), 50));
		mSwipeRefreshLayout.setSize(0);

		nickname.setText(SettingPreference.getNickName(getApplicationContext()));

		head = (MImageView) findViewById(R.id.head);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		mSwipeRefreshLayout.setTitle_layout(title_layout);
		mTreeObserver = title_layout.getViewTreeObserver();

		// 三个选项 初始化
		search_flower_location = (TextView) findViewById(R.id.search_flower_location);
		search_flower_time = (TextView) findViewById(R.id.search_flower_time);
		search_flower_guanzhu = (TextView) findViewById(R.id.search_flower_guanzhu);

		mPullToRefreshListView_location = (PullToRefreshListView) findViewById(R.id.search_flower_location_list);
		// getRefreshableView returns the inner ListView, which takes the header, adapter and
		// scroll listener.
		search_flower_location_location = mPullToRefreshListView_location.getRefreshableView();
		search_flower_location_location.setFooterDividersEnabled(false); // 设置Footer的分割线不显示
		search_flower_location_location.setDividerHeight(0);
		search_flower_location_location.setBackgroundColor(getResources().getColor(android.R.color.white));
		mPullToRefreshListView_location.setOnRefreshListener(this);

		mPullToRefreshListView_time = (PullToRefreshListView) findViewById(R.id.search_flower_location_time);
		mPullToRefreshListView_time.setOnRefreshListener(this);
		search_flower_location_time = mPullToRefreshListView_time.getRefreshableView();
		search_flower_location_time.setFooterDividersEnabled(false); // 设置Footer的分割线不显示
		search_flower_location_time.setDividerHeight(0);
		search_flower_location_time.setBackgroundColor(getResources().getColor(android.R.color.white));

		mPullToRefreshListView_guanzhu = (PullToRefreshListView) findViewById(R.id.search_flower_location_guanzhu);
		mPullToRefreshListView_guanzhu.setOnRefreshListener(this);
		search_flower_location_guanzhu = mPullToRefreshListView_guanzhu.getRefreshableView();
		search_flower_location_guanzhu.setFooterDividersEnabled(false); // 设置Footer的分割线不显示
		search_flower_location_guanzhu.setDividerHeight(0);
		search_flower_location_guanzhu.setBackgroundColor(getResources().getColor(android.R.color.white));
		// 三个ListView添加一个header view
		TextView headerView = new TextView(SearchFlowerActivity.this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight + marginTop));
		headerView.setBackgroundColor(Color.parseColor("#ffffff"));

		TextView headerView1 = new TextView(SearchFlowerActivity.this);
		headerView1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight + marginTop));
		headerView1.setBackgroundColor(Color.parseColor("#ffffff"));

		TextView headerView2 = new TextView(SearchFlowerActivity.this);
		headerView2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight + marginTop));
		headerView2.setBackgroundColor(Color.parseColor("#ffffff"));

		search_flower_location_location.addHeaderView(headerView);
		search_flower_location_time.addHeaderView(headerView1);
		search_flower_location_guanzhu.addHeaderView(headerView2);
		// 三个ListView添加滚动监听
		search_flower_location_location.setOnScrollListener(new MScrollListener(this, 0));
		search_flower_location_time.setOnScrollListener(new MScrollListener(this, 1));
		search_flower_location_guanzhu.setOnScrollListener(new MScrollListener(this, 2));
		// 三个选项 设置点击事件
		search_flower_location.setOnClickListener(this);
		search_flower_time.setOnClickListener(this);
		search_flower_guanzhu.setOnClickListener(this);
		add.setOnClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this); // 设置下拉刷新监听回调
		// Returns false, so drag events on this layout are not consumed here.
		mSwipeRefreshLayout.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {

				return false;
			}
		});
		// 三个Adapter设置
		mDistanceAdapter = new SearchFlowerAdapter(this);
		mTimeAdapter = new SearchFlowerAdapter(this);
		mFriendAdapter = new SearchFlowerAdapter(this);

		search_flower_location_location.setAdapter(mDistanceAdapter);
		search_flower_location_time.setAdapter(mTimeAdapter);
		search_flower_location_guanzhu.setAdapter(mFriendAdapter);
		// 初始化存放数据List
		listContent_distance = new ArrayList<ContentList>();
		listContent_time = new ArrayList<ContentList>();
		listContent_friend = new ArrayList<ContentList>();

		// Listens for location updates, login success and advert updates. Senders must hold
		// BROADCAST_PERMISSION, and the receiver is removed in onDestroy.
		IntentFilter mIntentFilter = new IntentFilter("com.elrara.call.location");
		// 增加登录成功的广播 通知界面 主页的 个性号 签名 以及 头像
		mIntentFilter.addAction(MoreActivity.LOGIN_SUCC);
		mIntentFilter.addAction(MainActivity.ADVERT_UPDATE_ACTION);
		registerReceiver(mLoactionBroadCast, mIntentFilter, AndroidUtils.BROADCAST_PERMISSION, null);

		head.setOnClickListener(this);

		// 广告顶部header View / title_layout / 三个选项存在的一个LinearLayout 的绘图监听 / 主要是设置
		// marginTop
		mTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!isinit) {
					isinit = true;
				} else {
					// 获取title_layout 的Top
					int temptop = title_layout.getTop();
					if (temptop != top) {
						for (int i = 0; i < 3; i++) {
							// 除去当前的ListView 其余的
							if (i != choose) {
								// 如果ListView 存在视图
								ListView listView = getListView(i);
								if (listView.getCount() > 0) {

									if (listView == null) {
										return true;
									}
									// 当title_layout 已收起到顶部而该ListView的第一个item仍在其下方时
									// 设置ListView的滚动
									if (temptop == (titleHeight - headerHeight)
											&& listView.getChildAt(0).getTop() > (titleHeight - headerHeight)
											&& listView.getFirstVisiblePosition() == 0) {
										listView.smoothScrollBy(
												listView.getChildAt(0).getTop() + (-titleHeight + headerHeight), 0);
									} else if (temptop > (titleHeight - headerHeight)) {
										if (listView.getFirstVisiblePosition() > 0)
											listView.setSelection(0);
										if (listView.getChildAt(0).getTop() > temptop) {
											listView.smoothScrollBy(listView.getChildAt(0).getTop() - temptop, 0);
										} else {
											listView.smoothScrollBy(listView.getChildAt(0).getTop() - temptop, 0);
										}
									}
								}
							}
						}
						top = temptop;
					}
				}
				// Returning true lets the current frame be drawn.
				return true;
			}
		});

		// choose is still -1 here, so this call goes through and starts the first load of the
		// nearest tab.
		chooseTab(0); // 设置当前选中就近Tab页的数据 /
						// 之后设置 对应的ListView /
						// 当前选中的ListView中Visible / 其余的则是inVisible状态

		if (MoreLogic.getInstance().getFlowerBitmap() == null) {
			refreshHandler.sendEmptyMessage(1);
		} else {
			adverPager.setImageBitmap(MoreLogic.getInstance().getFlowerBitmap());
		}
		// 获取发起的权限
		int limit = DomicallPreference.getSqureLimit(getApplicationContext());
		LogUtils.debug(TAG, "[onCreate] limit " + limit);
		// 权限为0，表示无权限 则加号不显示
		if (limit == 0) {
			add.setVisibility(View.GONE);
		} else {
			add.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isMain() {
		// True when another activity hosts this one. The comment views are then looked up on
		// getParent().getParent(), because they belong to that activity's layout.
		return getParent() != null ?true:false;
	}

	/**
	 * Returns true only when the comment panel was visible and has now been hidden along with the
	 * keyboard. Otherwise it returns false and changes nothing.
	 */
	public boolean isCancel() {
		boolean safe = false;
		if (search_flower_comment.getVisibility()==View.VISIBLE) {
			LogUtils.debug(TAG, "[isCancel]  >>  flower_comment gone ");
			search_flower_comment.setVisibility(View.GONE);
			hide();
			safe = true;
		} else {
			safe = false;
		}
		return safe;
	};
	@Override
	protected void onStart() {
		super.onStart();
		// Each view is looked up only while its field is still null, so listeners are attached
		// once across repeated onStart calls.
		if (mContentEditText==null) {
			if (isMain()) {
				mContentEditText = (EditText) getParent().getParent().findViewById(R.id.search_flower_comment_editText);
			} else {
				mContentEditText = (EditText)findViewById(R.id.search_flower_comment_editText);
			}
		}
		
		if(search_flower_comment ==null){
			if (isMain()) {
				search_flower_comment = (RelativeLayout)getParent().getParent().findViewById(R.id.search_flower_comment);
			} else {
				search_flower_comment = (RelativeLayout)findViewById(R.id.search_flower_comment);
			}
			search_flower_comment.setOnClickListener(this);
		}
		if (send==null) {
			if (isMain()) {
				send = (Button) getParent().getParent().findViewById(R.id.send);
			} else {
				send = (Button)findViewById(R.id.send);
			}
			send.setOnClickListener(this);
		}

	}
	
	/**
	 * Empty input only shows a toast. Otherwise the keyboard is hidden if the panel is open and a
	 * loading overlay is shown. The comment is then sent with parent id 0 for a comment on the
	 * post, or with the reply target's id. A successful reply is handled in message 6.
	 */
	public void send(View view) { 
		if (TextUtils.isEmpty(mContentEditText.getText().toString())) {
			Toast.makeText(this, "请输入要发送的信息", Toast.LENGTH_LONG).show();
		} else {
			if(search_flower_comment.getVisibility() ==View.VISIBLE)
				hide();
			if (getParent() != null) {
				LoadingProgress.showLoading(getParent().getParent(), null);
			} else {
				LoadingProgress.showLoading(this, null);
			}
			int i = currentInteractList== null?0: currentInteractList.getId();
			RequestImpl_IM.squareComment(this, mHandler, mContentEditText.getText().toString(), i,
					mCurrentContentList.getId());
		}
	}
	
	/**
	 * A different post than the last one clears the draft, while the same post keeps it.
	 * currentInteractList stays null for a comment on the post itself, or holds the entry being
	 * replied to. The panel is then shown, focused, and the keyboard opened.
	 */
	public void showContentEditText(InteractList currentInteractList,
			ContentList mContentList){
		if(mCurrentContentList !=null){
			if(mCurrentContentList.getId() !=mContentList.getId()){
				mContentEditText.setText("");
			}
		}
		this.currentInteractList =currentInteractList;
		mCurrentContentList = mContentList;
		search_flower_comment.setVisibility(View.VISIBLE);
		
		mContentEditText.requestFocus();// 设置获取焦点
		mContentEditText.setFocusable(true);
		mContentEditText.setFocusableInTouchMode(true);
		
		show();
		
	} 
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		  
	}
	@Override
	protected void onStop() {
		super.onStop(); 
	}
	private void hide() {
		// The keyboard is hidden only when the input box has focus.
		if (mContentEditText.hasFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContentEditText.getWindowToken(), 0);
		}
	}
	private void show(){
		InputMethodManager inputManager = (InputMethodManager) mContentEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mContentEditText, 0);
	}
	// 设置ListView的数据
	private void loadLocationInfo() {
		// Removing any queued message 0 before posting a new one merges calls made within 100 ms
		// into a single request.
		handler_flower.removeMessages(0);
		handler_flower.sendEmptyMessageDelayed(0, 100);
	}

	// 当前设置主页中三个选项Tab
	private void chooseTab(int choose) {
		// Selecting the tab that is already shown does nothing.
		if (this.choose != choose) { // 如果不是当前静止选中
			LogUtils.debug(TAG, "[chooseTab ] this.choose " + this.choose);
			LogUtils.debug(TAG, "[chooseTab ] choose " + choose);
			// 离开的Tab仍有未返回的请求时，其结果将被丢弃，返回该Tab时重新加载
			if (pendingListRequests > staleListResponses) {
				isGet_current = false;
				mSwipeRefreshLayout.setRefreshing(false);
				mPullToRefreshListView_current.onRefreshComplete();
			}
			// From here on, every request already sent counts as stale.
			staleListResponses = pendingListRequests;
			// 首先 记录 当前选中状态的相应参数
			if (this.choose == 0) {
				pageIndex_distance = pageIndex_current;
				isGet_distance = isGet_current;
				everyPage_distance = everyPage_current; 
			} else if (this.choose == 1) {
				pageIndex_time = pageIndex_current;
				isGet_time = isGet_current;
				everyPage_time = everyPage_current;
			} else if (this.choose == 2) {
				pageIndex_friend = pageIndex_current;
				isGet_friend = isGet_current;
				everyPage_friend = everyPage_current;
			}
			// 设置相应Tab的Background
			if (choose == 0) {
				
				search_flower_location.setBackgroundColor(getResources().getColor(R.color.top_color1));
				search_flower_time.setBackgroundColor(getResources().getColor(R.color.White));
				search_flower_guanzhu.setBackgroundColor(getResources().getColor(R.color.White));
				search_flower_location.setTextColor(getResources().getColor(R.color.White));
				search_flower_time.setTextColor(getResources().getColor(R.color.black));
				search_flower_guanzhu.setTextColor(getResources().getColor(R.color.black)); 
				
				mPullToRefreshListView_location.setVisibility(View.VISIBLE);
				mPullToRefreshListView_time.setVisibility(View.INVISIBLE);
				mPullToRefreshListView_guanzhu.setVisibility(View.INVISIBLE); 
				
				currentListView = search_flower_location_location;
				mCurrentAdapter = mDistanceAdapter;
				listContent_current = listContent_distance;
				pageIndex_current = pageIndex_distance;
				isGet_current = isGet_distance;
				everyPage_current = everyPage_distance;

				mPullToRefreshListView_current = mPullToRefreshListView_location;
			} else if (choose == 1) {

				search_flower_time.setBackgroundColor(getResources().getColor(R.color.top_color1));
				search_flower_location.setBackgroundColor(getResources().getColor(R.color.White));
				search_flower_guanzhu.setBackgroundColor(getResources().getColor(R.color.White));
				search_flower_time.setTextColor(getResources().getColor(R.color.White));
				search_flower_location.setTextColor(getResources().getColor(R.color.black));
				search_flower_guanzhu.setTextColor(getResources().getColor(R.color.black)); 
				
				mPullToRefreshListView_time.setVisibility(View.VISIBLE);
				mPullToRefreshListView_location.setVisibility(View.INVISIBLE);
				mPullToRefreshListView_guanzhu.setVisibility(View.INVISIBLE); 
				
				currentListView = search_flower_location_time;
				mCurrentAdapter = mTimeAdapter;
				listContent_current = listContent_time;
				pageIndex_current = pageIndex_time;
				isGet_current = isGet_time;
				everyPage_current = everyPage_time;

				mPullToRefreshListView_current = mPullToRefreshListView_time;
			} else if (choose == 2) {
				search_flower_guanzhu.setBackgroundColor(getResources().getColor(R.color.top_color1));
				search_flower_time.setBackgroundColor(getResources().getColor(R.color.White));
				search_flower_location.setBackgroundColor(getResources().getColor(R.color.White));
				search_flower_guanzhu.setTextColor(getResources().getColor(R.color.White));
				search_flower_time.setTextColor(getResources().getColor(R.color.black));
				search_flower_location.setTextColor(getResources().getColor(R.color.black));
				
				mPullToRefreshListView_guanzhu.setVisibility(View.VISIBLE);
				mPullToRefreshListView_time.setVisibility(View.INVISIBLE);
				mPullToRefreshListView_location.setVisibility(View.INVISIBLE); 
				
				currentListView = search_flower_location_guanzhu;
				mCurrentAdapter = mFriendAdapter;
				listContent_current = listContent_friend;
				pageIndex_current = pageIndex_friend;
				isGet_current = isGet_friend;
				everyPage_current = everyPage_friend; 
				mPullToRefreshListView_current = mPullToRefreshListView_guanzhu;
			}
			currentListView.setVisibility(View.VISIBLE);
			LogUtils.debug(TAG, "[chooseTab ] currentListView is visiable "+(currentListView.getVisibility() ==View.VISIBLE));

			this.choose = choose;
			LogUtils.debug(TAG, "[chooseTab ] isGet_current " + isGet_current);
			// A tab loads only the first time it is shown, or again after its load was abandoned.
			// Otherwise its saved rows are shown as they are.
			if (isGet_current==false) {   
				isGet_current = true;
				loadLocationInfo();
			}
			ListView firstview = currentListView;
			if (firstview.getCount() > 0 && firstview.getFirstVisiblePosition() == 0) {
				if (firstview.getChildAt(0) != null ) {
					firstview.getChildAt(0).getTop();
				}

			}
		}
	}

	/**
	 * 
	 * @param code
	 *            0 就近 1 最新 2 关注
	 * @return 对应的ListView, 其余取当前的ListView
	 */
	private ListView getListView(int code) {
		ListView mListView;
		switch (code) {
		case 0:
			mListView = search_flower_location_location;
			break;
		case 1:
			mListView = search_flower_location_time;
			break;
		case 2:
			mListView = search_flower_location_guanzhu;
			break;
		default:
			// Any code other than 0, 1 or 2 returns the current list.
			mListView = currentListView;
			break;
		}
		return mListView;
	}

	public void back(View v) { 
		finish();
	}

	/**
	 * 点赞或者取消
	 */
	public void zanOrCancel(InteractList currentInteractList,ContentList mContentList) {
		// When hosted, the loading overlay is shown on the grandparent activity, which holds the
		// visible window.
		if (getParent() != null) {
			LoadingProgress.showLoading(getParent().getParent(), null);
		} else {
			LoadingProgress.showLoading(this, null);
		}
		this.mCurrentContentList = mContentList;
		this.currentInteractList =currentInteractList;
		// A non-null entry means the user has already liked this post, so an unlike request is
		// sent, and its reply goes to message 4. A null entry sends a like request, whose reply
		// goes to message 5.
		if (currentInteractList != null) {
			RequestImpl_IM.disapplaySquare(this, mHandler, mContentList.getId());
		} else {
			RequestImpl_IM.applaySquare(this, mHandler, mContentList.getId());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_flower_time) {
			chooseTab(1);
		} else if (id == R.id.search_flower_location) {
			chooseTab(0);
		} else if (id == R.id.search_flower_guanzhu) {
			chooseTab(2);
		} else if (id == R.id.send) {
			send(v);
		} else if (id == R.id.search_flower_comment) {
			hide();
		} else if (id == R.id.head) {
			// Opens the friend screen with the user's own profile, built from locally stored
			// account, nickname, signature and image.
			UserInfoModel mUserInfoModel = new UserInfoModel();
			mUserInfoModel.setAccount(DomicallPreference.getNum(getApplicationContext()));
			mUserInfoModel.setNick(SettingPreference.getNickName(getApplicationContext()));// 暂时从本地数据中读取
			mUserInfoModel.setSign(SettingPreference.getSign(getApplicationContext()));
			mUserInfoModel.setImage(DomicallPreference.getImage(getApplicationContext()));
			Intent intent = new Intent(SearchFlowerActivity.this, SearchFlowerFriendActivity.class);
			intent.putExtra("userInfo", mUserInfoModel);
			startActivity(intent);
		} else if (id == R.id.search_flower_add) {
			add(v);
		} else if (id == -1) {
			loadMore();
		}
	}

	public void add(View v) {
		startActivity(new Intent(this, SearchFlowerAddActivity.class));
	}

	private void loadMore() {
		// The page number goes up before the request. A failed reply in handleMessage lowers it
		// again, so the same page is asked for next time.
		pageIndex_current += 1;
		loadLocationInfo();
	}

	private List<MImageView> listViews = new ArrayList<MImageView>();

	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 获取广告
				// Does nothing while finishing or while no adverts are loaded. It shows the first
				// picture of the first advert whose type equals this constant.
				if (!isFinishing() && BootApp.lists != null && BootApp.lists.size() != 0) {
					List<PicList> listPics = null;
					for (AdvertiseInfoModel advertiseInfoModel : BootApp.lists) {
						if (advertiseInfoModel.getType() == 1446782985688L) {
							// 赋值
							listPics = advertiseInfoModel.getListPics();
							break;
						}
					}
					if (listPics != null && listPics.size() != 0) {
						PicList picList = (PicList) listPics.get(0);
						adverPager.setAdver(picList, 1446782985688L);
						listViews.add(adverPager);
					}
				}
				break;
			}
		};

	};

	// 根据列表滚动位置移动 title_layout
	@Override
	public void onBack(int position, int firstposition, int top) {
		LogUtils.debug(TAG, "[onBack]" + top + ":" + firstposition);
		if (choose == position) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_layout.getLayoutParams();
			if (1 == firstposition || firstposition == 0) {
				if (top > (titleHeight - headerHeight)) {
					layoutParams.topMargin = top;
				} else {
					layoutParams.topMargin = titleHeight - headerHeight;
				}
				title_layout.setLayoutParams(layoutParams);
			} else {
				layoutParams.topMargin = titleHeight - headerHeight;
				title_layout.setLayoutParams(layoutParams);
			}
		}
	}
	
	@Override
	public void onNoUserBack(int position, int firstposition, int top) {
		LogUtils.debug(TAG, "[onNoUserBack]" + top);
		if (choose == position && (firstposition == 1 || firstposition == 0)) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_layout.getLayoutParams();
			if (top <= layoutParams.topMargin) {
				layoutParams.topMargin = top;
				title_layout.setLayoutParams(layoutParams);
			}
		}
	}


	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof InfoListModel) {
			// Every list reply counts down pending requests, whether it is applied or dropped, so
			// the counters stay balanced.
			pendingListRequests--;
			if (staleListResponses > 0) {
				staleListResponses--;
				return;
			}
			if (baseInfoModel.isSuccess()) {
				// A queued, not yet handled page is replaced, so only the newest one is applied.
				handler_flower.removeMessages(1);
				handler_flower.sendMessage(handler_flower.obtainMessage(1, baseInfoModel));
			} else {
				// Undoes the page increment so a retry asks for the same page. Example: a request
				// for page 3 fails, the index goes back to 2, and the next pull asks for 3 again.
				pageIndex_current -= 1;
				mSwipeRefreshLayout.setRefreshing(false);
				mPullToRefreshListView_current.onRefreshComplete();
				error(baseInfoModel, "获取信息失败！");
			}
		} else if (baseInfoModel instanceof ApplaySquareModel) {
			if (baseInfoModel.isSuccess()) {
				handler_flower.sendEmptyMessage(5);
			} else {
				error(baseInfoModel, "操作失败！");
			}
		} else if (baseInfoModel instanceof DisSquareInfoModel) {
			if (baseInfoModel.isSuccess()) {
				handler_flower.sendEmptyMessage(4);
			} else {
				error(baseInfoModel, "操作失败！");
			}
		} else if (baseInfoModel instanceof SquareCommentInfoModel) {
			if (baseInfoModel.isSuccess()) {
				handler_flower.sendMessage(handler_flower.obtainMessage(6, baseInfoModel));
			} else {
				error(baseInfoModel, "发布失败！");
			}
		}
	}

	/**
	 * Message codes are: 0 send a page request, 1 apply a page, 2 refresh the profile, 3 reload, 4
	 * unlike, 5 like, 6 add a posted comment. Server replies reach codes 1, 4, 5 and 6 only
	 * through handleMessage(BaseInfoModel).
	 */
	private Handler handler_flower = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (getParent() != null) {
					LoadingProgress.showLoading(getParent().getParent(), null);
				} else {
					LoadingProgress.showLoading(SearchFlowerActivity.this, null);
				}
				// Counted before sending, so the decrement made on any reply balances it.
				pendingListRequests++;
				if (choose == 0) {
					RequestImpl_IM.getInfoList(getApplicationContext(), mHandler, Double.parseDouble(lat),
							Double.parseDouble(lng), pageIndex_current);
				} else if (choose == 1) {
					RequestImpl_IM.getInfoListByTime(getApplicationContext(), mHandler, Double.parseDouble(lat),
							Double.parseDouble(lng), pageIndex_current);
				} else if (choose == 2) {
					// The followed tab is paged without coordinates.
					RequestImpl_IM.getInfoListByFriend(getApplicationContext(), mHandler, pageIndex_current);
				}
				break;

			case 1:
				mSwipeRefreshLayout.setRefreshing(false);
				mPullToRefreshListView_current.onRefreshComplete();
				InfoListModel infoListModel = (InfoListModel) msg.obj;
				// The page is appended to the tab's own list through the current alias. A null
				// content list counts as 0 rows, which also ends paging.
				everyPage_current = 0;
				LogUtils.debug(TAG, "[getSearchFlower info ] totalPage_current " + everyPage_current);
				if (infoListModel.getListContent() != null) {
					everyPage_current =infoListModel.getListContent().size();
					LogUtils.debug(TAG, "[getSearchFlower info ] Content size  " + everyPage_current);
					listContent_current.addAll(infoListModel.getListContent());
					mCurrentAdapter.setLists(listContent_current);
				}
				// A page of fewer than 30 rows is taken as the last page, so loading from the end
				// is turned off. A full page enables pulling from the end; loadMore then steps to
				// the next page.
				if (everyPage_current < 30) {
					mPullToRefreshListView_current.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					mPullToRefreshListView_current.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					LogUtils.debug(TAG, "add more view");
				}
				// With the list near its top and at least two children drawn, it scrolls by the
				// negative of the bar's top over 500 ms. A top of -330 px gives a scroll distance
				// of 330 px.
				if (currentListView.getFirstVisiblePosition() == 0||currentListView.getFirstVisiblePosition() ==1) {
					if(currentListView.getChildAt(1)!=null){
						LogUtils.debug(TAG, "[title_layout top] "+(title_layout.getTop()));
						currentListView.smoothScrollBy(-title_layout.getTop(), 500);
					}
				}
				break;
			case 2:
				sign.setText(SettingPreference.getSign(getApplicationContext()));
				nickname.setText(SettingPreference.getNickName(getApplicationContext()));
				head.setHead();
				break;
			case 3: // 刷新操作 重新加载数据
				// Clearing through the alias also empties the tab's stored list. All replies in
				// flight are marked stale before the new page-1 request goes out directly, without
				// the 100 ms delay.
				pageIndex_current = 1;
				everyPage_current = 0;
				listContent_current.clear();
				mCurrentAdapter.setLists(listContent_current);
				staleListResponses = pendingListRequests;
				sendEmptyMessage(0);
				break;
			case 4:// 取消赞
				// Removes the like entry passed to zanOrCancel from the post's like list, then
				// redraws.
				if (currentInteractList != null && mCurrentContentList.getListInteract_dianzan() !=null)
					mCurrentContentList.getListInteract_dianzan().remove(currentInteractList);
				mCurrentAdapter.notifyDataSetChanged();
				break;
			case 5:
				// Builds a local like entry from the user's account and nickname and appends it to
				// the post's likes, creating the list when it is null. The list is redrawn without
				// reloading from the server.
				currentInteractList = new InfoListModel().new InteractList();
				UserInfoModel mUserInfoModel = new UserInfoModel();
				mUserInfoModel.setAccount(DomicallPreference.getNum(getApplicationContext()));
				mUserInfoModel.setNick(SettingPreference.getNickName(getApplicationContext()));
				currentInteractList.setUserInfoModel(mUserInfoModel);
				
				List<InteractList> list_dianzan =mCurrentContentList.getListInteract_dianzan() !=null?
						mCurrentContentList.getListInteract_dianzan() :new ArrayList<InfoListModel.InteractList>();
				list_dianzan.add(currentInteractList);
				mCurrentContentList.setListInteract_dianzan(list_dianzan);
				mCurrentAdapter.notifyDataSetChanged();
				break;
			case 6:
				SquareCommentInfoModel mSquareCommentInfoModel =(SquareCommentInfoModel)msg.obj;
				// The text is read when the reply arrives, not when it was sent. The box is
				// cleared only after the entry is built.
				String content = mContentEditText.getText().toString();
				InteractList mInteractList = new InfoListModel().new InteractList();
				mInteractList.setId(mSquareCommentInfoModel.getId());
				mInteractList.setTextId(mCurrentContentList.getId());
				mInteractList.setMemo(content);
				// Action 1 marks the entry as a comment. parentId is 0 for a comment on the post,
				// or the id of the entry being replied to.
				mInteractList.setAction(1);//评论类型
				mInteractList.setParentId(currentInteractList==null?0:currentInteractList.getId());
				UserInfoModel mUserInfoModel1 = new UserInfoModel();
				mUserInfoModel1.setAccount(DomicallPreference.getNum(getApplicationContext()));
				mUserInfoModel1.setNick(SettingPreference.getNickName(getApplicationContext()));
				mInteractList.setUserInfoModel(mUserInfoModel1);
				 
				LogUtils.debug(TAG, "[currentInteractList is null ] "+(currentInteractList==null));
				List<InteractList> list_pinlun;
				// A comment on the post is appended to the post's comment list. A reply goes into
				// the target entry's nested list, which is then sorted by InteractList's natural
				// ordering.
				if (currentInteractList==null) {
					 list_pinlun = mCurrentContentList.getListInteract_pinlun() !=null?mCurrentContentList.getListInteract_pinlun() :new ArrayList<InfoListModel.InteractList>();
					list_pinlun.add(mInteractList);
					mCurrentContentList.setListInteract_pinlun(list_pinlun);
				}else{
					list_pinlun = currentInteractList.getInteractLists()!=null?currentInteractList.getInteractLists():new ArrayList<InfoListModel.InteractList>();
					list_pinlun.add(mInteractList);
					
					Collections.sort(list_pinlun);
					currentInteractList.setInteractLists(list_pinlun);
				}
				mContentEditText.setText("");
				mCurrentAdapter.notifyDataSetChanged(); 
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoactionBroadCast);
	}

	private BroadcastReceiver mLoactionBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An advert update reloads the advert after 100 ms, and a login success refreshes the
			// profile after 100 ms. Any other action is the location broadcast, whose lat and lng
			// extras replace the stored coordinates.
			if (intent.getAction().equals(MainActivity.ADVERT_UPDATE_ACTION)) {
				refreshHandler.removeMessages(1);
				refreshHandler.sendEmptyMessageDelayed(1, 100);
			} else if (intent.getAction().equals(MoreActivity.LOGIN_SUCC)) {
				handler_flower.removeMessages(2);
				handler_flower.sendEmptyMessageDelayed(2, 100);
			} else {
				lat = intent.getStringExtra("lat");
				lng = intent.getStringExtra("lng");
			}
		}
	};

	@Override
	public void onRefresh() {
		// The page pull-down is debounced by 100 ms before message 3 reloads the current tab.
		handler_flower.removeMessages(3);
		handler_flower.sendEmptyMessageDelayed(3, 100);
	}

	@Override
	public void loadBitmapSuccess() {
		// Called once an advert bitmap has finished loading, and it removes the loading overlay.
		LoadingProgress.dismissLoading();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling from the end of a list fetches the next page. That pull is enabled only after a
		// full page of 30 or more rows.
		loadMore();
	}
}
