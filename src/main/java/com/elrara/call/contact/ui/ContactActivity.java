/*
 * Shows the device's contacts in an indexed list, with a pinned service-line entry (id -1000)
 * always at the top, and switches to a cursor-backed search list while the search box holds text.
 * Contacts are read on a private "contact" HandlerThread by ContactHandler and handed to the
 * main-thread mContactHandler, which swaps the adapter list and the letter-to-position map used by
 * the side letter bar. A sync broadcast, a cache-manager notify or a typed character all lead back
 * to loadLocalContact or afterTextChanged. The background thread, receiver and cache listener are
 * set up in onCreate and released in onDestroy.
 */
package com.elrara.call.contact.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.manager.BaseCacheManager;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.adapter.AdvertAdapter;
import com.elrara.call.contact.adapter.CursorSearhAdapter;
import com.elrara.call.contact.adapter.PersonSearhAdapter;
import com.elrara.call.contact.logic.ContactCacheManager;
import com.elrara.call.contact.logic.ContactLogic;
import com.elrara.call.contact.widget.MListView;
import com.elrara.call.contact.widget.MyLetterListView;
import com.elrara.call.db.model.Contact;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactActivity extends BaseActivity implements
		AbsListView.OnScrollListener, MyLetterListView.OnTouchingLetterChangedListener, View.OnClickListener,
		TextWatcher, BaseCacheManager.CacheManagerListener  {
	private static final String TAG = "ContactActivity";
	private TextView addContact;
	private String type = "";
	private List<MImageView> listViews = null;

	private String[] sections;// 存放存在的汉语拼音首字母
	private TextView text;// 放大的字母
	private MListView contactsListView;
	/**
	 * Letter to list position, filled by ContactHandler and replaced only on the main thread;
	 * onTouchingLetterChanged reads it to jump the list.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private List<Contact> listPersons;
	private MyLetterListView letterListView;// 自定义右侧滑动条
	private TextView textViewletter;

	private ListView searchContactListView;// 搜索联系人列表

	private ImageView new_builder;
	
	
	/**
	 * 搜索输入框
	 */
	private EditText searchContactEditText;
	private LinearLayout linearLayout_focus;
	/** 主线程handler **/

	private Handler mHandler;
	private OverlayThread overlayThread;
	private AdvertAdapter mAverAdvertAdapter;
	private String mobile;
	private Handler handler;
	private HandlerThread handlerThread_;
	private Contact mContact;
	private String groupid;
	/**
	 *  加载
	 */
	public static final int LOAD_CONTACTS = 1;
	
	public static final int NOTIFY_CONTACTS = 2;
	private ContactCacheManager contactCacheManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showall_native);
		// The service entry keeps one instance for the whole screen; it is prepended to every
		// loaded list, and setKefuName renames it in place.
		mContact = new Contact();
		// Name rule: the stored service name if non-empty, else the app name followed by "客服";
		// setKefuName repeats the same rule.
		if(TextUtils.isEmpty(SettingPreference.getKefuName(ContactActivity.this))){
			mContact.setName(getResources().getString(R.string.app_name)+ "客服");
		}else{
			mContact.setName(SettingPreference.getKefuName(ContactActivity.this));
		}
		
		mContact.setId(-1000);
		mContact.setPhone(SettingPreference.getKefu(ContactActivity.this));
		/**
		 * init view
		 */
		initView();
		initLetterBar();
		/**
		 * set listener
		 */
		setListener();

		alphaIndexer = new HashMap<String, Integer>();
		Intent mIntent = getIntent();
		if (mIntent != null) {
			type = mIntent.getStringExtra("type");
			groupid = mIntent.getStringExtra("groupid");
			mobile = mIntent.getStringExtra("mobile");
			Log.d(TAG, "groupid: " + groupid + " type :" + type + ": mobile" + mobile);
			if (!TextUtils.isEmpty(type)) {
				new_builder.setVisibility(View.GONE);
			}
			boolean isShow = mIntent.getBooleanExtra("isShowTitle", true);
			if(!isShow){
				findViewById(R.id.top).setVisibility(View.GONE);
			}
		}
		
		personLocalAdapter = new PersonSearhAdapter(this, "local");
		contactsListView.setAdapter(personLocalAdapter);
		/**
		 * 搜索适配器
		 */
		personSearchadapter = new CursorSearhAdapter(this, null, "search");
		searchContactListView.setAdapter(personSearchadapter);
		new_builder.setVisibility(View.GONE);
		contactCacheManager = ContactCacheManager.getInstance();
		contactCacheManager.registerCacheManagerListener(this);
		// The listener is registered before init, so a notify raised during init already reaches
		// onCacheNotify.
		contactCacheManager.init(this);
		isGetAdvert = false;
		IntentFilter mIntentFilter= new IntentFilter("com.elrara.call.contact.sync.action");
		mIntentFilter.addAction(MainActivity.ADVERT_UPDATE_ACTION);
		mIntentFilter.addAction(MainActivity.SETTING_UPDATE_ACTION);
		registerReceiver(notifyContacts, mIntentFilter);
		handlerThread_ = new HandlerThread("contact");
		handlerThread_.start();
		// handler must exist before loadLocalContact below, which posts to it.
		handler = new ContactHandler(handlerThread_.getLooper(),
				new WeakReference<ContactActivity>(ContactActivity.this));
		/** 加载联系人 **/
		loadLocalContact();
	}
	
	private BroadcastReceiver notifyContacts = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sync action reloads contacts and re-applies the current search text, so an open
			// search keeps showing the search list.
			if(intent.getAction().equals("com.elrara.call.contact.sync.action")){
				/**
				 * sync contact 
				 */
				loadLocalContact();
				/**
				 * restore search contact status
				 * 本地和搜索ListView的切换处理方法
				 */
				afterTextChanged(searchContactEditText.getEditableText());
			}else if(!intent.getAction().equals(MainActivity.ADVERT_UPDATE_ACTION)
					&& intent.getAction().equals(MainActivity.SETTING_UPDATE_ACTION)){
				setKefuName();
			}
		}
	};
	
	
	private boolean isGetAdvert = false;
	private boolean isGeting = false;
	@Override
	protected void onResume() {
		super.onResume();
		// Marks an advert fetch as in progress only when none has succeeded and none is pending;
		// handleMessage clears the flag.
		if(!isGetAdvert){
			if(!isGeting){
				isGeting = true;
				
			}
		}
		
	}
	
	public void setKefuName(){
		if(mContact != null){
			if(TextUtils.isEmpty(SettingPreference.getKefuName(ContactActivity.this))){
				mContact.setName(getResources().getString(R.string.app_name)+ "客服");
			}else{
				mContact.setName(SettingPreference.getKefuName(ContactActivity.this));
			}
		}
		if(personLocalAdapter != null){
			// Redraws the list so the renamed service entry, which the adapter shows from the same
			// object, picks up the new name.
			personLocalAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Pulls focus onto the layout, so focus does not start on the search box.
		if (null != linearLayout_focus) {
			linearLayout_focus.setFocusable(true);
			linearLayout_focus.setFocusableInTouchMode(true);
			linearLayout_focus.requestFocus();
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// Only advert replies change the flags; isGeting is cleared whether or not the fetch
		// succeeded, so a later onResume may retry.
		if (baseInfoModel instanceof AdvertiseInfoModel) {
			if (baseInfoModel != null && baseInfoModel.isSuccess()) {
				isGetAdvert = true;
			}else{
				isGetAdvert = false;
			}
			isGeting = false;
		}
	}

	
	
	/**
	 * Runs on the "contact" HandlerThread; it does the slow contact query off the main thread and
	 * passes results to mContactHandler.
	 */
	class ContactHandler extends Handler {

		private WeakReference<ContactActivity> contactReference;

		public ContactHandler(Looper mLooper,
				WeakReference<ContactActivity> contactReference) {
			super(mLooper);
			this.contactReference = contactReference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_CONTACTS:
				long startTime = System.currentTimeMillis();
				List<Contact> listsTemp = ContactLogic.getInstance().getAllLocalContacts(ContactActivity.this);
				LogUtils.debug(TAG, "[LOAD_CONTACTS] use time 1 " + (System.currentTimeMillis() - startTime));
				if(listsTemp == null)  listsTemp = new ArrayList<Contact>();
				if(listsTemp.size() > 0){
					// The section marker "#" moves from the first contact to the service entry, so
					// the "#" header sits on row 0; every branch gives the service entry "#".
					if(!TextUtils.isEmpty(listsTemp.get(0).letter) && listsTemp.get(0).letter.equals("#")){
						listsTemp.get(0).letter = "";
						mContact.letter = "#";
					}else{
						mContact.letter = "#";
					}
				}else{
					mContact.letter = "#";
				}
				listsTemp.add(0, mContact);
				// Dropping any pending hand-off first means only the newest list reaches the
				// adapter.
				mContactHandler.removeMessages(LOAD_CONTACTS);
				mContactHandler.sendMessageDelayed(mContactHandler.obtainMessage(LOAD_CONTACTS, listsTemp),100);
				LogUtils.debug(TAG, "[LOAD_CONTACTS] use time 2 " + (System.currentTimeMillis() - startTime));
				final HashMap<String, Integer> indexer = new HashMap<String, Integer>();
				if (listsTemp != null) {
					// Each row with a non-empty letter records its position; if a letter appears
					// on several rows, the last one wins. Example: [service "#", "A", "", "B"]
					// gives {"#":0, "A":1, "B":3}.
					for (int i = 0; i < listsTemp.size(); i++) {
						String text = listsTemp.get(i).letter;
						if (!TextUtils.isEmpty(text))
							indexer.put(listsTemp.get(i).letter, i);
					}

				}
				// The map swap is posted to the main thread with the same 100 ms delay as the
				// list, so letter jumps and list contents change together.
				mContactHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						alphaIndexer = indexer;
					}
				}, 100);
				break;
			case NOTIFY_CONTACTS:
				break;
			}
		}
	}
	
	/**
	 * Created on the main thread, so its messages run there and may touch views and the adapter.
	 */
	private Handler mContactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CONTACTS:
				List<Contact> lists = personLocalAdapter.getLists();
				personLocalAdapter.setLists((List<Contact>)msg.obj);
				personLocalAdapter.notifyDataSetChanged();
				// The old list is cleared only after the adapter already holds the new one.
				if(lists != null){
					lists.clear();
				}
				break;
			case NOTIFY_CONTACTS: 
				afterTextChanged(searchContactEditText.getEditableText());
				break;
			default: 
				break;
			}
		
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases in reverse of onCreate: cache listener, search cursor, receiver, advert images,
		// pending main-thread messages, then the background thread.
		contactCacheManager.unRegisterCacheManagerListener(this);
		contactCacheManager.deinit();
		AndroidUtils.closeCursor(mSearchCursor);
		unregisterReceiver(notifyContacts);
		/**
		 * clear adver image
		 */
		AdverLogic.getInstance().clearAdver(listViews);
		clearAllMsg();
		if(handlerThread_ != null && handlerThread_.isAlive()){
			// quit drops any load still queued on the background looper.
			handlerThread_.quit();
			handlerThread_ = null;
		}
	}
	
	
	
	

	public void clearAllMsg() {
		mContactHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void setListener() {

		contactsListView.setOnScrollListener(this);
		letterListView.setOnTouchingLetterChangedListener(this);// 字母条滑动事件
		new_builder.setOnClickListener(this);
		searchContactEditText.addTextChangedListener(this);
		addContact.setOnClickListener(this);
	}

	private void initView() {
		contactsListView = (MListView) findViewById(R.id.contacts_listview);
		searchContactListView = (ListView) findViewById(R.id.search_contact);

		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01); //右边的字母栏
		text = (TextView) findViewById(R.id.TextView_CenterChar);
		new_builder = (ImageView) findViewById(R.id.new_builder);
		overlayThread = new OverlayThread();

		searchContactEditText = (EditText) findViewById(R.id.localEditText);
		linearLayout_focus = (LinearLayout) findViewById(R.id.linearLayout_focus);
		mHandler = new Handler(getMainLooper());
		
		getWindowManager().getDefaultDisplay().getWidth();
		addContact = (TextView) findViewById(R.id.addcontact);
		addContact.setVisibility(View.VISIBLE);
	}

	private void initLetterBar() {
		
		textViewletter = new TextView(this);
		// Fixed height of 31 pixels.
		textViewletter.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 31));
		textViewletter.setPadding(12, 0, 0, 0);
		textViewletter.setTextColor(getResources().getColor(android.R.color.black));
		textViewletter.setGravity(Gravity.CENTER_VERTICAL);
		textViewletter.setBackgroundResource(R.drawable.contact_zm_bg);
		
	}

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("down", "down");
			break;
		// A cancelled gesture clears the letter bar's highlight and background; the event is still
		// passed on.
		case MotionEvent.ACTION_CANCEL:
			if(letterListView != null){
				letterListView.setShowBkg(false);
				letterListView.setChoose(-1);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs on mHandler to hide the enlarged centre letter once scrolling or letter touching stops.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			text.setVisibility(View.INVISIBLE);
		}

	}

	private void loadLocalContact() {
		LogUtils.debug(TAG, "[loadLocalContact]");
		if(textViewletter != null){
			textViewletter.setText("");
		}
		// Debounces loads: a new request within 200 ms replaces the pending one, so a burst of
		// sync broadcasts causes one query.
		handler.removeMessages(LOAD_CONTACTS);
		handler.sendEmptyMessageDelayed(LOAD_CONTACTS, 200);
		
	}

	private boolean visible;
	private PersonSearhAdapter personLocalAdapter;

	@Override
	public void onTouchingLetterChanged(String s) {

		// Letters with no contacts are ignored; the list jumps to the first row recorded for that
		// letter and the letter is shown enlarged.
		if (alphaIndexer!= null && alphaIndexer.get(s) != null) {
			visible = true;
			int position = alphaIndexer.get(s);
			contactsListView.setSelection(position);
			text.setText(s.toUpperCase());
			text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		visible = true;
		// Going idle hides the enlarged letter at once instead of waiting for the timer.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			text.setVisibility(View.INVISIBLE);
		}
		Log.d("showAllLocalActivity", "scrollState :" + scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (visible) {
			// Each scroll callback restarts a one-second timer, so the letter hides one second
			// after the last scroll event.
			mHandler.removeCallbacks(overlayThread);
			mHandler.postDelayed(overlayThread, 1000);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_builder:
			break;
		case R.id.addcontact:
			ContactLogic.getInstance().addContact(ContactActivity.this);
			break;
		}

	}

	private CursorSearhAdapter personSearchadapter;
	private Cursor mSearchCursor;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String stringName = s.toString();
		// Non-empty text queries a new cursor and shows only the search list; empty text restores
		// the local list and letter bar.
		if (!TextUtils.isEmpty(stringName)) {
			mSearchCursor = ContactLogic.getInstance().queryContactByValueCursor(ContactActivity.this,
					stringName);
			searchContactListView.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.GONE);
			contactsListView.setVisibility(View.GONE);
			if(personSearchadapter != null){
				personSearchadapter.changeCursor(mSearchCursor,stringName);
			}
		} else {
			
			searchContactListView.setVisibility(View.GONE);
			contactsListView.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode :" + requestCode + " resultCode :" + resultCode);
	}

	@Override
	public void onCacheNotify() {
		// Goes through mContactHandler so the search refresh runs on the main thread.
		mContactHandler.sendEmptyMessage(NOTIFY_CONTACTS);
	}
}
