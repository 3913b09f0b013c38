/*
 * Shows the user's friend list with an alphabetical letter bar, a live search list,
 * swipe-to-delete, pull-to-refresh from the server and a redraw when the device moves. The work is
 * split across two handlers. mFriendSyncHandler runs on a background HandlerThread and does the
 * database reads and writes. It passes its results to mFriendHandler on the main thread, which
 * updates the adapters and header views and starts server queries. Server replies come back
 * through handleMessage(BaseInfoModel), and broadcasts trigger the same debounced reloads.
 * onDestroy unregisters both receivers, clears both handlers and quits the thread.
 */
package com.elrara.call.patch.contact.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.notify.FriendNotify;
import com.elrara.call.comm.service.IContactService;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.FriendLogic;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.contact.widget.MyLetterListView;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.adapter.CursorFriendSearhAdapter;
import com.elrara.call.patch.contact.adapter.FriendFilterQueryProvider;
import com.elrara.call.patch.contact.adapter.FriendListAdapter;
import com.elrara.call.patch.contact.widget.FriendAddItemView;
import com.elrara.call.patch.contact.widget.FriendItemView;
import com.elrara.call.search.widget.SearchLocationRefreshLayout;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.DeletFriendInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.ui.SwipeMenu;
import com.elrara.call.ui.SwipeMenuCreator;
import com.elrara.call.ui.SwipeMenuItem;
import com.elrara.call.ui.SwipeMenuListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListActivity extends BaseActivity implements MyLetterListView.OnTouchingLetterChangedListener,
		AbsListView.OnScrollListener, TextWatcher {
	  /**
	   * Last accepted position. It is loaded from the "location" preferences, defaulting to "0.1",
	   * and replaced by mLoactionBroadCast. It is public static so other code can read it without
	   * an instance.
	   */
	  public static double lat;
	  public static double lng;
	private static final String TAG = "FriendListActivity";

	private SwipeMenuListView friendsListView;
	private CursorFriendSearhAdapter mFriendSearchAdapter;
	private ListView searchfriendListView;
	private FriendAddItemView mHeaderItemView1;
	private FriendAddItemView mHeaderItemView2;
	/**
	 * Maps an index letter to a list position. It is rebuilt on the background thread and read on
	 * the main thread, so a new map is published by a single assignment to this volatile field.
	 * For repeated letters the last position wins: letters A, A, B give A→1 and B→2.
	 */
	private volatile HashMap<String, Integer> friendIndxer;
	/**
	 * Set to true only by letter touches and scroll-state changes. Once set it stays true, so
	 * every later scroll re-arms the hide timer for the centre letter.
	 */
	private boolean visible;
	private TextView text;
	private MyLetterListView friendletterListView;
	private OverlayThread overlayThread;
	private EditText searchFriendEditText;
	private SearchLocationRefreshLayout mSearchLocationRefreshLayout;
	private FriendListAdapter mFriendListAdapter;

	private FriendFilterQueryProvider mFilterQueryProvider;

	/*** 同步通信录线程 */
	private HandlerThread mHandlerThread = null;
	/**
	 * Handler on mHandlerThread's looper that does the database work for LOAD_FRIENDS,
	 * LOAD_UNREAD_FRIENDS and DELETE_FRIEND_ID.
	 */
	private FriendHandler mFriendSyncHandler;
	/**
	 * LOAD_FRIENDS and LOAD_UNREAD_FRIENDS are used by both handlers. On mFriendSyncHandler they
	 * mean "query the database", and on mFriendHandler they mean "show this result".
	 */
	public static final int LOAD_FRIENDS = 0x03;
	private static final int LOAD_UNREAD_FRIENDS = 0x04;
	public static final int QUERY_FRIENDS_SERVER = 0x05;
	public static final int QUERY_FRIENDSAFTERADDFRIEND_SERVER = 0x06;

	/**
	 * Both actions are prefixed with the package name from AndroidUtils, so each installed package
	 * gets its own action strings.
	 */
	public static final String INVITE_ADDFRIEND_SUCCESS = AndroidUtils
			.getPckageName() + "com.elrara.call.addfriend.success";
	public static final String INVITE_ADDFRIEND_ACTION = AndroidUtils
			.getPckageName() + "com.elrara.call.addfriend.invite";
	private static final int DELETE_FRIEND_ID = 0x07;
	/**
	 * Taken from the MainActivity two parents up. response() uses it for the contact map.
	 */
	protected IContactService mContactService;

	/**
	 * Accepts only a complete, parseable location with latitude in [-90, 90] and longitude in
	 * [-180, 180]. For example, lat "200" is dropped and so is a missing "lng" extra.
	 */
	private BroadcastReceiver mLoactionBroadCast=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String latExtra = arg1.getStringExtra("lat");
			String lngExtra = arg1.getStringExtra("lng");
			if (latExtra == null || lngExtra == null) {
				return;
			}
			double lat_;
			double lng_;
			try {
				lat_ = Double.parseDouble(latExtra);
				lng_ = Double.parseDouble(lngExtra);
			} catch (NumberFormatException e) {
				LogUtils.error(TAG, "invalid location", e);
				return;
			}
			if (Double.isNaN(lat_) || Double.isNaN(lng_)
					|| lat_ < -90 || lat_ > 90 || lng_ < -180 || lng_ > 180) {
				return;
			}
			  // Redraws the list only when getDistance between the new and stored point exceeds
			  // 100, so small jitter leaves lat and lng unchanged. Note that the arguments are
			  // passed longitude first.
			  if(AndroidUtils.getDistance(lng_, lat_, lng, lat)>100){
				  lat=lat_;
				  lng=lng_;
				  mFriendListAdapter.notifyDataSetChanged();
			  }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		// Casts the grandparent activity, so this screen must be hosted two levels below
		// MainActivity.
		mContactService = ((MainActivity) getParent().getParent()).mContactService;
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"location", 0);
		// Double.parseDouble throws if the stored preference is not numeric. A missing key falls
		// back to 0.1.
		lat = Double.parseDouble(mSharedPreferences.getString("lat","0.1"));
		lng = Double.parseDouble(mSharedPreferences.getString("lng","0.1"));
		initView();
		initFriend();
		overlayThread = new OverlayThread();
		IntentFilter filter = new IntentFilter(
				"com.elrara.call.contact.sync.action");
		filter.addAction("com.elrara.call.updatefriend");
		filter.addAction("com.elrara.call.syncfriend");
		filter.addAction(INVITE_ADDFRIEND_SUCCESS);
		filter.addAction(INVITE_ADDFRIEND_ACTION);
		registerReceiver(notifyFriends, filter);
		
		IntentFilter mIntentFilter=new IntentFilter("com.elrara.call.location");
		// Registered with AndroidUtils.BROADCAST_PERMISSION, so only senders holding that
		// permission reach this receiver.
		registerReceiver(mLoactionBroadCast,mIntentFilter, AndroidUtils.BROADCAST_PERMISSION, null);
		mHandlerThread = new HandlerThread("friend_ui");
		mHandlerThread.start();
		mFriendSyncHandler = new FriendHandler(mHandlerThread.getLooper(),
				new WeakReference<FriendListActivity>(this));
		loadFriend();
		loadUnReadFriend();
		searchFriendEditText.addTextChangedListener(this);
	}

	/**
	 * Debounces reloads. Removing the pending message first makes a burst of calls collapse into
	 * one load, 300 ms after the last call. For example, three broadcasts within 100 ms cause a
	 * single database query.
	 */
	private void loadFriend() {
		LogUtils.debug(TAG, "[loadFriend] start");
		mFriendSyncHandler.removeMessages(LOAD_FRIENDS);
		mFriendSyncHandler.sendEmptyMessageDelayed(LOAD_FRIENDS, 300);
		LogUtils.debug(TAG, "[loadFriend] end");
	}

	/**
	 * Same debounce as loadFriend, for the unread invitation count, with a 500 ms delay.
	 */
	public void loadUnReadFriend() {
		LogUtils.debug(TAG, "[loadUnReadFriend] start");
		mFriendSyncHandler.removeMessages(LOAD_UNREAD_FRIENDS);
		mFriendSyncHandler.sendEmptyMessageDelayed(LOAD_UNREAD_FRIENDS, 500);
		LogUtils.debug(TAG, "[loadUnReadFriend] end");
	}

	/**
	 * Both header views are added before setAdapter, as older ListView versions require. The first
	 * header later shows the unread count. The search adapter starts with no cursor;
	 * FriendFilterQueryProvider supplies cursors when a filter runs.
	 */
	private void initFriend() {
		mHeaderItemView1 = new FriendAddItemView(this);
		mHeaderItemView1.setIcon(R.drawable.search_play);
		mFriendListAdapter = new FriendListAdapter(this,
				"friend");
		friendsListView.addHeaderView(mHeaderItemView1);
		mHeaderItemView2 = new FriendAddItemView(this);
		mHeaderItemView2.setIcon(R.drawable.recommed_friend);
		friendsListView.addHeaderView(mHeaderItemView2);
		friendsListView.setAdapter(mFriendListAdapter);
		mFriendSearchAdapter = new CursorFriendSearhAdapter(this, null);
		mFilterQueryProvider = new FriendFilterQueryProvider(this);
		mFriendSearchAdapter.setFilterQueryProvider(mFilterQueryProvider);
		searchfriendListView.setAdapter(mFriendSearchAdapter);
		friendIndxer = new HashMap<String, Integer>();
	}

	private void initView() {
		mSearchLocationRefreshLayout = (SearchLocationRefreshLayout) findViewById(R.id.id_swipe_ly);
		friendsListView = (SwipeMenuListView) findViewById(R.id.friends_listview);
		
		mSearchLocationRefreshLayout.setSize(0);
		mSearchLocationRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh replaces any pending server query with one 100 ms later.
						// It is handled by mFriendHandler's QUERY_FRIENDS_SERVER case.
						mFriendHandler.removeMessages(QUERY_FRIENDS_SERVER);
						mFriendHandler.sendEmptyMessageDelayed(
								QUERY_FRIENDS_SERVER, 100);
					}
				});
		searchfriendListView = (ListView) findViewById(R.id.search_friend);
		friendletterListView = (MyLetterListView) findViewById(R.id.MyLetterListView02);
		searchFriendEditText = (EditText) findViewById(R.id.friendEditText);
		text = (TextView) findViewById(R.id.TextView_CenterChar);

		// Each row's swipe menu gets exactly one red delete item, so menu index 0 always means
		// delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));

				// set item width
				deleteItem.setWidth(AndroidUtils.dp2px(
						getApplicationContext(), 100));

				// set item title
				deleteItem
						.setTitle(getResources().getString(R.string.delete_title));

				// set item title color and font size
				deleteItem.setTitleColor(Color.parseColor("#ffffff"));
				deleteItem.setTitleSize(AndroidUtils.dp2px(
						getApplicationContext(), 14));
				menu.addMenuItem(deleteItem);

			}
		};
		friendsListView.setMenuCreator(creator);

		friendsListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							// Builds the row view for this position only to read its account, then
							// asks for confirmation before anything is deleted.
							FriendItemView mFriendItemView = (FriendItemView) mFriendListAdapter
									.getView(position, null, friendsListView);
							showDeleteDialog(mFriendItemView.getAccount());
							break;

						}
						return false;
					}
				});

		setListener();
	}

	/**
	 * Account awaiting the server's delete reply. The DELETE_FRIEND_ID case uses it to remove
	 * local rows, then resets it to "". A second confirmation before the reply arrives overwrites
	 * it.
	 */
	private String deleteAccount = "";

	/**
	 * The positive button carries the cancel label and only dismisses the dialog. The negative
	 * button carries the ok label and sends the delete request. The reply arrives through mHandler
	 * and is routed by handleMessage(BaseInfoModel) to DELETE_FRIEND_ID.
	 */
	public void showDeleteDialog(final String account) {
		deleteAccount = account;
		new MDialog.Builder(getParent().getParent())
				.setTitle(
						getResources().getString(R.string.tips))
				.setMessage(
						getResources().getString(R.string.friend_delete))
				.setPositiveButton(
						getResources().getString(
								R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources()
								.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								LoadingProgress.showLoading(getParent()
										.getParent(), null);
								RequestImpl_IM.deleteFriend(
										getApplicationContext(), mHandler,
										account);
							} // End of onClick
						}).create().show();
	}

	/**
	 * Runs on the "friend_ui" thread, so database queries here do not block the UI. Every result
	 * that affects views is posted to mFriendHandler.
	 */
	class FriendHandler extends Handler {
		private WeakReference<FriendListActivity> mReference;

		public FriendHandler(Looper mLooper,
				WeakReference<FriendListActivity> mReference) {
			super(mLooper);
			this.mReference = mReference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_FRIENDS:
				List<FriendInfoModel> listFriends = MessageLogic.getInstance()
						.getFriendInfos(FriendListActivity.this);
				// A null result becomes an empty list, so the UI clears instead of keeping stale
				// rows.
				if (listFriends == null) {
					listFriends = new ArrayList<FriendInfoModel>();
				}
				LogUtils.debug(TAG, "[LOAD_FRIENDS ] listFriends size "
						+ listFriends.size());
				// Drops any result not yet shown, so only the newest list reaches the adapter, 100
				// ms later.
				mFriendHandler.removeMessages(LOAD_FRIENDS);
				Message msg1 = new Message();
				msg1.what = LOAD_FRIENDS;
				msg1.obj = listFriends;
				mFriendHandler.sendMessageDelayed(msg1, 100);

				HashMap<String, Integer> indexer = new HashMap<String, Integer>();
				if (listFriends != null) {
					for (int i = 0; i < listFriends.size(); i++) {
						if (!TextUtils.isEmpty(listFriends.get(i).letter)) {
							indexer.put(listFriends.get(i).letter, i);
						}
					}
				}
				friendIndxer = indexer;
				break;
			case LOAD_UNREAD_FRIENDS:
				LogUtils.debug(TAG, "[LOAD_UNREAD_FRIENDS]");
				// Stays 0 if the count query throws, so the header then shows 0.
				int count = 0;
				try {
					count = SearchFriendDBImpl.getInstance(
							getApplicationContext()).getUnCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mFriendHandler.sendMessage(mFriendHandler.obtainMessage(
						LOAD_UNREAD_FRIENDS, count));
				break;
			case DELETE_FRIEND_ID:
				DeletFriendInfoModel mFriendInfoModel = (DeletFriendInfoModel) msg.obj;
				// Only a successful reply changes local data. The friend row is deleted, the
				// search table entry is updated with 1 for that account, and both the list and the
				// unread count are reloaded.
				if (mFriendInfoModel.isSuccess()) {
					if (!TextUtils.isEmpty(deleteAccount)) {
						FriendDBImpl.getInstance(getApplicationContext())
								.deleteFriendInfoByAccount(deleteAccount);
						SearchFriendDBImpl.getInstance(getApplicationContext())
								.updateInviteByAccount(deleteAccount,
										1);
					}
					deleteAccount = "";
					loadFriend();
					loadUnReadFriend();
				}
				break;
			}
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfo) {
		super.handleMessage(baseInfo);
		if (!isFinishing()) {
			if (baseInfo instanceof FriendInfoModel) {
				try {
					response(baseInfo);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.error("FriendListActivity", "sync friend fail", e);
				}
				mSearchLocationRefreshLayout.setRefreshing(false);
			} else if (baseInfo instanceof DeletFriendInfoModel) {
				LogUtils.debug(
						TAG,
						"[delete friend ]"
				);
				mFriendSyncHandler.sendMessage(mFriendSyncHandler.obtainMessage(
						DELETE_FRIEND_ID, baseInfo));
			}

		}

	}

	/**
	 * syncFriend merges the server list with the contact map and returns SQL. Only non-empty SQL
	 * is applied to the search table and triggers notifyAddFriend. RemoteException can come from
	 * getContactMaps on the contact service.
	 */
	private void response(BaseInfoModel baseInfo) throws RemoteException {
		if (baseInfo.isSuccess()) {
			FriendInfoModel friend = (FriendInfoModel) baseInfo;
			String sql = FriendDBImpl.getInstance(this).syncFriend(friend,mContactService.getContactMaps());
			if (!TextUtils.isEmpty(sql)) {
				SearchFriendDBImpl.getInstance(this).syncSearchFriend(sql);
				FriendLogic.getInstance().notifyAddFriend("");
			}
			LogUtils.debug("FriendListActivity", "sync friend sql " + sql);
		}
	}

	private void setListener() {
		friendsListView.setOnScrollListener(this);
		friendletterListView.setOnTouchingLetterChangedListener(this);
		searchFriendEditText.addTextChangedListener(this);
	}

	/**
	 * Created without a looper, so it is bound to the thread that constructs the activity, the
	 * main thread. That lets its cases and OverlayThread touch views.
	 */
	private Handler mFriendHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.debug(TAG, "[handleMessage] what " + msg.what);
			switch (msg.what) {
			case LOAD_FRIENDS:
				List<FriendInfoModel> listsTemp1 = mFriendListAdapter
						.getListFriendInfoModels();
				// The new list is installed before the old one is cleared, so the adapter never
				// shows a list that is being emptied.
				mFriendListAdapter.setFriendLists((List<FriendInfoModel>) msg.obj);
				mFriendListAdapter.notifyDataSetChanged();
				if (listsTemp1 != null) {
					listsTemp1.clear();
				}
				// Reapplies the current search text, so visible search results follow the reloaded
				// data.
				afterTextChanged(searchFriendEditText.getText());
				break;
			case LOAD_UNREAD_FRIENDS:
				LogUtils.debug(TAG, "[LOAD_UNREAD_FRIENDS] ui");
				if (mHeaderItemView1 != null) {
					// The count arrives boxed in msg.obj through obtainMessage(what, obj).
					mHeaderItemView1.setCount((Integer) msg.obj);
				}
				break;
			case QUERY_FRIENDS_SERVER:
				LogUtils.debug(TAG, "[QUERY_FRIENDS_SERVER] start");
				// Skipped when an after-add query is already pending, because that query fetches
				// the same list. Otherwise any duplicate pull query is dropped and the loading
				// indicator is shown.
				if (hasMessages(QUERY_FRIENDSAFTERADDFRIEND_SERVER)) {// the same one;
					LogUtils.debug(TAG, "[QUERY_FRIENDS_SERVER] has the same one");
					break ;
				}
				if (hasMessages(QUERY_FRIENDS_SERVER)) {
					removeMessages(QUERY_FRIENDS_SERVER);
				}
				queryFriend();
				LogUtils.debug(TAG, "[QUERY_FRIENDS_SERVER] end");
				break;
			case QUERY_FRIENDSAFTERADDFRIEND_SERVER:
				LogUtils.debug(TAG, "[QUERY_FRIENDSAFTERADDFRIEND_SERVER] start");
				// Mirror of the pull case. It yields to a pending pull query and calls
				// queryFriend_ directly, so no loading indicator appears.
				if (hasMessages(QUERY_FRIENDS_SERVER)) {// the same one;
					LogUtils.debug(TAG, "[QUERY_FRIENDSAFTERADDFRIEND_SERVER] has the same one");
					break ;
				}
				if (hasMessages(QUERY_FRIENDSAFTERADDFRIEND_SERVER)) {
					removeMessages(QUERY_FRIENDSAFTERADDFRIEND_SERVER);
				}
				queryFriend_();
				LogUtils.debug(TAG, "[QUERY_FRIENDSAFTERADDFRIEND_SERVER] end");
				break;
			}
		}
	};

	private void queryFriend() {
		LoadingProgress.showLoading(getParent().getParent(), null);
		queryFriend_();
	}
	
	/**
	 * The reply arrives later through mHandler. If the request throws synchronously, no reply will
	 * come, so the spinner and loading indicator are stopped here.
	 */
	private void queryFriend_() {
		try {
			 RequestImpl_IM.getFriendList(this, mHandler,
					 DomicallPreference.getNum(this),
					 DomicallPreference.getPasswd(this));
		 } catch (Exception e) {
			 e.printStackTrace();
			 mSearchLocationRefreshLayout.setRefreshing(false);
			 LoadingProgress.dismissLoading();
		 }
	}

	/**
	 * Update and sync actions reload the list. An invite reloads the unread count. An add success
	 * reloads the count and re-queries the server after 100 ms, replacing any pending after-add
	 * query.
	 */
	private BroadcastReceiver notifyFriends = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug(TAG, "[onReceive] action " + intent.getAction());
			if (intent.getAction().equals("com.elrara.call.updatefriend")
					|| intent.getAction().equals("com.elrara.call.syncfriend")) {
				loadFriend();
			} else if (intent.getAction().equals(
					FriendListActivity.INVITE_ADDFRIEND_ACTION)) {
				loadUnReadFriend();
			} else if (intent.getAction().equals(
					FriendListActivity.INVITE_ADDFRIEND_SUCCESS)) {
				loadUnReadFriend();
				mFriendHandler.removeMessages(QUERY_FRIENDSAFTERADDFRIEND_SERVER);
				mFriendHandler.sendEmptyMessageDelayed(QUERY_FRIENDSAFTERADDFRIEND_SERVER, 100);
			}

		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("down", "down");
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			// On cancel, clears the letter bar's background and selection (-1). Every event is
			// still passed on to the superclass.
			if (friendletterListView != null) {
				friendletterListView.setShowBkg(false);
				friendletterListView.setChoose(-1);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Turns on FriendNotify's add-friend cancel flag while the screen is in the foreground.
		// onStop turns it off with disAbleCancelNotify.
		FriendNotify.getInstance().setCancelNotifyAddFriend(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FriendNotify.getInstance().disAbleCancelNotify();
	}

	@Override
	protected void onDestroy() {
		// Receivers are unregistered first so no new loads get posted. Both handlers are then
		// cleared so no pending message touches destroyed views, and the thread is quit. The
		// search cursor is closed last.
		super.onDestroy();
		unregisterReceiver(notifyFriends);
		unregisterReceiver(mLoactionBroadCast);
		mFriendSyncHandler.removeCallbacksAndMessages(null);
		mFriendHandler.removeCallbacksAndMessages(null);
		mHandlerThread.quit();
		if (mFriendSearchAdapter != null) {
			AndroidUtils.closeCursor(mFriendSearchAdapter.getCursor());

		}

	}

	/**
	 * Despite its name, this is a Runnable posted to mFriendHandler on the main thread, so it may
	 * hide the centre letter view.
	 */
	private class OverlayThread implements Runnable {

		public void run() {
			LogUtils.debug(TAG, "[OverlayThread] start");
			text.setVisibility(View.INVISIBLE);
			LogUtils.debug(TAG, "[OverlayThread] end");
		}

	}

	/**
	 * Letters with no friend are ignored. For example, with B→2 in the index, touching "b" selects
	 * position 2 and shows "B" in the centre view.
	 */
	public void onTouchingLetterChanged(final String s) {
		if (friendIndxer != null) {
			if (friendIndxer.get(s) != null) {
				visible = true;
				int position = friendIndxer.get(s);
				friendsListView.setSelection(position);
				text.setVisibility(View.VISIBLE);
				text.setText(s.toUpperCase());
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		LogUtils.debug(TAG, "[onScroll]" + visible);
		if (visible) {
			// Each scroll callback pushes the hide back to 1 second after the latest scroll.
			mFriendHandler.removeCallbacks(overlayThread);
			mFriendHandler.postDelayed(overlayThread, 1000);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtils.debug(TAG, "[onScrollStateChanged]");
		visible = true;
		// When scrolling stops, the centre letter is hidden at once instead of waiting for
		// OverlayThread.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			text.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Non-empty text swaps the main list and letter bar for the search list and runs the
		// adapter's filter with the provider's query. Empty text restores the main list and letter
		// bar.
		if (!s.toString().isEmpty()) {
			String nameTemp = s.toString();
			searchfriendListView.setVisibility(View.VISIBLE);
			mSearchLocationRefreshLayout.setVisibility(View.INVISIBLE);
			friendletterListView.setVisibility(View.GONE);
			mFriendSearchAdapter.changeString(nameTemp);
			mFriendSearchAdapter.getFilter().filter(nameTemp);
		} else {
			mSearchLocationRefreshLayout.setVisibility(View.VISIBLE);
			searchfriendListView.setVisibility(View.INVISIBLE);
			friendletterListView.setVisibility(View.VISIBLE);
		}
	}
}
