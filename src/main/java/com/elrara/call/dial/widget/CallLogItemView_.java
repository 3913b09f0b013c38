/*
 * Displays one grouped row of the phone call log: a type icon and caption, the contact name or
 * number, the call time and, for a group of more than one call, a count. The list passes
 * setGroupValue a cursor at the group's first row plus the group size. That method copies the row
 * into a reused CallLogs, which is used as the click tag, and collects the ids of every call in
 * the group. Tapping the row hands the number to a DialActivity host, the dial button places a
 * call, and showDeleteDialog deletes the collected ids on a background task after confirmation.
 */
package com.elrara.call.dial.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.ui.R;

/**
 *        [通话记录的itemview] <br/>
 */
public class CallLogItemView_ extends RelativeLayout implements
		View.OnClickListener {
	private final static String TAG = "CallLogItemView_";
	private TextView callLogDateTextView;
	private ImageView callLogHeadImageView;
	private ImageView callLogTypeImageView;
	private TextView nameTextView;
	private TextView dialtips;
	/**
	 * Reused on every bind; the same instance is the tag of relative and calllog_dial, so the
	 * click handlers read the most recently bound call.
	 */
	private CallLogs callLogs;
	private Context mContext;
	private TextView callLogscount;
	private TextView location;
	private LinearLayout relative;
	
	private TextView left;
	private TextView right ;
	private LinearLayout calllog_dial;
	/**
	 * Single-quoted, comma-separated call ids of the bound group, rebuilt by each setGroupValue
	 * and passed to DeleteTask as one string.
	 */
	private String deleteIds="";
	private Handler handler;
	
	/**
	 * The row layout is inflated with this view as its parent before initView, since the lookups
	 * there only find children that already exist.
	 */
	public CallLogItemView_(Context context) {
		super(context);		
		this.mContext = context;
        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.dial_record_item_, this);
		initView();
	}
	
	/**
	 * Same as the one-argument constructor, but also keeps the given Handler.
	 */
	public CallLogItemView_(Context context,Handler handler) {
		super(context);
		this.mContext = context;
        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.dial_record_item_, this);
		this.handler = handler;
		initView();		
	}
	
	
	private void initView(){
		callLogHeadImageView = (ImageView) findViewById(R.id.calllog_headImage);
		callLogTypeImageView = (ImageView) findViewById(R.id.dial_record_type);
		nameTextView = (TextView) findViewById(R.id.dial_record_name);
		callLogDateTextView = (TextView) findViewById(R.id.dial_record_date);
		relative = (LinearLayout) findViewById(R.id.calllog_item_relative);
		dialtips = (TextView) findViewById(R.id.dial_record_tips);
		callLogscount = (TextView) findViewById(R.id.callLogs_count);
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		calllog_dial = (LinearLayout) findViewById(R.id.calllog_dial);
		location = (TextView) findViewById(R.id.location);
		
		// Only the row body, the dial button and the head image use this view as their click
		// listener; onClick dispatches by view id.
		relative.setOnClickListener(this);
		calllog_dial.setOnClickListener(this);
		
		callLogHeadImageView.setOnClickListener(this);
	}

	
	/**
	 * 设置类型
	 * @param mType
	 */
	private void setCallType(int mType) {
		// Maps the CallLog.Calls type to an icon and a caption; any unlisted type is shown the
		// same way as an incoming call.
		switch (mType) {
		case CallLog.Calls.INCOMING_TYPE:
			callLogTypeImageView.setImageResource(R.drawable.calllog_incoming);
			dialtips.setText("已接来电");
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			callLogTypeImageView.setImageResource(R.drawable.calllog_outgoing);
			dialtips.setText("已拨电话");
			break;
		case CallLog.Calls.MISSED_TYPE:
			callLogTypeImageView.setImageResource(R.drawable.calllog_miss);
			dialtips.setText("未接电话");
			break;
		default:
			callLogTypeImageView.setImageResource(R.drawable.calllog_incoming);
			dialtips.setText("已接来电");
			break;
		}
	}

	/**
	 * 设置头像
	 * 
	 */
	private void setHeadImage() {		
		if (callLogHeadImageView == null) {
			Log.e(TAG, "callLogHeadImageView Is Null");
		}
	}
	
	/**
	 * 设置数据
	 * @param cursor
	 * @param count
	 */
	public void setGroupValue(Cursor cursor,int count){
		LogUtils.debug(TAG, "[setGroupValue]");		
		// Must run first, because every step below reads the fields copied from the cursor's
		// current row.
		cursorToCallLog(cursor);
		relative.setTag(callLogs);
		calllog_dial.setTag(callLogs);
		if(!TextUtils.isEmpty(callLogs.getPerson())){
			nameTextView.setText(callLogs.getPerson());
		}else{
			nameTextView.setText(AndroidUtils.deleteHead(callLogs.getAddress()));
		}
		setCallType(callLogs.getType());
		// Tagging the counter with the number lets LoadNumCount drop a count that arrives after
		// this view was rebound to another number.
		callLogscount.setTag(callLogs.getAddress());
		// 获取时间
		String date = DateUtils.callTimeMinuteHanzi(callLogs.getDate());
		callLogDateTextView.setText(date);
		deleteIds = "";
		// Reads column 0 of count consecutive rows and advances once per row, so the cursor ends
		// just past the group rather than at its first row. For example, count 3 with ids 5, 7 and
		// 9 builds '5','7','9'. A count of 1 or less leaves the cursor where it is and keeps only
		// the current id.
		if(count > 1){
			for (int i = 0; i < count; i++) {				
				deleteIds += "'"+cursor.getLong(0)+"',";
				cursor.moveToNext();				
			}
			// Removes the trailing comma left by the loop.
			if(deleteIds.endsWith(",")){
				deleteIds = deleteIds.substring(0, deleteIds.length()-1);
			}
			
		}else{
			deleteIds = "'"+cursor.getLong(0)+"'";
		}

		// INVISIBLE rather than GONE, so the counter and the left and right views still take up
		// their space for single calls.
		if (count == 1) {
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
			callLogscount.setVisibility(View.INVISIBLE);
		} else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			callLogscount.setVisibility(View.VISIBLE);
			callLogscount.setText(""+count);
		}
		
		location.setText("");
		setHeadImage();
	}

	/**
	 * 数据转化
	 * @param cursor
	 */
	private synchronized void cursorToCallLog(Cursor cursor) {		
		if(callLogs == null){
			callLogs = new CallLogs();
		}
		callLogs.setAddress(cursor.getString(cursor.getColumnIndex("number")));
		callLogs.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		callLogs.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
		callLogs.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		callLogs.setPerson(cursor.getString(cursor.getColumnIndex("name")));
		callLogs.setType(cursor.getInt(cursor.getColumnIndex("type")));
	}

	@Override
	public void onClick(View v) {
		// An exception from a tag cast or from dialing is written through ErrorLogic instead of
		// escaping the click.
		try {
			switch (v.getId()) {
				case R.id.calllog_headImage:			
					break;
				case R.id.calllog_item_relative:
					// Only a DialActivity host receives the number; in any other context the tap
					// does nothing.
					if(mContext instanceof DialActivity){
						((DialActivity) mContext).setValue(((CallLogs)relative.getTag()).getAddress());
					}
					break;
				case R.id.calllog_dial:				
					// The tag is the CallLogs set by setGroupValue, so this dials the currently
					// bound number.
					CallLogs mCallLogs = (CallLogs)v.getTag();
					DialLogic.getInstance().dial(getContext(), mCallLogs.getAddress(),mCallLogs.getPerson(), -1);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			ErrorLogic.getInstance().writeError(getContext(), e);
			e.printStackTrace();
		}
	}
	
	/**
	 *  显示删除弹出框
	 */
	public void showDeleteDialog(){
		// The positive button carries the cancel label and only dismisses; the negative one
		// carries ok and starts the delete. deleteIds is read when ok is tapped, so the group
		// bound at that moment is the one deleted.
		new MDialog.Builder(getContext()).setTitle("提示").setMessage("该记录将被删除！")
				.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// From API 11, plain execute runs tasks one after another, so the thread
						// pool executor keeps the delete from waiting behind other tasks.
						if(Build.VERSION.SDK_INT > 10){
							new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,deleteIds);
						}else{
							new DeleteTask().execute(deleteIds);
						}
					}
				}).create().show();
	}
	
	
	/**
	 * Shows a loading indicator, deletes on a worker thread and reports the outcome with a toast;
	 * it does not rebind or refresh the row.
	 */
	class DeleteTask extends AsyncTask<String, Object, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingProgress.showLoading(getContext(), null);
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {	
			Boolean b = false;
			try {
				// Success means at least one row was deleted; an exception leaves the result
				// false, so the failure toast is shown.
				b = OringinalDBOperator.delCallLogByIds(getContext(),arg0[0]) > 0 ? true: false;
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			LoadingProgress.dismissLoading();
			if(result){
				Toast.makeText(getContext(), "记录删除成功!", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getContext(), "记录删除失败!", Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	/**
	 * Counts the call-log rows for one number off the main thread and writes that count into the
	 * given TextView.
	 */
	class LoadNumCount extends AsyncTask<Object, Object, Integer>{

		private TextView mTextView;
		private String number;
		
		public LoadNumCount(TextView mTextView , String number){
			this.mTextView = mTextView;
			this.number = number;
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			int i = 0;
			try {
				// sqlEscapeString quotes the number so it is compared as a literal in the
				// selection; on an exception the count stays 0.
				i = OringinalDBOperator.queryCallLogCount(mContext, "number = "+DatabaseUtils.sqlEscapeString(number));
			} catch (Exception e) {
				e.printStackTrace();				
			}
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Drops the result if the view has since been tagged with a different number.
			if( mTextView.getTag().toString().equals(number)){
				mTextView.setText(""+result);
			}

		}
		
	}
}
