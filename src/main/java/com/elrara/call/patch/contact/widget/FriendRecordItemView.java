/*
 * Renders one row of friend search results or friend request records, from either a
 * FriendInfoModel or a cursor, and forwards taps to the detail screen or to the hosting
 * FriendSearchActivity. Each bind cancels the previous head picture task before starting a new
 * one, stores a model as the tag of the tappable area, and records the invite state that onClick
 * later checks. The model bind hides the status view; the cursor bind only sets its text and tag.
 */
package com.elrara.call.patch.contact.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.IMDBHelper;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.FriendDetailActivity;
import com.elrara.call.patch.contact.ui.FriendSearchActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.BaseServerHeadLinearItem;
import com.elrara.call.widget.RoundImageView;

public class FriendRecordItemView extends BaseServerHeadLinearItem implements View.OnClickListener, View.OnLongClickListener{
	private  static final String TAG="FriendRecordItemView";
	private Context context;
	private TextView nicknameTextView;
	private TextView sign;
	private TextView status;
	private RoundImageView headImageView;
	/**
	 * Invite state from the last bind: 0 and 1 make a status tap call the activity, while 2 and 3
	 * only label it.
	 */
	private int invite;
	private ServerPicHeadTask mServerPicHeadTask;
	private LinearLayout oper_linearlayout;

	public FriendRecordItemView(Context context) {
		super(context);
		this.context=context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.search_friend_list_item, this);
		initView();
	}
	
	private void initView(){
		headImageView=(RoundImageView) findViewById(R.id.headImage);
		nicknameTextView=(TextView) findViewById(R.id.nickname);
		oper_linearlayout=(LinearLayout) findViewById(R.id.oper_linearlayout);
		oper_linearlayout.setOnClickListener(this);
		sign=(TextView) findViewById(R.id.sign);
		status=(TextView) findViewById(R.id.status);
		headImageView.setOnClickListener(this);
		status.setOnClickListener(this);
		
		this.setOrientation(VERTICAL);

		LinearLayout line=new LinearLayout(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
		line.setBackgroundResource(R.drawable.shape_line);
		this.addView(line);
		
		setHead(headImageView);
	}
	
	public void setValue(FriendInfoModel mFriendInfoModel) {
		LogUtils.debug(TAG, "[setValue]" + mFriendInfoModel.getTimestamp());
		invite = mFriendInfoModel.getIsfriend();
		String account = mFriendInfoModel.getAccount();
		String nickName = mFriendInfoModel.getName();
		// The sign line shows the model's msg rather than its sign field.
		String sign_ = mFriendInfoModel.getMsg();
		// The previous row's head task is cancelled before a new one is started for this row.
		if (mServerPicHeadTask != null) {
			mServerPicHeadTask.cancel();
		}
		mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getContext(),
				headImageView, getHeadInterface(), mFriendInfoModel.getImage()
						.hashCode() + "", mFriendInfoModel.getImage(),
				R.drawable.friend_head_detail);
		if (TextUtils.isEmpty(nickName)) {
			nicknameTextView.setText(account);
		} else {
			nicknameTextView.setText(nickName);
		}
		sign.setText(sign_);
		oper_linearlayout.setTag(mFriendInfoModel);

		// Model binds always hide the status action even though invite is still recorded; the
		// cursor bind does not change this visibility.
		status.setVisibility(View.INVISIBLE);
	}
	
	public void setValue(Cursor mCursor) {
		// Column names here (account, nickename, content, head, invite, relationId) differ from
		// the friend table's and must match the record query exactly.
		String account = mCursor.getString(mCursor.getColumnIndex("account"));
		LogUtils.debug(TAG, "[setValue]" + mCursor.getString(mCursor.getColumnIndex("date")));
		String  nickName= IMDBHelper.decodeValue(mCursor
				.getString(mCursor.getColumnIndex("nickename")));
		String  sign_= IMDBHelper.decodeValue(mCursor.getString(mCursor.getColumnIndex("content")));
		String  head= mCursor.getString(mCursor.getColumnIndex("head"));
		invite=mCursor.getInt(mCursor.getColumnIndex("invite"));
		if(mServerPicHeadTask!=null){
			mServerPicHeadTask.cancel();
		}
		mServerPicHeadTask=FriendHeadDownload.getHeadPicTask(
				getContext(), headImageView, getHeadInterface(), head.hashCode()+"",
				head, R.drawable.friend_head_detail);
		if (TextUtils.isEmpty(nickName)) {
			nicknameTextView.setText(account);
		} else {
			nicknameTextView.setText(nickName);
		}
		sign.setText(sign_);
		// The status tag holds what the click needs: the relationId as an Integer for invite 0 and
		// the account String for invite 1. For 2 and 3 the tag keeps whatever an earlier bind
		// stored, and values outside 0 to 3 also keep the earlier label.
		if(invite==0){
			status.setTag(mCursor.getInt(mCursor.getColumnIndex("relationId")));
			status.setText("接受");
		}else if(invite==1){
			status.setTag(account);
			status.setText("添加");
		}else if(invite==2){
			status.setText("已接受");
		}else if(invite==3){
			status.setText("已添加");
		}
		// The tag model is built fresh on each bind, with isfriend copied from invite, so the
		// detail screen gets this row's own object.
		oper_linearlayout.setTag(getFriendInfoModel(mCursor));
	}

	private FriendInfoModel getFriendInfoModel(Cursor mCursor){
		FriendInfoModel mFriendInfoModel=new FriendInfoModel();
		mFriendInfoModel.setAccount(mCursor.getString(mCursor.getColumnIndex("account")));
		mFriendInfoModel.setName(IMDBHelper.decodeValue(mCursor
				.getString(mCursor.getColumnIndex("nickename"))));
		mFriendInfoModel.setSign(IMDBHelper.decodeValue(mCursor.getString(mCursor.getColumnIndex("content"))));
		mFriendInfoModel.setImage(mCursor.getString(mCursor.getColumnIndex("head")));
		mFriendInfoModel.setIsfriend(mCursor.getInt(mCursor.getColumnIndex("invite")));
		return mFriendInfoModel;
	}
	
	
	@Override
	public boolean onLongClick(View view) {
		return false;
	}

	@Override
	public void onClick(View view) {
		int v=view.getId();
		// Reads the tag from the field rather than from the clicked view; here both are the same
		// oper area.
		if(v==R.id.oper_linearlayout){
			FriendInfoModel mFriendInfoModel=(FriendInfoModel) oper_linearlayout.getTag();
			Intent mIntent=new Intent(getContext(), FriendDetailActivity.class);
			mIntent.putExtra("friendinfo", mFriendInfoModel);
			getContext().startActivity(mIntent);
		}else if(v==R.id.status){
			// The casts require the view's context to be a FriendSearchActivity; a status tap with
			// invite 2, 3 or any other value does nothing.
			if(invite==0){
				((FriendSearchActivity)getContext()).acceptFriend((Integer) status.getTag());
			}else if(invite==1){
				((FriendSearchActivity)getContext()).addFriend((String) status.getTag());
			}
		}
		
	}
}
