/*
 * Draws one fixed header entry of a friend list whose icon resource decides both its look and
 * where a tap leads. setIcon stores the resource id that onClick later compares: search_play opens
 * the search screen, recommed_friend opens the recommend screen, and any other id, or no icon set
 * yet (resId 0), makes taps do nothing.
 */
package com.elrara.call.patch.contact.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.member.ui.RecommendActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.FriendSearchActivity;

public class FriendAddItemView extends RelativeLayout implements View.OnClickListener{
	private TextView friend_add_count;
	private ImageView mImageView;
	private int resId;
	public FriendAddItemView(Context context) {
		this(context,null);
	}
	
	public FriendAddItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mLayoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.friend_head_item, this);
		friend_add_count= (TextView) findViewById(R.id.friend_add_count);
		mImageView=(ImageView) findViewById(R.id.headImage);
		this.setOnClickListener(this);
	}
	
	public void setIcon(int imageRes){
		resId=imageRes;
		mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageRes));
		// The recommend entry hides the top_buttom view and replaces the nickname text with the
		// recommend title; other icons keep the layout's defaults.
		if(imageRes==R.drawable.recommed_friend){
			findViewById(R.id.top_buttom).setVisibility(View.GONE);
			((TextView)findViewById(R.id.nickname)).setText(getResources().getString(R.string.member_recommend_title));
		}
	}
	public void setCount(int count){
		// Zero or negative counts hide the badge with INVISIBLE, which keeps its space in the
		// layout; e.g. setCount(-3) shows nothing, while setCount(5) shows 5.
		if(count<=0){
			friend_add_count.setText("0");
			friend_add_count.setVisibility(View.INVISIBLE);
		}else{
			friend_add_count.setText(""+count);
			friend_add_count.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if(resId==R.drawable.search_play){
			Intent mIntent=new Intent(getContext(),FriendSearchActivity.class);
			getContext().startActivity(mIntent);
		}else if(resId==R.drawable.recommed_friend){
			Intent mIntent=new Intent(getContext(),RecommendActivity.class);
			getContext().startActivity(mIntent);
		}
	}
}
