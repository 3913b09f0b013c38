/*
 * Every reload and delete runs through one Handler, so database work happens on the main thread in
 * message order. onCreate attaches an adapter with no cursor and schedules the first LOAD_MSGLOGS
 * 100ms later. Later triggers (MessageLogic callbacks, the broadcast, a finished delete) all call
 * loadMsgCallLogsList, which collapses pending loads into one. A delete goes from the swipe menu
 * to a confirm dialog, then to DELETE_MSGLOGS with the account as obj, then to a reload. onDestroy
 * sets mDestroyed and clears queued messages before closing the last cursor.
 */
package com.elrara.call.patch.dial.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elrara.call.comm.Const_Push_IM;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.NewDbHelper_IM;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.logic.EmotionLogic;
import com.elrara.call.patch.dial.adapter.MsgLogsAdapter;
import com.elrara.call.patch.dial.logic.MsgRecordLogic;
import com.elrara.call.patch.dial.widget.MsgLogItemView;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.server.model.NotifyInfoModel;
import com.elrara.call.server.model.PullDataInfoModel;
import com.elrara.call.server.model.SendMsgInfoModel;
import com.elrara.call.server.parse.ResultHandlerInter;
import com.elrara.call.ui.SwipeMenu;
import com.elrara.call.ui.SwipeMenuCreator;
import com.elrara.call.ui.SwipeMenuItem;
import com.elrara.call.ui.SwipeMenuListView;

/**
 * Lists message logs, reloads them on message events from MessageLogic and when the news are read
 * (UNREAD_NEWS_ACTION), and deletes all logs of an account via swipe menu.
 */
public class MsgRecordActivity extends BaseActivity implements ResultHandlerInter {
	private static final String TAG = "MsgRecordActivity";
	public static final int LOAD_MSGLOGS = 6;
	private static final int DELETE_MSGLOGS = 7;

	/**
	 * Created on the main thread while the activity is built, so it runs on the main looper and
	 * every query here is serialised there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MSGLOGS:
				// Queued loads are dropped so that a burst of triggers ends in a single query.
				if (hasMessages(LOAD_MSGLOGS)) {
					this.removeMessages(LOAD_MSGLOGS);
				}
				// No query is made once onDestroy has run.
				if (mDestroyed) {
					break;
				}
				mMsgCursor = MsgRecordLogic.getInstance().queryMsgCursor(MsgRecordActivity.this);
				// changeCursor closes the previous cursor; mMsgCursor keeps the newest one so
				// onDestroy can close it.
				mMsgLogsAdapter.changeCursor(mMsgCursor);
				LogUtils.debug(TAG, "[handleMessageInter] msg showing reload success", true);
				break;
			case DELETE_MSGLOGS:
				MsgDBImpl.getInstance(getApplicationContext()).deleteMsgByAccount((String) msg.obj);
				// Deleting the logs of the user's own number also clears the news table; a failure
				// there is printed and the reload still happens.
				if (((String) msg.obj).equals(DomicallPreference.getNum(getApplicationContext()))) {
					try {
						NewDbHelper_IM.getInstance(getApplicationContext()).deleteNews();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// This class's own handleMessageInter ignores a plain BaseInfoModel, so the reload
				// here comes from the next call.
				MessageLogic.getInstance().handleMessageInter(new BaseInfoModel());
				loadMsgCallLogsList();
				break;
			default:
				break;
			}
		}
	};
	private SwipeMenuListView msgListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_record);
		msgListView = (SwipeMenuListView) findViewById(R.id.msg_record_list);
		initMsgCallLogs();
		MessageLogic.getInstance().addResultHandlerInter(this);
		registerReceiver(mNewsReceiver, new IntentFilter(Const_Push_IM.UNREAD_NEWS_ACTION));
		msgListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				openItem.setWidth(AndroidUtils.dp2px(getApplicationContext(), 90));
				// set item title
				openItem.setTitle(getResources().getString(R.string.delete_title));
				// set item title color and font size
				openItem.setTitleColor(Color.parseColor("#ffffff"));
				openItem.setTitleSize(AndroidUtils.dp2px(getApplicationContext(), 14));
				// add to menu
				menu.addMenuItem(openItem);
			}
		});
		msgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:				    
					// Builds a fresh item view bound to that row only to read its account.
					MsgLogItemView mFriendItemView = ((MsgLogItemView)mMsgLogsAdapter.getView(position, null, msgListView));
					showDeleteDialog(mFriendItemView.getAccount());
					break;
				}
				return false;
			}
		});
	}

	public void showDeleteDialog(final String account) {
		// The dialog is built on the parent activity, the one hosting this tab.
		new MDialog.Builder(getParent())
				.setTitle(getResources().getString(R.string.tips))
				.setMessage(getResources().getString(R.string.msg_log_delete))
				.setPositiveButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The positive button carries the cancel label and only dismisses.
								dialog.dismiss();
							}
						})
				.setNegativeButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The negative button carries the ok label; the delete is posted
								// to the handler rather than run inside the click.
								dialog.dismiss();
								handler.sendMessage(handler.obtainMessage(
										DELETE_MSGLOGS, account));
							}
						}).create().show();
	}

	private Cursor mMsgCursor;
	private MsgLogsAdapter mMsgLogsAdapter;
	private boolean mDestroyed;

	private void initMsgCallLogs() {
		mMsgLogsAdapter = new MsgLogsAdapter(this, null);
		msgListView.setAdapter(mMsgLogsAdapter);
		// The first load is delayed 100ms; a reload requested sooner replaces it.
		handler.sendEmptyMessageDelayed(LOAD_MSGLOGS, 100);
	}

	private void loadMsgCallLogsList() {
		// Removing first means at most one load stays queued.
		handler.removeMessages(LOAD_MSGLOGS);
		handler.sendEmptyMessage(LOAD_MSGLOGS);
	}

	private BroadcastReceiver mNewsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMsgCallLogsList();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flagging, clearing queued messages and unregistering both trigger sources stops new
		// loads before the last cursor is closed.
		mDestroyed = true;
		handler.removeCallbacksAndMessages(null);
		MessageLogic.getInstance().removeResultHandlerInter(this);
		unregisterReceiver(mNewsReceiver);
		AndroidUtils.closeCursor(mMsgCursor);
		EmotionLogic.getInstance(getApplicationContext()).clear();
	}

	@Override
	public void handleMessageInter(BaseInfoModel baseInfoModel) {
		// Only these five model types cause a reload (NewInfoModel: the news row was set).
		if (baseInfoModel instanceof SendMsgInfoModel
				|| baseInfoModel instanceof MsgInfoModel
				|| baseInfoModel instanceof NewInfoModel
				|| baseInfoModel instanceof NotifyInfoModel
				|| baseInfoModel instanceof PullDataInfoModel) {
			if (baseInfoModel instanceof MsgInfoModel) {
				LogUtils.debug(TAG, "[handleMessageInter] msg showing "
						+ ((MsgInfoModel) baseInfoModel).getType(), true);
			}
			// Posting through the handler moves the query onto the main thread, whatever thread
			// calls this.
			loadMsgCallLogsList();
		}
	}
}
