package com.elrara.call.main.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.Const_Push_IM;
import com.elrara.call.comm.PushConst;
import com.elrara.call.comm.notify.FriendNotify;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.TabBaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.FriendLogic;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.NewDbHelper_IM;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.db.SettingDBImpl;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.CallActivity_Free;
import com.elrara.call.login.logic.UploadLogic;
import com.elrara.call.login.ui.AdverCacheManager;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.main.adapter.MainAdapter;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.main.logic.ShopClassCacheManager;
import com.elrara.call.member.logic.OutLinkCacheManager;
import com.elrara.call.member.ui.MemberActivity;
import com.elrara.call.more.ui.MoreActivity;
import com.elrara.call.patch.contact.ui.ContactMainActivity;
import com.elrara.call.patch.contact.ui.FriendListActivity;
import com.elrara.call.patch.dial.ui.RecordLogsActivity;
import com.elrara.call.patch.search.ui.SearchMainActivity;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.AddFriendSuccInfoModel;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.InviteCallInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.model.PullDataInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.server.task.Constants_Udp;
import com.elrara.call.ui.NotifyReceiver;
import com.elrara.call.ui.R;
import com.elrara.call.ui.Service_Udp;
import com.elrara.server.impl.RequestImpl_Udp;
import com.elrara.sip.Account;

import java.util.HashSet;
import java.util.Set;

/**
 * The main screen after login: the tab screens above a bottom bar of five slots (MainAdapter,
 * titles from R.array.bottomTitle). On start it fetches the settings, the adverts and the shop
 * classes, caches them and tells the tab screens by broadcast; with the extra isLogin (a stored
 * login from WelcomeActivity) it logs in again first.
 */
public class MainActivity extends TabBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "MainActivity";

	/** Sent when new adverts are in BootApp.lists and AdverCacheManager. */
	public static final String ADVERT_UPDATE_ACTION = "com.elrara.call.advert.update";

	/** Sent when a settings reply has been stored in SettingPreference. */
	public static final String SETTING_UPDATE_ACTION = "com.elrara.call.setting.update";

	/** Sent with the shop classes as the extra of the same name. */
	public static final String SHOP_CLASS_UPDATE_ACTION = "com.elrara.call.shopclass.update";

	/** True while a login is in use; the logout clears it. */
	public static boolean isLogin = false;

	/** Bottom-bar slots, in the order of R.array.bottomTitle. Slot 2 is the dial (MainAdapter). */
	public static final int TAB_FRIEND = 0;
	public static final int TAB_SEARCH = 1;
	public static final int TAB_DIAL = 2;
	public static final int TAB_MEMBER = 3;
	public static final int TAB_MORE = 4;

	private static final Integer[] IMAGES = { R.drawable.menu_icon_02_move,
			R.drawable.menu_icon_01_move, R.drawable.menu_icon_02_move1,
			R.drawable.menu_icon_05_move, R.drawable.menu_icon_04_move };

	private static final String UNREAD_CHANGED_ACTION = "com.android.launcher.action.UNREAD_CHANGED";

	private TabHost mTabHost;

	private MainAdapter mMainAdapter;

	/** Slots that have a screen. */
	private Set<Integer> tabs = new HashSet<Integer>();

	private int currentSlot = -1;

	/** Logging in again with the stored account (WelcomeActivity's extra isLogin). */
	private boolean isAutoLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		isLogin = true;
		// the main screen keeps the UDP link itself while it lives (TabBaseActivity_UDP)
		stopService(new Intent(this, Service_Udp.class));
		mTabHost = getTabHost();
		addTabs();

		GridView mGridView = (GridView) findViewById(R.id.gv_bottommainPage);
		mMainAdapter = new MainAdapter(this, IMAGES,
				getResources().getDisplayMetrics().widthPixels / IMAGES.length);
		mGridView.setAdapter(mMainAdapter);
		mGridView.setOnItemClickListener(this);

		registerReceiver(mUnreadReceiver, new IntentFilter(UNREAD_CHANGED_ACTION));
		choose(startSlot());
		showMsgs();
		// the SIP engine follows the app's screens (stopOrstartSip), so calls can come in
		MainLogic.getInstance().setHandler(mSipHandler);
		DialLogic.getInstance().setSipHandler(mSipHandler);

		isAutoLogin = getIntent().getBooleanExtra("isLogin", false);
		RequestImpl.settingRequest(this, mHandler);
		RequestImpl.advertiseList(this, mHandler);
		RequestImpl_IM.getShopClassList(this, mHandler);
		RequestImpl.outLinkListInfo(this, mHandler);
		// the news: now, and again at each push
		RequestImpl.newsList(this, mHandler, DomicallPreference.getNum(this));
		registerReceiver(mPushReceiver, new IntentFilter(PushConst.PUSH_EXTRA_MESSAGE));
	}

	/**
	 * Each tab screen joins here, one line under its slot; a slot without a screen stays in the
	 * bar and shows nothing.
	 */
	private void addTabs() {
		// TAB_DIAL: call records and the dial pad (patch.dial.ui.RecordLogsActivity); added first,
		// as the first tab is made at once: the friends tab takes mContactService when it is made,
		// and the binding connects only after onCreate
		addTab(TAB_DIAL, new Intent(this, RecordLogsActivity.class));
		// TAB_FRIEND: contacts and friends (patch.contact.ui.ContactMainActivity)
		addTab(TAB_FRIEND, new Intent(this, ContactMainActivity.class));
		// TAB_SEARCH: discover - nearby people, the square and the shops (patch.search.ui
		// .SearchMainActivity); its screens reach this one as getParent().getParent() for the
		// comment bar and the big picture
		addTab(TAB_SEARCH, new Intent(this, SearchMainActivity.class));
		// TAB_MEMBER: member centre (member.ui.MemberActivity)
		addTab(TAB_MEMBER, new Intent(this, MemberActivity.class));
		// TAB_MORE: more (more.ui.MoreActivity)
		addTab(TAB_MORE, new Intent(this, MoreActivity.class));
	}

	protected void addTab(int slot, Intent intent) {
		mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(slot))
				.setIndicator(String.valueOf(slot)).setContent(intent));
		tabs.add(slot);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		choose(startSlot());
		showMsgs();
	}

	/**
	 * The records and dial pad come first (a message notice, extera_from_msg, and a number to
	 * call, mobile and name, lead there too); without them the first tab there is.
	 */
	private int startSlot() {
		if (tabs.isEmpty() || tabs.contains(TAB_DIAL)) {
			return TAB_DIAL;
		}
		int first = TAB_MORE;
		for (int slot : tabs) {
			first = Math.min(first, slot);
		}
		return first;
	}

	/** A message notice (extera_from_msg) shows the records slot's messages, as their tab does. */
	private void showMsgs() {
		if (getIntent().getBooleanExtra(NotifyReceiver.EXTERA_FROM_MSG, false)) {
			getLocalActivityManager().getActivity(String.valueOf(TAB_DIAL))
					.findViewById(com.elrara.call.patch.R.id.dial_msg_choose).performClick();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the dial slot while it shows flips the dial pad, as the dial's back key does.
		if (position == currentSlot && position == TAB_DIAL) {
			updateKeyBoardIcon();
			return;
		}
		choose(position);
	}

	private void choose(int slot) {
		currentSlot = slot;
		if (tabs.contains(slot)) {
			mTabHost.setCurrentTabByTag(String.valueOf(slot));
		}
		mMainAdapter.setFocus(slot);
		mMainAdapter.setDial(slot, slot == TAB_DIAL);
	}

	/**
	 * The dial pad was shown or hidden by the dial itself: the dial slot's icon follows.
	 */
	public void updateKeyBoardIcon() {
		MainAdapter.isKeyBoardShow = !MainAdapter.isKeyBoardShow;
		mMainAdapter.setDial(currentSlot, currentSlot == TAB_DIAL);
	}

	/**
	 * The records screen hides the dial pad while its messages show and brings it back with the
	 * dial (the dial's activity is passed along).
	 */
	public void showOrHideKeyBoard(Activity dial, boolean isShow) {
		LogUtils.debug(TAG, "[showOrHideKeyBoard] " + isShow + " " + dial);
		MainAdapter.isKeyBoardShow = isShow;
		mMainAdapter.setDial(currentSlot, currentSlot == TAB_DIAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mMainAdapter.setMsgCount(MsgDBImpl.getInstance(getApplicationContext())
					.getUnreadCount());
		} catch (Exception e) {
			LogUtils.error(TAG, "[onResume] unread count", e);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUnreadReceiver);
		unregisterReceiver(mPushReceiver);
		super.onDestroy();
		// the engine stops with the screen that it follows
		mSipHandler.removeCallbacksAndMessages(null);
		MainLogic.getInstance().setHandler(null);
		DialLogic.getInstance().setSipHandler(null);
		DialLogic.getInstance().sipStop();
		// still logged in: Service_Udp keeps the notices coming in the background
		if (isLogin) {
			startService(new Intent(this, Service_Udp.class).putExtra(
					NotifyReceiver.EXTERA_RES_ID, R.drawable.login_logo_new1));
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof SettingInfoModel) {
			if (baseInfoModel.isSuccess()) {
				sendBroadcast(new Intent(SETTING_UPDATE_ACTION));
				try {
					// Offers a newer version; with a stored login it then logs in again.
					UploadLogic.getInstance().setUpdateClient(null);
					UploadLogic.getInstance().upload(mHandler, this,
							(SettingInfoModel) baseInfoModel, isAutoLogin, false);
				} catch (Exception e) {
					LogUtils.error(TAG, "[handleMessage] version check", e);
					autoLogin();
				}
			} else {
				autoLogin();
			}
		} else if (baseInfoModel instanceof LoginInfoModel) {
			if (baseInfoModel.isSuccess()) {
				Account.getInstance().setPaswd(this, DomicallPreference.getPasswd(this));
				Account.getInstance().setNum(this, DomicallPreference.getNum(this));
				SettingPreference.setNickName(this, ((LoginInfoModel) baseInfoModel).getNickName());
				DomicallPreference.setImage(this, ((LoginInfoModel) baseInfoModel).getImage());
				// the more tab shows the account's nickname and picture anew
				sendBroadcast(new Intent(MoreActivity.LOGIN_SUCC));
			} else {
				// The stored login is refused: back to the login screen.
				String[] codes = baseInfoModel.getErrorCodes();
				Toast.makeText(this, (codes != null && codes.length > 0 ? codes[0] + "," : "") + "用户登录失败！",
						Toast.LENGTH_LONG).show();
				isLogin = false;
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		} else if (baseInfoModel instanceof AdvertiseInfoModel) {
			if (baseInfoModel.isSuccess()) {
				new AdverCacheManager(this).saveFile(baseInfoModel);
				BootApp.lists = baseInfoModel.getLists();
				sendBroadcast(new Intent(ADVERT_UPDATE_ACTION));
			}
		} else if (baseInfoModel instanceof PullDataInfoModel) {
			if (baseInfoModel.isSuccess()) {
				storePull((PullDataInfoModel) baseInfoModel);
			}
		} else if (baseInfoModel instanceof OutLinkListInfoModel) {
			if (baseInfoModel.isSuccess()) {
				// the more tab lists the out-links
				new OutLinkCacheManager(this).saveFile(baseInfoModel);
				sendBroadcast(new Intent(MoreActivity.OUT_LINK_SUCC).putExtra("outlink", baseInfoModel));
			}
		} else if (baseInfoModel instanceof ShopClassInfoModel) {
			if (baseInfoModel.isSuccess()) {
				new ShopClassCacheManager(this).saveFile(baseInfoModel);
				Intent intent = new Intent(SHOP_CLASS_UPDATE_ACTION);
				intent.putExtra(SHOP_CLASS_UPDATE_ACTION, baseInfoModel);
				sendBroadcast(intent);
			}
		} else if (baseInfoModel instanceof NewInfoModel) {
			if (baseInfoModel.isSuccess()) {
				storeNews((NewInfoModel) baseInfoModel);
			}
		}
	}

	private void autoLogin() {
		if (isAutoLogin) {
			RequestImpl.login(this, mHandler, DomicallPreference.getNum(this),
					DomicallPreference.getPasswd(this));
		}
	}

	/**
	 * Subscribed to the notify server: the friend list and what came while offline (friend
	 * requests, messages), as Service_Udp fetches them.
	 */
	@Override
	protected void subScribe(boolean isSuccess) {
		if (isSuccess) {
			RequestImpl_IM.getFriendList(this, mHandler, DomicallPreference.getNum(this),
					DomicallPreference.getPasswd(this));
			pull();
		}
	}

	private void pull() {
		RequestImpl_IM.getPullData(this, mHandler, DomicallPreference.getNum(this),
				DomicallPreference.getPasswd(this), SettingPreference.getTimeStamp_addfriend(this),
				SettingPreference.getTimeStamp_msg(this));
	}

	/**
	 * The notices of the UDP link while the main screen lives. A friend request, an accepted
	 * request and a message are stored, acknowledged and shown, as Service_Udp does when the main
	 * screen is gone; the others go to the screens whose code reacts to them.
	 */
	@Override
	public void handlerMessage_udp(BaseInfoModel mBaseInfoModel) {
		super.handlerMessage_udp(mBaseInfoModel);
		try {
			LogUtils.debug(TAG, "[handlerMessage_udp] " + mBaseInfoModel.getPackettype());
			switch ((int) mBaseInfoModel.getPackettype()) {
			case Constants_Udp.NOTIFY_ADD_FRIEND_UDP_ID: // 好友请求
				((AddFriendInfoModel) mBaseInfoModel).setInvite(0);
				SearchFriendDBImpl.getInstance(this).addFreind((AddFriendInfoModel) mBaseInfoModel);
				ack(mBaseInfoModel);
				FriendLogic.getInstance().notifyAddFriend(((AddFriendInfoModel) mBaseInfoModel).getAccount());
				sendBroadcast(new Intent(FriendListActivity.INVITE_ADDFRIEND_ACTION));
				FriendNotify.getInstance().showNotifyNotification(this, mBaseInfoModel);
				break;
			case Constants_Udp.NOTIFY_ADD_FRIEND_SUCCESS_UDP_ID: // 好友请求已接受
				SearchFriendDBImpl.getInstance(this).updateInvite(
						((AddFriendSuccInfoModel) mBaseInfoModel).getRelationId(), 3);
				ack(mBaseInfoModel);
				MessageLogic.getInstance().handleMessageInter(mBaseInfoModel);
				// falls through: the friend list brings the new friend
			case Constants_Udp.NOTIFY_FREIEND_ONLINE_UDP_ID: // 好友上线、下线: 列表带上线时间
			case Constants_Udp.NOTIFY_FREIEND_OFFLINE_UDP_ID:
				RequestImpl_IM.getFriendList(this, mHandler, DomicallPreference.getNum(this),
						DomicallPreference.getPasswd(this));
				break;
			case Constants_Udp.NOTIFY_RECEIVE_MSG_UDP_ID: // 收到消息
				if (receiveMsg((MsgInfoModel) mBaseInfoModel)) {
					ack(mBaseInfoModel);
					FriendNotify.getInstance().showNotifyNotification(this, mBaseInfoModel);
				}
				break;
			case Constants_Udp.NOTIFY_INVITE_CALL_ID: { // 好友邀请免费通话
				InviteCallInfoModel mInvite = (InviteCallInfoModel) mBaseInfoModel;
				DialLogic.getInstance().dial_free(this, mInvite.getNick(), mInvite.getAccount(),
						mInvite.getImage(), mInvite.getCallId(), true);
				break;
			}
			case Constants_Udp.NOTIFY_INVITE_CALLSTATUS_ID: // 对方应答
				sendBroadcast(new Intent(CallActivity_Free.NOTIFY_CALL_STATUS_ACTION).putExtra(
						CallActivity_Free.EXTERA_CALL_STATUS_INFO, mBaseInfoModel));
				break;
			case Constants_Udp.NOTIFY_CANCEL_ID: // 对方取消
				sendBroadcast(new Intent(CallActivity_Free.NOTIFY_CALL_CANCEL_ACTION).putExtra(
						CallActivity_Free.EXTERA_CALL_STATUS_INFO, mBaseInfoModel));
				break;
			case Constants_Udp.NOTIFY_CLIENT_LOGOUT: // 账号在别处登录
			case Constants_Udp.LOGOUT:
				Toast.makeText(this, "您的账号已在别处登录，请重新登录！", Toast.LENGTH_LONG).show();
				AndroidUtils.cancelNotification(this);
				DomicallPreference.setPasswd(this, "");
				isLogin = false;
				sendBroadcast(new Intent("com.elrara.call.push.unregister"));
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
			case Constants_Udp.NOTIFY_MSG_PULL: // 有消息待拉取
				pull();
				break;
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "[handlerMessage_udp]", e);
		}
	}

	private void ack(BaseInfoModel mBaseInfoModel) throws Exception {
		RequestImpl_Udp.sendAck(mServer, "", mBaseInfoModel.getPackettype(),
				mBaseInfoModel.getPacketId());
	}

	/**
	 * Stores a message from a friend as unread, received; false for one that the logged-in
	 * number sent itself. Its time is where the next pull starts.
	 */
	private boolean receiveMsg(MsgInfoModel msg) {
		if (TextUtils.isEmpty(msg.getAccount())
				|| msg.getAccount().equals(DomicallPreference.getNum(this))) {
			return false;
		}
		msg.setRead(1);
		msg.setCome(0);
		MsgDBImpl.getInstance(getApplicationContext()).insertMsg(msg);
		if (!TextUtils.isEmpty(msg.getTimestamp())) {
			SettingPreference.setTimeStamp_msg(this, Long.parseLong(msg.getTimestamp()));
		}
		mMainAdapter.setMsgCount(MsgDBImpl.getInstance(getApplicationContext()).getUnreadCount());
		MessageLogic.getInstance().handleMessageInter(msg);
		return true;
	}

	/** What came while offline: stored, then the newest message and request shown. */
	private void storePull(PullDataInfoModel pull) {
		MsgInfoModel last = null;
		for (MsgInfoModel msg : pull.getListMsgs()) {
			if (receiveMsg(msg)) {
				last = msg;
			}
		}
		AddFriendInfoModel add = null;
		long time = SettingPreference.getTimeStamp_addfriend(this);
		for (AddFriendInfoModel each : pull.getListAddFriends().values()) {
			add = each;
			time = Math.max(time, Long.parseLong(each.getTimestamp()));
		}
		if (add != null) {
			SearchFriendDBImpl.getInstance(this).addPullMsgData(pull.getListAddFriends());
			SettingDBImpl.getInstance(this).setTimeStamp_addfriend(this, time);
			FriendLogic.getInstance().notifyAddFriend("");
			sendBroadcast(new Intent(FriendListActivity.INVITE_ADDFRIEND_ACTION));
			FriendNotify.getInstance().showNotifyNotification(this, add);
		}
		if (last != null) {
			FriendNotify.getInstance().showNotifyNotification(this, last);
		}
		MessageLogic.getInstance().handleMessageInter(pull);
	}

	/**
	 * MainLogic's stopOrstartSip (message 0, obj isStop) and DialLogic's delayed stop (message 1):
	 * the SIP engine is registered with the logged-in account while the app shows.
	 */
	private Handler mSipHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtils.debug(TAG, "[mSipHandler] " + msg.what + " " + msg.obj);
			if (msg.what == 1) {
				DialLogic.getInstance().sipStop();
			} else if ((Boolean) msg.obj) {
				DialLogic.getInstance().sipStop_(MainActivity.this);
			} else if (DialLogic.getInstance().bindService(MainActivity.this)) {
				DialLogic.getInstance().sipStart(MainActivity.this);
			}
		}
	};

	/** Service_Udp's unread count after each stored message. */
	private BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mMainAdapter.setMsgCount(intent.getIntExtra("unread_number", 0));
		}
	};

	/**
	 * News not held yet are stored unread (资讯, the channel of this list); the messages list's news
	 * row shows the newest with the unread count, and an open news screen reloads.
	 */
	private void storeNews(NewInfoModel news) {
		NewDbHelper_IM mNewDbHelper = NewDbHelper_IM.getInstance(this);
		boolean added = false;
		for (NewInfoModel.NewList each : news.<NewInfoModel.NewList> getLists()) {
			added |= mNewDbHelper.addNewList(Const_Push_IM.zixun, each);
		}
		if (added) {
			MsgDBImpl.getInstance(getApplicationContext()).setNewList(
					mNewDbHelper.getNewLists(Const_Push_IM.all).get(0), mNewDbHelper.getUnreadCount());
			MessageLogic.getInstance().handleMessageInter(news);
			sendBroadcast(new Intent(Const_Push_IM.UNREAD_NEWS_ACTION));
		}
		mNewDbHelper.close();
	}

	/** PushReceiver_'s push (a custom message or a notification): the news are fetched anew. */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			RequestImpl.newsList(MainActivity.this, mHandler, DomicallPreference.getNum(MainActivity.this));
		}
	};
}
