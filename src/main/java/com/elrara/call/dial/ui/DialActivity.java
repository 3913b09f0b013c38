package com.elrara.call.dial.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.ui.BaseTabActivity_;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.adapter.CursorSearhAdapter;
import com.elrara.call.contact.adapter.MFilterQueryProvider;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.adapter.CallLogsCursorAdapter_;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.widget.CallLogItemView_;
import com.elrara.call.dial.widget.DialFriend;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.ui.R;

/**
 * The dial pad: the phone's call records while nothing is typed; as digits are typed, the
 * contacts whose number holds them or whose name's keys (T9 of the pinyin, full or initials)
 * start with them (CursorSearhAdapter over DialLogic's contact search); a number that matches
 * nobody gets the stranger panel (invite, add to contacts). A record or contact fills the number
 * in (setValue); the dial key calls it through DialLogic. A full number that is an account of
 * the app gets the app user's panel instead (free call, message, friend request). A long press
 * on a record deletes it.
 */
public class DialActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener, TextWatcher {
	private static final String TAG = "DialActivity";
	private static final int LOAD_CALLLOGS = 1;

	private static final int[] KEYS = { R.id.key_zero, R.id.key_one, R.id.key_two,
			R.id.key_three, R.id.key_four, R.id.key_five, R.id.key_six, R.id.key_seven,
			R.id.key_eight, R.id.key_nine, R.id.key_star, R.id.key_sharp };
	private static final String KEY_VALUES = "0123456789*#";

	private EditText mInput;
	private View mKeyLayout;
	private ListView mRecordList;
	private ListView mContactList;
	private CallLogsCursorAdapter_ mCallLogAdapter;
	private CursorSearhAdapter mContactAdapter;
	private DialStranger mDialStranger;
	private DialFriend mDialFriend;
	private boolean isKeyboardShow = true;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CALLLOGS:
				loadCallLogs();
				break;
			case CursorSearhAdapter.SHOW_SEARCH_RESULT:
				showSearchResult((Integer) msg.obj);
				break;
			}
		}
	};

	// 通话记录变化时重新加载
	private ContentObserver mCallLogObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			handler.removeMessages(LOAD_CALLLOGS);
			handler.sendEmptyMessage(LOAD_CALLLOGS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial);
		if (!getIntent().getBooleanExtra("isShowTitle", true)) {
			findViewById(R.id.title).setVisibility(View.GONE);
		}
		mInput = (EditText) findViewById(R.id.key_input_textedit);
		mInput.addTextChangedListener(this);
		mKeyLayout = findViewById(R.id.dial_key_layout);
		for (int key : KEYS) {
			findViewById(key).setOnClickListener(this);
		}
		View delete = findViewById(R.id.key_delete_imageview);
		delete.setOnClickListener(this);
		delete.setOnLongClickListener(this);
		findViewById(R.id.dial).setOnClickListener(this);

		mRecordList = (ListView) findViewById(R.id.dial_record_list);
		mCallLogAdapter = new CallLogsCursorAdapter_(this);
		mRecordList.setAdapter(mCallLogAdapter);
		mRecordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				((CallLogItemView_) view).showDeleteDialog();
				return true;
			}
		});

		mContactList = (ListView) findViewById(R.id.dial_contact_list);
		mContactAdapter = new CursorSearhAdapter(this, null, "dial");
		mContactAdapter.setFilterQueryProvider(new MFilterQueryProvider(this));
		mContactAdapter.setResultHandler(handler);
		mContactList.setAdapter(mContactAdapter);
		mDialStranger = new DialStranger(this, findViewById(R.id.dial_no_friend));
		mDialFriend = new DialFriend(this, findViewById(R.id.dial_friend));

		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
				mCallLogObserver);
		loadCallLogs();
		showRecords();
	}

	private void loadCallLogs() {
		mCallLogAdapter.changeCursor(DialLogic.getInstance().queryCallLogCursor(this));
	}

	/**
	 * 填入号码 (a record or a contact was chosen)
	 */
	public void setValue(String num) {
		mInput.setText(AndroidUtils.formatNum(num));
		mInput.setSelection(mInput.getText().length());
	}

	/**
	 * 显示或隐藏拨号键盘; the tab host is told (RecordLogsActivity keeps it across its tabs).
	 */
	public void showOrHide() {
		isKeyboardShow = !isKeyboardShow;
		mKeyLayout.setVisibility(isKeyboardShow ? View.VISIBLE : View.GONE);
		if (getParent() instanceof BaseTabActivity_) {
			((BaseTabActivity_) getParent()).keyboard(isKeyboardShow);
		}
	}

	private void showRecords() {
		mRecordList.setVisibility(View.VISIBLE);
		mContactList.setVisibility(View.GONE);
		mDialStranger.getView().setVisibility(View.GONE);
		mDialFriend.getView().setVisibility(View.GONE);
	}

	/**
	 * The contact search ended with count rows (CursorSearhAdapter); none shows the typed number
	 * as a stranger.
	 */
	private void showSearchResult(int count) {
		String input = mInput.getText().toString();
		LogUtils.debug(TAG, "[showSearchResult] " + input + " " + count);
		if (TextUtils.isEmpty(input)) {
			return;
		}
		mRecordList.setVisibility(View.GONE);
		mDialFriend.getView().setVisibility(View.GONE);
		if (count > 0) {
			mContactList.setVisibility(View.VISIBLE);
			mDialStranger.getView().setVisibility(View.GONE);
		} else {
			mContactList.setVisibility(View.GONE);
			mDialStranger.setValue(stranger(input));
			mDialStranger.getView().setVisibility(View.VISIBLE);
			// 完整的手机号: is it one of the app's users?
			if (AndroidUtils.isRealyNum(this, input)) {
				RequestImpl_IM.getUserInfo(this, mHandler, DomicallPreference.getNum(this),
						DomicallPreference.getPasswd(this), input);
			}
		}
	}

	private static Contact stranger(String num) {
		Contact mContact = new Contact();
		mContact.phone = num;
		return mContact;
	}

	/**
	 * The server knows the typed number: the app user's panel (free call, message, friend)
	 * replaces the stranger's, while the number is still the one typed.
	 */
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof FriendInfoModel && baseInfoModel.isSuccess()) {
			FriendInfoModel mFriend = (FriendInfoModel) baseInfoModel;
			if (mFriend.getAccount() != null
					&& mFriend.getAccount().equals(mInput.getText().toString())
					&& mDialStranger.getView().getVisibility() == View.VISIBLE) {
				mDialFriend.setValue(mFriend, stranger(mFriend.getAccount()));
				mDialStranger.getView().setVisibility(View.GONE);
				mDialFriend.getView().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String input = s.toString();
		if (TextUtils.isEmpty(input)) {
			showRecords();
		} else {
			mContactAdapter.changeString(input);
			mContactAdapter.getFilter().filter(input);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i] == id) {
				mInput.getText().insert(mInput.getSelectionStart() < 0 ? mInput.length()
						: mInput.getSelectionStart(), KEY_VALUES.substring(i, i + 1));
				return;
			}
		}
		if (id == R.id.key_delete_imageview) {
			int end = mInput.getSelectionStart() < 0 ? mInput.length() : mInput.getSelectionStart();
			if (end > 0) {
				mInput.getText().delete(end - 1, end);
			}
		} else if (id == R.id.dial) {
			DialLogic.getInstance().dial(this, mInput.getText().toString(), "", -1);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// 长按删除键清空
		mInput.setText("");
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mCallLogObserver);
		mCallLogAdapter.changeCursor(null);
		mContactAdapter.changeCursor(null);
	}
}
