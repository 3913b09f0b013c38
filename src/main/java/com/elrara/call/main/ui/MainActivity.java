package com.elrara.call.main.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.TabBaseActivity;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.login.logic.UploadLogic;
import com.elrara.call.login.ui.AdverCacheManager;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.main.adapter.MainAdapter;
import com.elrara.call.main.logic.ShopClassCacheManager;
import com.elrara.call.member.ui.MemberActivity;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.ui.R;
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
		mTabHost = getTabHost();
		addTabs();

		GridView mGridView = (GridView) findViewById(R.id.gv_bottommainPage);
		mMainAdapter = new MainAdapter(this, IMAGES,
				getResources().getDisplayMetrics().widthPixels / IMAGES.length);
		mGridView.setAdapter(mMainAdapter);
		mGridView.setOnItemClickListener(this);

		registerReceiver(mUnreadReceiver, new IntentFilter(UNREAD_CHANGED_ACTION));
		choose(startSlot());

		isAutoLogin = getIntent().getBooleanExtra("isLogin", false);
		RequestImpl.settingRequest(this, mHandler);
		RequestImpl.advertiseList(this, mHandler);
		RequestImpl_IM.getShopClassList(this, mHandler);
	}

	/**
	 * Each tab screen joins here, one line under its slot; a slot without a screen stays in the
	 * bar and shows nothing.
	 */
	private void addTabs() {
		// TAB_FRIEND: contacts and friends (patch.contact.ui.ContactMainActivity)
		// TAB_SEARCH: discover (search.ui.SearchActivity)
		// TAB_DIAL: call records and the dial pad (patch.dial.ui.RecordLogsActivity)
		// TAB_MEMBER: member centre (member.ui.MemberActivity)
		addTab(TAB_MEMBER, new Intent(this, MemberActivity.class));
		// TAB_MORE: more (more.ui.MoreActivity)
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
		super.onDestroy();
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
		} else if (baseInfoModel instanceof ShopClassInfoModel) {
			if (baseInfoModel.isSuccess()) {
				new ShopClassCacheManager(this).saveFile(baseInfoModel);
				Intent intent = new Intent(SHOP_CLASS_UPDATE_ACTION);
				intent.putExtra(SHOP_CLASS_UPDATE_ACTION, baseInfoModel);
				sendBroadcast(intent);
			}
		}
	}

	private void autoLogin() {
		if (isAutoLogin) {
			RequestImpl.login(this, mHandler, DomicallPreference.getNum(this),
					DomicallPreference.getPasswd(this));
		}
	}

	/** Service_Udp's unread count after each stored message. */
	private BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mMainAdapter.setMsgCount(intent.getIntExtra("unread_number", 0));
		}
	};
}
