/*
 * Renders one nearby-user row: avatar, nickname, signature, a gender badge, last-online time and
 * distance. setValue fills every field from a FriendInfoModel. It either uses the model's own
 * distance or computes one from its coordinates and the search screen's static position. The
 * avatar loads through FriendHeadDownload, using a placeholder until the image arrives. The row
 * keeps the model both in a field and as the tag of the operation area. Tapping either the avatar
 * or that area opens a friend-detail activity, which is looked up by class name at run time.
 */
package com.elrara.call.search.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.search.ui.SearchLocationActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.ui.R;
import com.elrara.call.widget.BaseServerHeadLinearItem;
import com.elrara.call.widget.RoundImageView;

import java.text.DecimalFormat;

public class SearchLocationItemView extends BaseServerHeadLinearItem implements View.OnClickListener,View.OnLongClickListener {
    private RoundImageView headImageView; 
    
    private TextView nicknameTextView;
    
    private TextView sex;
    
    private TextView time;
    private TextView distance;
    private LinearLayout oper;
    
    private TextView sign;
    
    private int invite;
    
    private FriendInfoModel mFriendInfoModel;
    
    /**
     * The pattern "#.#" keeps at most one decimal and drops a trailing zero, so 2.0 shows as "2"
     * and 1.534 shows as "1.5".
     */
    private DecimalFormat df = new DecimalFormat("#.#");
    
    private  ServerPicHeadTask mServerPicHeadTask;
    
    private Context context;
    
    
    public SearchLocationItemView(Context context) {
    	super(context);
    	this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_location_list_item, this);
        
        initView();
    }

    private void initView() {
    	headImageView = (RoundImageView) findViewById(R.id.headImage);
    	setHead(headImageView);
    	
    	nicknameTextView = (TextView) findViewById(R.id.nickname);
    	distance = (TextView) findViewById(R.id.distance);
    	sex = (TextView) findViewById(R.id.sex);
    	time = (TextView) findViewById(R.id.time);
    	sign =  (TextView) findViewById(R.id.sign);
    	oper = (LinearLayout) findViewById(R.id.oper_linearlayout);
    	
    	oper.setOnClickListener(this);
		headImageView.setOnClickListener(this);
		
		// Vertical orientation stacks the one-pixel divider under the inflated row content.
		setOrientation(LinearLayout.VERTICAL);
		// Divider line below the item
		LinearLayout layout = new LinearLayout(context);
    	layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
    	layout.setBackgroundResource(R.drawable.shape_line);
    	// The divider is added after the layout is inflated, so it is always the last child.
    	addView(layout);
	}
    
    
    
    public void setValue(FriendInfoModel mFriendInfoModel){
    	this.mFriendInfoModel = mFriendInfoModel;
    	
    	String distanceStr = "";
    	double distance1 = mFriendInfoModel.getDistance();
    	// A positive model distance is in metres: 850 shows "850m", and 1534 becomes 1.534 and
    	// shows "1.5km". Exactly 1000 stays "1000m".
    	if (distance1 > 0) {
			if (distance1 > 1000) {
				distanceStr = df.format(distance1 / 1000) + "km";
			} else {
				distanceStr = df.format(distance1) + "m";
			}
			distance.setText(distanceStr);
		} else if (mFriendInfoModel.getLng() != 0 && mFriendInfoModel.getLng() != 0.1 || mFriendInfoModel.getLat() != 0 && mFriendInfoModel.getLat() != 0.1) {
			distance1 = AndroidUtils.getDistance(
					mFriendInfoModel.getLng(),
					mFriendInfoModel.getLat(),
					Double.parseDouble(SearchLocationActivity.lng), 
					Double.parseDouble(SearchLocationActivity.lat));
			if (distance1 > 1000) {
				distanceStr = df.format(
						distance1 / 1000) + "km";
			} else {
				distanceStr = df.format(distance1)
						+ "m";
			}
			distance.setText(distanceStr);
		} else {
			// With no usable distance or coordinates, a dash placeholder is shown.
			distance.setText("--");
		}
    	
    	// The operation area's click handler reads the model from this tag.
    	oper.setTag(mFriendInfoModel);

    	nicknameTextView.setText(mFriendInfoModel.getName());
    	sign.setText(mFriendInfoModel.getSign());
    	
    	// Sex codes 0 and 1 both show the male badge, and every other value shows the female one.
    	if(1 == mFriendInfoModel.getSex() || mFriendInfoModel.getSex() == 0 ){
    		sex.setBackgroundResource(R.drawable.sex_male_bg);
    		sex.setText("男");
    		Drawable mDrawable = getResources().getDrawable(R.drawable.search_location_male);
    		if(mDrawable!=null){
    			// setCompoundDrawables uses the drawable's current bounds, so they are set to the
    			// intrinsic size first; without them the icon would not appear.
    			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    		}
    		sex.setCompoundDrawables(mDrawable,null,null,null);
    	}else {
    		sex.setBackgroundResource(R.drawable.sex_fmale_bg);
    		sex.setText("女");
    		Drawable mDrawable = getResources().getDrawable(R.drawable.search_location_famle);
    		if(mDrawable!=null){
    			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    		}
    		sex.setCompoundDrawables(mDrawable,null,null,null);
    	}
    	
    	// getOnline() is passed straight to the same minute-level formatter used for other call
    	// times.
    	time.setText(DateUtils.callTimeMinuteHanzi(mFriendInfoModel.getOnline()));
    	
    	// An empty or null image shows the default head bitmap at once, with no download started.
    	if (TextUtils.isEmpty(mFriendInfoModel.getImage())) {
            headImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.friend_head_detail));
    	} else {
            // The cache key is the image URL's hashCode as a string, and friend_head_detail is
            // shown while the download runs.
            mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getContext(), headImageView, 
            		 getHeadInterface(), 
            		"" + mFriendInfoModel.getImage().hashCode(),
            		mFriendInfoModel.getImage(),R.drawable.friend_head_detail);
         }
    }
    
    public void setValue(Cursor mCursor){
    	
    }
    
	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the avatar sends the model kept in the field from the last setValue call.
		case R.id.headImage:
				try {
					// The activity is resolved by name, so if the class is not present, the
					// exception is printed and nothing opens.
					Intent intent = new Intent(getContext(),Class.forName("com.elrara.call.patch.contact.ui.FriendDetailActivity"));
					intent.putExtra("friendinfo", mFriendInfoModel);
					getContext().startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			
			break;
		case R.id.oper_linearlayout:
			
			try {
				Intent intent = new Intent(getContext(),Class.forName("com.elrara.call.patch.contact.ui.FriendDetailActivity"));
				// Tapping the operation area sends the model stored in its tag, which is the same
				// model set in setValue.
				intent.putExtra("friendinfo", (FriendInfoModel)oper.getTag());
				getContext().startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		
			break;
		default:
			break;
		}
	}
    
}
