/*
 * Shows the call history for one number, passed as a serializable CallLogs under "dial": name or
 * number, total count, avatar and up to seven recent entries. LoadDial runs off the main thread to
 * find the contact id, the avatar (cached in BootApp.maps), the matching call log list and the
 * count, then fills the views. It runs on create and again whenever DialCacheManager calls
 * onCacheNotify. Deleting first asks for confirmation, then DelDial removes every entry for the
 * number and closes the screen once none remain.
 */
package com.elrara.call.dial.ui;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.manager.BaseCacheManager;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.dial.logic.DialCacheManager;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.widget.DialDetailListItem;
import com.elrara.call.dial.widget.DialNumDetail;
import com.elrara.call.ui.R;

import java.util.List;

public class DialDetailActivity extends BaseActivity implements
	BaseCacheManager.CacheManagerListener{

	private ImageView head;

	private Bitmap mBitmap = null;

	private TextView name, allNum;

	private CallLogs mCallLog;

	private DialNumDetail mDialNumDetail = null;

	private List<CallLogs> lists = null;

	private LinearLayout linearNum;
	
	/**
	 * Stays -1 until LoadDial looks it up. dial() passes whatever value is current, so a tap
	 * before loading completes sends -1.
	 */
	private int contactId = -1;
	
	private final static int DIAL_NOTIFY = 1;

	/**
	 * Created on the main thread with the activity, so onCacheNotify always starts LoadDial from
	 * there, whichever thread it was called from.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIAL_NOTIFY:
				new LoadDial().execute();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_detail);
		head = (ImageView) findViewById(R.id.contact_head);
		name = (TextView) findViewById(R.id.contact_name);
		allNum = (TextView) findViewById(R.id.all_time);
		linearNum = (LinearLayout) findViewById(R.id.contact_num_detail);
		mDialNumDetail = (DialNumDetail) findViewById(R.id.numdetail);
		mCallLog = (CallLogs) getIntent().
				getSerializableExtra("dial");
		// With no stored name the header falls back to the number, passed through
		// AndroidUtils.deleteHead.
		if (!TextUtils.isEmpty(mCallLog.getPerson())) {
			name.setText(mCallLog.getPerson());
		} else {
			name.setText(AndroidUtils.deleteHead(mCallLog.getAddress()));
		}
		mDialNumDetail.setValue("对方号码:", mCallLog.getAddress());
		// Starts with the count carried in the intent object; LoadDial replaces it with the
		// database count, but only when it finds entries.
		allNum.setText(String.format(getResources().getString(R.string.dial_count),mCallLog.getNumCount()));
		DialCacheManager.getInstance().
			registerCacheManagerListener(this);
		// The listener is registered before init and removed before deinit in onDestroy, keeping
		// the two calls paired.
		DialCacheManager.getInstance().init(this);
		new LoadDial().execute();
	}

	public void del(View v) {
		showDelDialog();
	}

	public void dial(View v) {
		DialLogic.getInstance().dial(this, mCallLog.getAddress(),
				mCallLog.getPerson(), contactId);
	}

	public void edit(View v) {

	}

	public void share(View v) {

	}

	public void back(View v) {
		finish();
	}

	private void showDelDialog() {
		MDialog.Builder dialog = new MDialog.Builder(this);
		dialog.setTitle(getResources().getString(
				R.string.dialog_tips));
		dialog.setMessage(getResources().getString(
				R.string.dialog_delete_callLogs));
		// The negative slot carries the OK label and starts the deletion; the positive slot
		// carries Cancel and only closes the dialog.
		dialog.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						new DelDial().execute();
						d.dismiss();
					}
				}).setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	@SuppressWarnings("deprecation")
	class LoadDial extends AsyncTask<Object, Object, Object[]> {
		@Override
		protected Object[] doInBackground(Object... params) {
			// Slot 0 holds the avatar, 1 the entry list and 2 the count. If a query throws, the
			// later slots stay null, and onPostExecute treats a null list as empty.
			Object[] results = new Object[3];
			try {
				contactId = OringinalDBOperator.queryRowIdByNameAndNum(
						DialDetailActivity.this,
						mCallLog.getPerson(),
						mCallLog.getAddress());
				// The cache is keyed by contact id. A miss stores whatever bitmap was produced,
				// including the default image, so later loads for the same id skip decoding.
				if(BootApp.maps.containsKey(contactId)){
					mBitmap = BootApp.maps.get(contactId);
				}else{
					// The row id is queried again with the same name and number, then passed as a
					// string.
					byte[] img = OringinalDBOperator
						.queryContactHeaderImageById(DialDetailActivity.this, ""
								+ OringinalDBOperator.queryRowIdByNameAndNum(DialDetailActivity.this, mCallLog
										.getPerson(),mCallLog.getAddress()));
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inPurgeable = true;
					op.inPreferredConfig = Bitmap.Config.ARGB_8888;
					if (img != null) {
						// Only a decoded contact photo gets rounded corners (radius 70); the
						// default resource is used as is.
						mBitmap = ImageUtils.toRoundCorner(BitmapFactory.decodeByteArray(img, 0, img.length,op),70);
					} else {
						mBitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.contact_detail_head);
					}
					BootApp.maps.put(contactId, mBitmap);
				}
				results[0] = mBitmap;
				// sqlEscapeString quotes and escapes the number so it forms a single SQL string
				// literal in the selection.
				results[1] = OringinalDBOperator.queryCallLogDetailList(
						DialDetailActivity.this, "number = "
								+ DatabaseUtils.sqlEscapeString(mCallLog.getAddress()));
				results[2] = OringinalDBOperator.queryCallLogCount(DialDetailActivity.this, "number = "
						+ DatabaseUtils.sqlEscapeString(mCallLog.getAddress()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			head.setImageBitmap((Bitmap) result[0]);
			if(lists!=null && lists.size()>0){
				lists.clear();
			}
			lists = (List<CallLogs>) result[1];
			linearNum.removeAllViews();
			// With no entries the rows stay empty and the count text keeps its earlier value.
			if (lists == null || lists.size() == 0) {
				return;
			}
			int count = 0;
			allNum.setText(String.format(getResources().getString(R.string.dial_count),result[2].toString()));
			for (CallLogs mCallLog1 : lists) {
				DialDetailListItem mDialDetail = new DialDetailListItem(
						DialDetailActivity.this);
				mDialDetail.setValue(getCall(mCallLog1.getType()),
						DateUtils.callTimeHanzi((int) mCallLog1
								.getDuration()) + "秒", DateUtils.displayTime(mCallLog1.
								getDate()));
				linearNum.addView(mDialDetail);
				count++;
				// count rises after each row is added, so the 7th row makes it 7 and stops the
				// loop, which gives at most seven rows.
				if (count > 6) {
					break;
				}
			}
			// Uses the same threshold of seven entries as the row cap to show the tip.
			if (lists.size() >= 7) {
				findViewById(R.id.detail_tips).setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Maps a CallLog.Calls type to index 0, 1 or 2 of dial_types; any other type gets the
		 * incoming label at index 0.
		 */
		private String getCall(int mType) {
			String type = "";
			switch (mType) {
			case android.provider.CallLog.Calls.INCOMING_TYPE:
				type = getResources().getStringArray(R.array.dial_types)[0];
				break;
			case android.provider.CallLog.Calls.OUTGOING_TYPE:
				type = getResources().getStringArray(R.array.dial_types)[1];
				break;
			case android.provider.CallLog.Calls.MISSED_TYPE:
				type = getResources().getStringArray(R.array.dial_types)[2];
				break;
			default:
				type = getResources().getStringArray(R.array.dial_types)[0];
				break;
			}
			return type;
		}
	}

	class DelDial extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingProgress.showLoading(DialDetailActivity.this, allNum);
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			boolean result = true;
			try {
				OringinalDBOperator.delCallLogByNum(DialDetailActivity.this, mCallLog.getAddress());
				// Success is judged by counting again: any entry left for the number, or an
				// exception, yields false.
				int count = OringinalDBOperator.queryCallLogCount(DialDetailActivity.this, "number ="+DatabaseUtils.sqlEscapeString(mCallLog.getAddress()));
				if(count == 0){
					result = true;
				}else{
					result = false;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			LoadingProgress.dismissLoading();
			if (!result) {
				Toast.makeText(
						DialDetailActivity.this,
						getResources().getString(R.string.call_logs_delete_fail),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(DialDetailActivity.this, "通话记录删除成功!",
						Toast.LENGTH_LONG).show();
				// The screen closes only after a successful delete; on failure it stays open with
				// an error toast.
				DialDetailActivity.this.finish();
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialCacheManager.getInstance().unRegisterCacheManagerListener(this);
		DialCacheManager.getInstance().deinit();
	}
	
	@Override
	public void onCacheNotify() {
		mHandler.sendEmptyMessage(DIAL_NOTIFY);
	}
}
