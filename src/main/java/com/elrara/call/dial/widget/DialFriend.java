/*
 * Binds a friend's server profile and the matching local contact into a detail view that was
 * already inflated and is passed in, and handles the action rows of that view. The constructor
 * looks up the child views and registers itself as the click listener of the action rows. setValue
 * must run before any click, because onClick reads the stored FriendInfoModel. setValue loads the
 * avatar; formats sex, age, distance and last-online time; and shows or hides the add, invite,
 * free and message rows. Which rows show depends on whether the contact is stored locally, is
 * already a friend or is the user's own account.
 */
package com.elrara.call.dial.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.contact.logic.ContactLogic;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.ui.R;
import com.elrara.call.widget.RoundImageView;
import com.elrara.call.widget.ServerPicOper;

import java.text.DecimalFormat;

public class DialFriend implements View.OnClickListener{
	
	private View mView = null;
	private Context mContext;
	private TextView name ;//昵称
	private TextView sex ;//性别
	private TextView age ;//年龄
	private TextView time ;//时间
	private TextView distance ;//距离
	private RoundImageView head;//头像
	private TextView num;//电话号码
	private TextView num1;
	private TextView num2;
	private TextView num3;
	private TextView num4;
	private RelativeLayout dial;
	private RelativeLayout invite;
	private RelativeLayout free;
	private RelativeLayout msg;
	private RelativeLayout add;
	private FriendInfoModel mFriendInfoModel;
	private ServerPicOper mServerPicOper;
	
	public DialFriend(Context context, View v){
		this.mContext = context;
		mView = v;
		
		name = (TextView) mView.findViewById(R.id.name);			
		sex = (TextView) mView.findViewById(R.id.sex);
		age = (TextView) mView.findViewById(R.id.age);
		time = (TextView) mView.findViewById(R.id.time);
		distance = (TextView) mView.findViewById(R.id.distance);
		head = (RoundImageView) mView.findViewById(R.id.head);
		num = (TextView) mView.findViewById(R.id.num);
		// This ServerPicOper is bound to the head view once and reused for every avatar load in
		// setValue.
		mServerPicOper = new ServerPicOper(mContext);
		mServerPicOper.setHead(head);
		num1 = (TextView) mView.findViewById(R.id.num1);
		num2 = (TextView) mView.findViewById(R.id.num2);
		num3 = (TextView) mView.findViewById(R.id.num3);
		num4 = (TextView) mView.findViewById(R.id.num4);
		dial = (RelativeLayout) mView.findViewById(R.id.dial_contact);
		invite = (RelativeLayout) mView.findViewById(R.id.dial_friend_invite);
		add = (RelativeLayout) mView.findViewById(R.id.dial_contact_add);
		free = (RelativeLayout) mView.findViewById(R.id.dial_friend_free);
		msg = (RelativeLayout) mView.findViewById(R.id.dial_friend_msg);
		
		dial.setOnClickListener(this);
		invite.setOnClickListener(this);
		free.setOnClickListener(this);
		msg.setOnClickListener(this);
		add.setOnClickListener(this);
	}
	
	public void setValue(FriendInfoModel model, Contact mContact){
		mFriendInfoModel = model;
		
		// The image string's hashCode is passed as a string key together with the image itself, so
		// getImage must not be null.
		FriendHeadDownload.getHeadPicTask(mContext.getApplicationContext(), head, mServerPicOper, 
				model.getImage().hashCode()+"", model.getImage(),  R.drawable.friend_head_detail);
		
		name.setText(model.getName());
		num.setText(model.getAccount());
		// Overrides the line above, so an empty nickname shows the account instead.
		if (!TextUtils.isEmpty(model.getName())) {
			name.setText(model.getName());
		} else {
			name.setText(model.getAccount());
		}

		age.setText(model.getAge()+"岁");
		// Sex values 0 and 1 both get the male style; any other value is shown as female.
		if (1 == model.getSex() || 0 == model.getSex()) {//男
			sex.setBackgroundResource(R.drawable.sex_male_bg);
			sex.setText("男");
			Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.search_location_male);
			//这里必须要做setBounds操作,否则不会显示
			mDrawable.setBounds(0,0,mDrawable.getIntrinsicWidth(),mDrawable.getIntrinsicHeight());
			sex.setCompoundDrawables(mDrawable,null, null, null);
		} else {
			sex.setBackgroundResource(R.drawable.sex_fmale_bg);
			sex.setText("女");
			Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.search_location_famle);
			//这里必须要做setBounds操作,否则不会显示
			mDrawable.setBounds(0,0,mDrawable.getIntrinsicWidth(),mDrawable.getIntrinsicHeight());
			sex.setCompoundDrawables(mDrawable,null,null,null);
		}
		
		// Both longitude and latitude must be 0 or 0.1 to count as unknown; these are exact double
		// comparisons, so only those literal values match.
		if((0 == model.getLng() || 0.1 == model.getLng())&&(0 == model.getLat() || 0.1 == model.getLat())){
			distance.setText("--");
		}else{
			// The context must be a DialActivity in the records tab (RecordLogsActivity) of
			// MainActivity. Its lng and lat strings must parse as doubles, or parseDouble throws.
			double dis = AndroidUtils.getDistance(model.getLng(), model.getLat(), Double.parseDouble(((MainActivity)((DialActivity)mContext).getParent().getParent()).lng),
					Double.parseDouble(((MainActivity)((DialActivity)mContext).getParent().getParent()).lat));
			
			// Distances over 1000 are divided into km, with at most one decimal. For example,
			// 2500.0 gives "2.5km" and 800.0 gives "800m".
			DecimalFormat df = new DecimalFormat("#.#");
			String mdis = dis>1000?df.format(dis/1000)+"km":df.format(dis)+"m";
			distance.setText(mdis);
		}
		// The last-online time uses the same formatter as call-log dates.
		time.setText(DateUtils.callTimeMinuteHanzi(model.getOnline()));		
	
		// num2 and num4 fill string-resource templates with the contact phone and the server
		// account.
		num2.setText(String.format(mContext.getResources().getString(R.string.dial_no_friend_num2), mContact.phone));
		num4.setText(String.format(mContext.getResources().getString(R.string.dial_friend_num4), model.getAccount()));
		// An id of -1 marks a contact that is not stored locally, so the add row, line2 and num1
		// are shown only then.
		if(mContact.id == -1){
			
			mView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
			add.setVisibility(View.VISIBLE);
			num1.setText(String.format(mContext.getResources().getString(R.string.dial_no_friend_num2), mContact.phone));
		}else{
			add.setVisibility(View.GONE);
			mView.findViewById(R.id.line2).setVisibility(View.GONE);
		}
		// Invite is hidden for an existing friend (isfriend 1) and for the number stored in
		// DomicallPreference as the user's own.
		if(model.getIsfriend() == 1 || model.getAccount().equals(DomicallPreference.getNum(mContext))){
			invite.setVisibility(View.GONE);
			mView.findViewById(R.id.line3).setVisibility(View.GONE);
		}else{
			invite.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.line3).setVisibility(View.VISIBLE);
		}
		// For the user's own account, the free and message rows are hidden together with line4 and
		// line5.
		if(model.getAccount().equals(DomicallPreference.getNum(mContext))){
			free.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			mView.findViewById(R.id.line4).setVisibility(View.GONE);
			mView.findViewById(R.id.line5).setVisibility(View.GONE);
		}else{
			free.setVisibility(View.VISIBLE);
			msg.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.line4).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.line5).setVisibility(View.VISIBLE);			
		}
		
		
		
	}

	/**
	 * Target activities are resolved by class name at run time; if a class is missing, only the
	 * ClassNotFoundException is printed and the tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dial_contact:
			
			break;
		case R.id.dial_friend_invite:
			try {
				Intent intent=new Intent(mContext,Class.forName("com.elrara.call.patch.contact.ui.FriendAddActivity"));
				// The whole FriendInfoModel is handed over as the friendInfo extra.
				intent.putExtra("friendInfo", mFriendInfoModel);
				mContext.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}		
			break;
		case R.id.dial_contact_add:
			// Adds the account shown in num, which setValue filled from the model, not the
			// contact's phone.
			ContactLogic.getInstance().addContact(mContext, num.getText().toString());
			break;
		case R.id.dial_friend_free:

			DialLogic.getInstance().dial_free(mContext,mFriendInfoModel.getName(),mFriendInfoModel.getAccount(), mFriendInfoModel.getImage(), -1, false);
			break;
		case R.id.dial_friend_msg:
			// ChatActivity receives account, nickname and image as separate string extras.
			Bundle mBundle = new Bundle();
			mBundle.putString("account", mFriendInfoModel.getAccount());
			mBundle.putString("nickname", mFriendInfoModel.getName());
			mBundle.putString("image", mFriendInfoModel.getImage());
			try {
				 Intent intent=new Intent(mContext,Class.forName("com.elrara.call.patch.contact.ui.ChatActivity"));
				 intent.putExtras(mBundle);				 
				 mContext.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
			break;
		default:
			break;
		}
	}

	/**
	 * 获取视图
	 * @return the mView
	 */
	public View getView() {
		return mView;
	}	
}
