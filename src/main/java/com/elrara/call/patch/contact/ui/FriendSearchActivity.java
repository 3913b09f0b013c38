/*
 * Lets the user look up another account by the typed text, shows past search records when the
 * field is empty, and completes friend acceptance. Server replies arrive through handleMessage and
 * through handleMessageInter, which is registered with MessageLogic in onCreate and removed in
 * onDestroy. Those replies are posted to loadHandler, which does the list, database and follow-up
 * work on the main thread. A history reload is requested by posting LOAD_SEARCH_FRIEND_LIST;
 * several callers remove a pending one first, and the handler itself drops queued duplicates.
 * Accepting a request runs acceptFriend, then ACCECPT_SUCCESS, then ACCEPT_FRIEND, which stores
 * the friend through the bound contact service.
 */
package com.elrara.call.patch.contact.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.notify.FriendNotify;
import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.comm.service.IContactService;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.ContactLogic;
import com.elrara.call.contact.logic.FriendLogic;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.inter.AddFriendNotifyInterface;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.adapter.FriendRecordCursorAdapter;
import com.elrara.call.patch.contact.adapter.FriendSearchAdapter;
import com.elrara.call.server.model.AcceptFriendInfoModel;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.AddFriendSuccInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.parse.ResultHandlerInter;
import com.elrara.call.server.request.RequestImpl_IM;

/**
 * 搜索好友
 */
public class FriendSearchActivity extends BaseActivity implements TextWatcher ,ResultHandlerInter,AddFriendNotifyInterface{
	private static final String TAG = "FriendSearchActivity";
	
	/**
	 * Message codes for loadHandler; each one matches a case of its switch.
	 */
	private static final int LOAD_SEARCH_FRIEND_LIST = 0;
	private static final int SEARCH_RESULT = 1;
	private static final int ADD_RESULT = 2;
	private static final int ACCECPT_SUCCESS = 3;
	private static final int ACCEPT_FRIEND = 4;
	
	private ListView historyListView;
	private ListView searchListView;
	private EditText friendEditText;
	private IContactService mContactService; //联系人访问接口
	/**
	 * Holds the contact service proxy only between connect and disconnect; ACCEPT_FRIEND reads its
	 * contact maps, so the proxy is null before the binding completes.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mContactService = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			mContactService = IContactService.Stub.asInterface(arg1);
		}
	};
	private Cursor mCursor;
	private boolean mDestroyed = false;
	private FriendRecordCursorAdapter mFriendRecordCursorAdapter;
	private FriendSearchAdapter mFriendSearchAdapter;
	
	/**
	 * Search record fetched by ACCECPT_SUCCESS and read by the ACCEPT_FRIEND case that it queues
	 * next.
	 */
	private AddFriendInfoModel mFriendInfoModel2=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageLogic.getInstance().addResultHandlerInter(this);
		setContentView(R.layout.showall_search_friend);
		
		historyListView = (ListView) findViewById(R.id.history_friend);
		searchListView = (ListView) findViewById(R.id.search_friend);
		friendEditText = (EditText) findViewById(R.id.friendEditText);
		friendEditText.addTextChangedListener(this);
		mFriendRecordCursorAdapter = new FriendRecordCursorAdapter(this,null);
		historyListView.setAdapter(mFriendRecordCursorAdapter);
		
		mFriendSearchAdapter = new FriendSearchAdapter(this);
		searchListView.setAdapter(mFriendSearchAdapter);
		
		// The first history load is posted 100 ms later rather than run inline; that handler case
		// opens the cursor and swaps it into the adapter.
		loadHandler.sendEmptyMessageDelayed(LOAD_SEARCH_FRIEND_LIST, 100);
		
		Intent intent = new Intent(getApplicationContext(), ContactService_New.class); //启动联系人服务
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE); //绑定联系人服务获取服务对象

		//取消通知，不播放声音
		FriendNotify.getInstance().setCancelNotifyAddFriend(true);
		// Registers for add-friend notifications so addFriendNotify can reload the history list.
		FriendLogic.getInstance().setAddFriendNotifyInterface(this);
	}
	
	/**
	 * 返回键
	 * @param v
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * 搜索
	 * @param v
	 */
	public void search(View v){

		// Empty input only shows a hint. Otherwise the loading indicator is anchored on the
		// pressed view, and the typed text is sent with the stored number and password, with the
		// reply coming back to handleMessage.
		if(TextUtils.isEmpty(friendEditText.getText().toString())){
			Toast.makeText(FriendSearchActivity.this, getResources().getString(R.string.search_friend_noinput_hint), Toast.LENGTH_LONG).show();
		}else{
			LoadingProgress.showLoading(FriendSearchActivity.this, v);
			RequestImpl_IM.getUserInfo(FriendSearchActivity.this, mHandler,DomicallPreference.getNum(FriendSearchActivity.this), DomicallPreference.getPasswd(FriendSearchActivity.this), friendEditText.getText().toString());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The play flag is off while this screen is resumed and is set back on in onStop.
		FriendNotify.getInstance().setPlay(false);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FriendNotify.getInstance().setPlay(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes any later LOAD_SEARCH_FRIEND_LIST skip its query, since a case such as
		// ACCECPT_SUCCESS can still queue one after the removal below.
		mDestroyed = true;
		loadHandler.removeMessages(LOAD_SEARCH_FRIEND_LIST);
		AndroidUtils.closeCursor(mCursor);
		unbindService(mServiceConnection);
		//允许弹出通知框
		FriendNotify.getInstance().setCancelNotifyAddFriend(false);
		MessageLogic.getInstance().removeResultHandlerInter(this);
		FriendLogic.getInstance().removeFriendNotifyInterface(null);
	}
	
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// A FriendInfoModel reply is routed by isAccept: when set, the flag is cleared and the
		// model goes to ACCEPT_FRIEND; otherwise it is handled as a search result.
		if(baseInfoModel instanceof FriendInfoModel){
			if(isAccept){
				isAccept = false;
				loadHandler.sendMessage(loadHandler.obtainMessage(ACCEPT_FRIEND,baseInfoModel));
			}else{
				loadHandler.sendMessage(loadHandler.obtainMessage(SEARCH_RESULT,baseInfoModel));
			}
		}else if(baseInfoModel instanceof AcceptFriendInfoModel){
			// On a successful accept the toast is shown here, and the database work is deferred to
			// ACCECPT_SUCCESS on loadHandler.
			if(baseInfoModel.isSuccess()){
				Toast.makeText(FriendSearchActivity.this, "添加好友成功！",Toast.LENGTH_LONG).show();
				loadHandler.sendEmptyMessage(ACCECPT_SUCCESS); 
			}else{
				Toast.makeText(FriendSearchActivity.this, "添加好友失败！",Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Non-empty text shows the search list over the history; clearing the field also drops the
	 * last search result. INVISIBLE keeps the layout space of both lists.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 搜索中
		if(!TextUtils.isEmpty(s.toString())){
			searchListView.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.INVISIBLE);
			
		}else{// 搜索历史
			mFriendSearchAdapter.clearFriendInfo();
			searchListView.setVisibility(View.INVISIBLE);
			historyListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private Handler loadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			LogUtils.debug(TAG, "[loadHandler] " + msg.what);
			switch (msg.what) {
			case LOAD_SEARCH_FRIEND_LIST:
				// Drops queued duplicates so several reload requests posted together cause one
				// query.
				if (hasMessages(LOAD_SEARCH_FRIEND_LIST)) {
					removeMessages(LOAD_SEARCH_FRIEND_LIST);
				}
				// No query after onDestroy, where mCursor has already been closed.
				if (mDestroyed) {
					break;
				}
				//查询搜索好友记录
				mCursor = ContactLogic.getInstance().querySearchFriendList(FriendSearchActivity.this);
				// changeCursor closes the previous cursor, so only the newest one stays open, and
				// onDestroy closes that one.
				mFriendRecordCursorAdapter.changeCursor(mCursor);
				break;
			case SEARCH_RESULT:
				FriendInfoModel mFriendInfoModel = (FriendInfoModel)msg.obj;
				// getIsfriend() == 1 lists the account in the search list with invite set to 3.
				// Any other value opens the detail screen if the lookup succeeded, and otherwise
				// shows a failure toast.
				if (mFriendInfoModel.getIsfriend() == 1) {
					searchListView.setVisibility(View.VISIBLE);
					mFriendInfoModel.setInvite(3);
					mFriendSearchAdapter.setFriendInfo(mFriendInfoModel);
				} else {
					if (mFriendInfoModel.isSuccess()) {
						addFriend(mFriendInfoModel);
					} else {
						Toast.makeText(FriendSearchActivity.this, "查询好友失败！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case ADD_RESULT:
				try{
					AddFriendInfoModel mAddFriendInfoModel = (AddFriendInfoModel)msg.obj;
					LogUtils.debug(TAG, "sign" + mAddFriendInfoModel.getSign());
					// The record is saved with invite 1. Clearing the field then switches back to
					// the history list, and a reload shows the new record.
					mAddFriendInfoModel.setInvite(1);
					SearchFriendDBImpl.getInstance(FriendSearchActivity.this).addFreind(mAddFriendInfoModel);
					friendEditText.setText("");
					 this.sendEmptyMessage(LOAD_SEARCH_FRIEND_LIST);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case ACCECPT_SUCCESS:
				try{
					// relationId was set by acceptFriend; the record is marked with invite 2 and
					// read again so the next case can store it as a friend.
					SearchFriendDBImpl.getInstance(FriendSearchActivity.this).updateInvite(relationId, 2);
					//拿到该条数据，然后保存到好友表里
					mFriendInfoModel2 =  SearchFriendDBImpl.getInstance(FriendSearchActivity.this).getSearchFriendInfo(relationId);
					//add friend
					this.sendEmptyMessage(ACCEPT_FRIEND);
					// This reload is queued behind ACCEPT_FRIEND, so the friend is stored before
					// the history list is queried again.
					this.sendEmptyMessage(LOAD_SEARCH_FRIEND_LIST);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case ACCEPT_FRIEND:
				try {
					// Stores the accepted record in the friends table with the contact maps from
					// the bound service, then broadcasts INVITE_ADDFRIEND_SUCCESS; any failure is
					// only printed.
					FriendDBImpl.getInstance(getApplicationContext()).addFriend(mFriendInfoModel2, mContactService.getContactMaps(),1);
					sendBroadcast(new Intent(FriendListActivity.INVITE_ADDFRIEND_SUCCESS));
				} catch (RemoteException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Looks up the stored search record for the account and opens its detail screen; a lookup
	 * failure is only printed.
	 */
	public void addFriend(String account){
		LoadingProgress.showLoading(FriendSearchActivity.this, null);
		try{
			addFriend(SearchFriendDBImpl.getInstance(getApplicationContext()).getSearchFriendInfoByAccount(account));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加好友
	 * @param mFriendInfoModel
	 */
	private void addFriend(AddFriendInfoModel mFriendInfoModel) {
		// Only the account, sign, image and relation id are copied into the new model handed to
		// FriendDetailActivity under request code 0.
		FriendInfoModel mAddFriendInfoModel = new FriendInfoModel();
		mAddFriendInfoModel.setAccount(mFriendInfoModel.getAccount());
		mAddFriendInfoModel.setSign(mFriendInfoModel.getSign());
		mAddFriendInfoModel.setImage(mFriendInfoModel.getImage());
		mAddFriendInfoModel.setRelationId(mFriendInfoModel.getRelationId());
		LogUtils.debug(TAG, "[addFriend] " + mFriendInfoModel.getRelationId());
		Intent _intent = new Intent(FriendSearchActivity.this, FriendDetailActivity.class);
		_intent.putExtra("friendinfo", mAddFriendInfoModel);
		startActivityForResult(_intent, 0);
	}
	
	private boolean isAccept = false;
	public void acceptFriend(int relationId){
		LoadingProgress.showLoading(FriendSearchActivity.this, null);
		// Kept for ACCECPT_SUCCESS, which uses it to update and read back the matching search
		// record.
		this.relationId = relationId;
		RequestImpl_IM.acceptFriend(FriendSearchActivity.this, mHandler,DomicallPreference.getNum(FriendSearchActivity.this), DomicallPreference.getPasswd(FriendSearchActivity.this), relationId, "");
	}
	
	private int relationId = -1;

	@Override
	public void handleMessageInter(BaseInfoModel baseInfoModel) {
		// Handles the reply as handleMessage does. For user-info and add-success replies it then
		// requeues a history reload, removing any pending one first.
		handleMessage(baseInfoModel);
		if(baseInfoModel instanceof FriendInfoModel){
			loadHandler.removeMessages(LOAD_SEARCH_FRIEND_LIST); 
			loadHandler.sendEmptyMessage(LOAD_SEARCH_FRIEND_LIST); 
		} else if (baseInfoModel instanceof AddFriendSuccInfoModel) {
			loadHandler.removeMessages(LOAD_SEARCH_FRIEND_LIST); 
			loadHandler.sendEmptyMessage(LOAD_SEARCH_FRIEND_LIST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the detail screen; result code 1 clears the field and reloads the
		// history.
		if (requestCode == 0 && resultCode == 1) {
			friendEditText.setText("");
			loadHandler.removeMessages(LOAD_SEARCH_FRIEND_LIST);
			loadHandler.sendEmptyMessage(LOAD_SEARCH_FRIEND_LIST);
		}
	}

	@Override
	public void addFriendNotify(String account) {
		loadHandler.removeMessages(LOAD_SEARCH_FRIEND_LIST);
		// Waits 100 ms, replacing any pending reload, before querying the history again.
		loadHandler.sendEmptyMessageDelayed(LOAD_SEARCH_FRIEND_LIST, 100);
		
	}
}
