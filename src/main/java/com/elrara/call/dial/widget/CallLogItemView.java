/*
 * Renders one call-log row: name or number, call-type icon, date, a per-number call count and a
 * location taken from BootApp's location map. It is filled either from a CallLogs object or from a
 * call-log Cursor. The Cursor path reuses one CallLogs instance per view and counts calls on an
 * AsyncTask; the count view is tagged with the number so a late result for a rebound view is
 * dropped. Tapping the row passes its number to the hosting DialActivity, and tapping the dial
 * area calls through DialLogic.
 */
package com.elrara.call.dial.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.server.model.LocationInfoModel;
import com.elrara.call.ui.R;

public class CallLogItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private final static String TAG = "CallLogItemView";
    private Context mContext;
    private TextView nameTextView;

    private ImageView callLogHeadImageView;

    private ImageView callLogTypeImageView;

    private TextView callLogDateTextView;

    private LinearLayout relative;
    private LinearLayout calllog_dial;// 拨打号码

    private TextView dialnum;// mobile
    
    /**
     * Set only by the two-argument constructor and stays null with the one-argument one.
     */
    private Handler handler;

    private TextView callLogscount;

    /**
     * Current row entry, also set as the tag of relative and calllog_dial. The Cursor path
     * overwrites its fields in place, so both tags see the new values.
     */
    private CallLogs callLogs;
    
   
    private TextView location;//归属地
    
    /**
     * Both constructors inflate dial_record_item into this view and then look up and wire the
     * child views.
     */
    public CallLogItemView(Context context,Handler h) {
    	super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dial_record_item, this);
        handler=h;
        initView();
    }

    public CallLogItemView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dial_record_item, this);
        initView();
    }

    private void initView() {
        callLogHeadImageView = (ImageView) findViewById(R.id.calllog_headImage);
        callLogTypeImageView = (ImageView) findViewById(R.id.dial_record_type);
        nameTextView = (TextView) findViewById(R.id.dial_record_name);
        callLogDateTextView = (TextView) findViewById(R.id.dial_record_date);
        relative = (LinearLayout) findViewById(R.id.calllog_item_relative);
        dialnum = (TextView)findViewById(R.id.dial_record_num);
        callLogscount = (TextView)findViewById(R.id.callLogs_count);
        calllog_dial = (LinearLayout)findViewById(R.id.calllog_dial);
        location = (TextView)findViewById(R.id.location);
        relative.setOnClickListener(this);
        relative.setOnLongClickListener(this);
        calllog_dial.setOnClickListener(this);
        callLogHeadImageView.setOnClickListener(this);
        setOrientation(VERTICAL);
   }

    /**
     * The count comes straight from getNumCount(), with no background query. Neither the location
     * text nor the count view's tag is updated here.
     */
    public void setValue(CallLogs callLogs) {
        this.callLogs = callLogs;
        relative.setTag(callLogs);
        calllog_dial.setTag(callLogs);
        if (!TextUtils.isEmpty(callLogs.getPerson())) {
        	nameTextView.setText(callLogs.getPerson());
        } else {
        	// Without a stored person name, the number with deleteHead applied is shown as the
        	// name.
        	nameTextView.setText(AndroidUtils.deleteHead(callLogs.getAddress()));
        }
        dialnum.setText(AndroidUtils.deleteHead(callLogs.getAddress()));//number
        setCallType(callLogs.getType());
        callLogscount.setText(String.valueOf(callLogs.getNumCount()));
        callLogDateTextView.setText(DateUtils.displayTime(callLogs.getDate()));//date
        setHeadImage();
    }
    /**
     * The cursor must sit on a row with number, date, duration, _id, name and type columns.
     */
    public void setValue(Cursor cu) {
        cursorToCallLog(cu);
        relative.setTag(callLogs);
        calllog_dial.setTag(callLogs);
        if (!TextUtils.isEmpty(callLogs.getPerson())) {
        	nameTextView.setText(callLogs.getPerson());
        } else {
        	nameTextView.setText(AndroidUtils.deleteHead(callLogs.getAddress()));
        }
        dialnum.setText(AndroidUtils.deleteHead(callLogs.getAddress()));//number
        setCallType(callLogs.getType());
        // The tag is set before the task starts so onPostExecute can check that the view still
        // shows this number.
        callLogscount.setTag(callLogs.getAddress());
        new LoadNumCount(callLogscount, callLogs.getAddress()).execute();
        callLogDateTextView.setText(DateUtils.displayTime(callLogs.getDate()));//date
	// The location map is keyed by the formatNum form of the number. Text appears only for an
	// entry that is non-null and non-empty and does not contain "null"; setHeadImage() runs only
	// when the map exists.
	String mobile = AndroidUtils.formatNum(callLogs.getAddress());
	// 根据归属地判断
	if(BootApp.getMapLocations() != null){
		if(BootApp.getMapLocations().containsKey(mobile)){
			LocationInfoModel mLocationInfoModel = (LocationInfoModel) BootApp.getMapLocations().get(mobile);
			if(mLocationInfoModel != null && 
					!TextUtils.isEmpty(mLocationInfoModel.getLocation()) && 
					!mLocationInfoModel.getLocation().contains("null")){
				location.setText(mLocationInfoModel.getLocation());
			}else{
				location.setText("");
			}
		}else{
			location.setText("");
		}
		setHeadImage();
	}else{
		location.setText("");
	}
    }
    /**
     * Creates the CallLogs object on first use and afterwards overwrites the same object, so
     * repeated binds of one view allocate nothing new.
     */
    private synchronized void cursorToCallLog(Cursor cu) {
        if(callLogs == null){
            callLogs = new CallLogs();
        }
        callLogs.setAddress(cu.getString(cu.getColumnIndex("number")));
        callLogs.setDate(cu.getLong(cu.getColumnIndex("date")));
        callLogs.setDuration(cu.getLong(cu.getColumnIndex("duration")));
        callLogs.setId(cu.getInt(cu.getColumnIndex("_id")));
        callLogs.setPerson(cu.getString(cu.getColumnIndex("name")));
        callLogs.setType(cu.getInt(cu.getColumnIndex("type")));
    }

    /**
     * Type 1, 2 and 3 match the call log's incoming, outgoing and missed codes; any other value
     * shows the incoming icon.
     */
    private void setCallType(int type) {
        switch (type) {
        case 1:
        	callLogTypeImageView.setImageResource(R.drawable.calllog_incoming);
            break;
        case 2:
            callLogTypeImageView.setImageResource(R.drawable.calllog_outgoing);
            break;
        case 3:
        	callLogTypeImageView.setImageResource(R.drawable.calllog_miss);
            break;
        default:
        	callLogTypeImageView.setImageResource(R.drawable.calllog_incoming);
            break;
        }
    }

    /**
     * Only logs an error when the head image view is missing; no image is set.
     */
    private void setHeadImage() {
        if(callLogHeadImageView==null){
            Log.e(TAG,"callLogHeadImageView Is Null");
        }
   }

    /**
     * Returning false marks the long press as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        setLongEvent();
        return false;
    }
    private void setLongEvent() {
    	
    }
	/**
	 * A row tap casts the context to DialActivity, so the view must be created with that activity.
	 * Any exception, including a failed cast, is written through ErrorLogic.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.calllog_headImage:
				break;
			case R.id.calllog_item_relative:
				((DialActivity)getContext()).setValue(((CallLogs)relative.getTag()).getAddress());
				break;
			case R.id.calllog_dial:
				CallLogs calllog = (CallLogs) calllog_dial.getTag();
				// Stays -1 when the contact lookup by name and number throws, and the call is
				// still placed.
				int contactId = -1;
				try {
					contactId = OringinalDBOperator.queryRowIdByNameAndNum(getContext(), calllog.getPerson(), calllog.getAddress());
				} catch (Exception e) {
					e.printStackTrace();
				}
				DialLogic.getInstance().dial(getContext(), calllog.getAddress(), calllog.getPerson(), contactId);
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
	 * Counts call-log rows for one number off the UI thread, then writes the count into the given
	 * TextView.
	 */
	class LoadNumCount extends AsyncTask<Object, Object, Integer>{
		private TextView mTextView;
		private String number;
		public LoadNumCount(TextView textView,String n){
			mTextView = textView;
			number = n;
		}

		@Override
		protected Integer doInBackground(Object... params) {
		    int count = 0;
		    try {
		    	// sqlEscapeString quotes the number, so "5551234" gives the clause number =
		    	// '5551234'. Any failure leaves the count at 0.
		    	count = OringinalDBOperator.queryCallLogCount(mContext, "number = " + DatabaseUtils.sqlEscapeString(number));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The result is shown only if the view's tag still equals this number; a view rebound
			// to another row in the meantime keeps its newer text.
			if(mTextView.getTag().toString().equals(number)){
				mTextView.setText(result + "");
			}
		}
	}
}
