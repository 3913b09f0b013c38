/*
 * Shows one row of a message list from a database cursor and sends a tap on it to the matching
 * screen. setValue reads the row's columns, fills the name, preview text, date and unread badge,
 * picks a head image, and stores the account, nickname and head in a Bundle. onClick later reads
 * that Bundle and the stored msgType to build an Intent. setValue cancels the pending head
 * download and clears the Bundle before filling it, so a view filled again with another row keeps
 * nothing from the last one. Until setValue runs, the Bundle is empty and msgType is 0, so a tap
 * opens the chat screen.
 */
package com.elrara.call.patch.dial.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.IMDBHelper;
import com.elrara.call.more.ui.InfoReadActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.logic.EmotionLogic;
import com.elrara.call.patch.contact.ui.ChatActivity;
import com.elrara.call.search.ui.SearchInfoActivity;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.BaseServerHeadLinearItem;

public class MsgLogItemView extends BaseServerHeadLinearItem implements
		View.OnClickListener, View.OnLongClickListener {
private static final String TAG = "MsgLogItemView";
	private LinearLayout calllog_item_relative;
	private ImageView headImageView;
	private TextView count, content, date, nickname;
	private String account;
    /**
     * Extras for ChatActivity, rebuilt on each setValue; for type 10 onClick also reads "content"
     * from it.
     */
    private Bundle mBundle;
	/**
	 * Download started by the last setValue, kept so the next call can cancel it.
	 */
	private ServerPicHeadTask mServerPicHeadTask;
	/**
	 * Row type read in setValue; it selects both the preview text and the screen onClick opens.
	 */
	private int msgType=0;
	
	public MsgLogItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view must come before initView, whose findViewById calls look up the
		// inflated children.
		inflater.inflate(R.layout.msg_record_item, this);
		
		initView();
	}
	
	   private void initView() {
		   calllog_item_relative = (LinearLayout) findViewById(R.id.calllog_item_relative);
			headImageView = (ImageView) findViewById(R.id.calllog_headImage);
			count = (TextView) findViewById(R.id.count);
			date = (TextView) findViewById(R.id.date);
			content = (TextView) findViewById(R.id.content);
			nickname = (TextView) findViewById(R.id.msg_record_name);
			
			// Only the row container gets the click listener, and onClick checks for its id.
			calllog_item_relative.setOnClickListener(this);
			mBundle = new Bundle();
			
			setHead(headImageView);
	    }
	   
		
		public void setValue(Cursor mCursor)
		{
			// Stops the download started for the previous row before this row's head is chosen.
			if(mServerPicHeadTask!=null)
				mServerPicHeadTask.cancel();
			
			account = mCursor.getString(mCursor
					.getColumnIndex("account"));
			String head = mCursor.getString(mCursor
					.getColumnIndex("head"));
			// Unread count as text; type 11 replaces it with the "sign" column further down.
			String ncount = mCursor.getString(mCursor
					.getColumnIndex("c"));
			msgType = mCursor.getInt(mCursor
					.getColumnIndex("type"));
			
			String timeString = mCursor.getString(mCursor.getColumnIndex("date"));
			// An empty or literal "null" date clears the date text.
			if (!TextUtils.isEmpty(timeString) && !timeString.equals("null")) {
				date.setText(DateUtils.callTimeMinuteHanzi(Long
						.parseLong(timeString)));
			} else {
				date.setText("");
			}
			// Clearing drops a "content" key left by an earlier type-10 row.
			mBundle.clear();
			nickname.setText(IMDBHelper.decodeValue(mCursor
						.getString(mCursor
								.getColumnIndex("ninckname"))));
		       
			// Type 1 shows the decoded content and passes the view to EmotionLogic. Types 2, 3 and
			// 5 show a fixed tag. Type 4 adds the "time" column between a label and a suffix, so
			// "35" yields tag, label, 35, suffix. Any other type leaves content as it was.
			if (msgType == 1) {
				content.setText(IMDBHelper.decodeValue(mCursor.getString(mCursor
						.getColumnIndex("content"))));
				EmotionLogic.getInstance(getContext().getApplicationContext()).setEmotionEditText(content);
			} else if (msgType == 2) {
				content.setText("[图片]");
			} else if (msgType == 3) {
				content.setText("[语音]");
			}else if (msgType == 4) {
				StringBuilder mStringBuilder = new StringBuilder();
				mStringBuilder.append("[免费电话]");
				mStringBuilder.append(" 通话时长:");
				mStringBuilder.append(mCursor
						.getString(mCursor.getColumnIndex("time")));
				mStringBuilder.append("秒");
				content.setText(mStringBuilder.toString());
				mStringBuilder.setLength(0);
			}else if (msgType == 5) {
				content.setText("[位置]");
			}else if (msgType == 10) {
				// Types 10 and 11 show the app name as the title and the ninckname column as the
				// preview; type 10 also keeps the content column for InfoReadActivity.
				nickname.setText(getResources().getString(R.string.app_name));
				content.setText(IMDBHelper.decodeValue(mCursor
						.getString(mCursor
								.getColumnIndex("ninckname"))));
				mBundle.putString("content", IMDBHelper.decodeValue(mCursor.getString(mCursor
						.getColumnIndex("content"))));
			} else if (msgType == 11) {
				nickname.setText(getResources().getString(R.string.app_name));
				content.setText(IMDBHelper.decodeValue(mCursor
						.getString(mCursor
								.getColumnIndex("ninckname"))));
				ncount = mCursor.getString(mCursor.getColumnIndex("sign"));
			}

			// These three keys are set for every type.
			mBundle.putString("account", account);
			mBundle.putString("nickname", IMDBHelper.decodeValue(mCursor
					.getString(mCursor
							.getColumnIndex("ninckname"))));
			mBundle.putString("image", head);
			// The badge shows "7" for 7 and "99+" for 150. Empty or 0 makes it INVISIBLE, which
			// keeps its space in the layout. A non-empty count must be numeric, or parseInt
			// throws.
			if (!TextUtils.isEmpty(ncount) && Integer.parseInt(ncount) > 0) {
				count.setVisibility(View.VISIBLE);
				if (Integer.parseInt(ncount) > 99) {
					count.setText("99+");
				} else {
					count.setText(ncount);
				}
			} else {
				count.setText(" ");
				count.setVisibility(View.INVISIBLE);
			}
			// Types 10 and 11 always show the fixed logo. Other types show the default drawable
			// when head is empty, or else start a FriendHeadDownload task kept in
			// mServerPicHeadTask.
			if (msgType != 10 && msgType != 11) {
				if (TextUtils.isEmpty(head)) {
					LogUtils.debug(TAG,"download_pic head is null");
					headImageView.setImageResource(R.drawable.friend_head_detail);
				} else {
					LogUtils.debug(TAG,"account "+account+"  : head "+head);
					mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getContext(),
							headImageView, getHeadInterface(),
							head.hashCode() + "", head,R.drawable.friend_head_detail);
				}
			} else {
				headImageView.setImageBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.login_logo_new1));
			}
		}
	   /**
	    * Account of the row last passed to setValue; null before the first call.
	    */
	   public String getAccount(){
		   return account;   
	   }
	    /**
	     * Returns false, so the event is not consumed; no long-click listener is registered in
	     * this class.
	     */
	    @Override
		public boolean onLongClick(View arg0) {
			return false;
		}
		@Override
		public void onClick(View arg0) {
			int sourceId = arg0.getId();
			if (sourceId == R.id.calllog_item_relative) {
		       
						// Type 10 opens InfoReadActivity with title, content, type and account.
						// Type 11 opens SearchInfoActivity with name "all". Every other type opens
						// ChatActivity with the whole Bundle.
						if(msgType==10)
						{
							
							Intent intent2 = new Intent(getContext(), InfoReadActivity.class);
								intent2.putExtra("title",  mBundle.getString("nickname"));
								intent2.putExtra("content",  mBundle.getString("content"));
								intent2.putExtra("type",  msgType);
								intent2.putExtra("account",  mBundle.getString("account"));
							getContext().startActivity(intent2);
						}else if(msgType==11){
							Intent intent2 = new Intent(getContext(), SearchInfoActivity.class);
							intent2.putExtra("name","all");
						    getContext().startActivity(intent2);
						}else{
						Intent intent = new Intent(getContext(), ChatActivity.class);
						intent.putExtras(mBundle);
				    	getContext().startActivity(intent);
						}
					
			}
		}

}
