/*
 * Renders one row of a friend list from either a FriendInfoModel or a database cursor and opens
 * the friend's detail screen on tap. The cursor path first copies the row into one model object
 * owned by this view, then both paths meet in the same synchronized bind. That bind fills name,
 * distance, signature, last-online time, gender icon and an optional index letter, and starts the
 * head picture load. The bound model is stored as the tag of the tappable area, so the click
 * handler reads whichever model was bound last.
 */
package com.elrara.call.patch.contact.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.db.IMDBHelper;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.FriendDetailActivity;
import com.elrara.call.patch.contact.ui.FriendListActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.BaseServerHeadLinearItem;
import com.elrara.call.widget.RoundImageView;

import java.text.DecimalFormat;

public class FriendItemView extends BaseServerHeadLinearItem implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "FriendItemView";
	private Context context;
	private RoundImageView headImageView;
	private TextView nickNameTextView;
	private TextView telTextView;
	private TextView sign;
	private TextView distance;
	private LinearLayout operRelative;
	private LinearLayout linearlayoutbottom;

	private FriendInfoModel mFriendInfoModel;
	private ServerPicHeadTask mServerPicHeadTask;
	private TextView time;
	private TextView contactletter;
	/**
	 * Keeps at most one decimal digit and drops trailing zeros, e.g. 1234.0 becomes 1.2 after the
	 * km division and 850.0 becomes 850.
	 */
	DecimalFormat df = new DecimalFormat("#.#");

	private ImageView woman;

	private ImageView man;
	/**
	 * Account of the last bound friend; empty until the first setValue.
	 */
	private String account = "";

	public FriendItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.friend_list_item, this);
		initView();

	}

	private void initView() {
		headImageView = (RoundImageView) findViewById(R.id.headImage);
		nickNameTextView = (TextView) findViewById(R.id.nickname);
		time = (TextView) findViewById(R.id.time);
		telTextView = (TextView) findViewById(R.id.tel);
		sign = (TextView) findViewById(R.id.sign);
		distance = (TextView) findViewById(R.id.distance);
		operRelative = (LinearLayout) findViewById(R.id.oper_linearlayout);
		linearlayoutbottom = (LinearLayout) findViewById(R.id.linearlayout_bottom);
		woman = (ImageView) findViewById(R.id.woman);
		man = (ImageView) findViewById(R.id.man);
		contactletter = (TextView) findViewById(R.id.contact_zm);

		// Within this class's onClick the head view's id matches no branch, so only the oper area
		// leads to another screen.
		headImageView.setOnClickListener(this);
		operRelative.setOnClickListener(this);
		operRelative.setOnLongClickListener(this);
		setHead(headImageView);

		// Vertical orientation puts the 1px divider added below under the inflated row instead of
		// beside it.
		this.setOrientation(VERTICAL);

		LinearLayout line=new LinearLayout(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
		line.setBackgroundResource(R.drawable.shape_line);
		this.addView(line);
	}

	public synchronized void setValue(FriendInfoModel mFriendInfoModel,String accountStr,String keySearch) {
		operRelative.setTag(mFriendInfoModel);
		account=mFriendInfoModel.getAccount();
		// The index letter header shows only for a non-empty letter other than #, so entries
		// grouped under # get no header.
		if (!TextUtils.isEmpty(mFriendInfoModel.letter)&&!mFriendInfoModel.letter.equals("#")) {
			contactletter.setVisibility(View.VISIBLE);
			contactletter.setText(mFriendInfoModel.letter);
		}else{
			contactletter.setVisibility(View.GONE);
		}
		
		if (TextUtils.isEmpty(mFriendInfoModel.getName())) {
			nickNameTextView.setText(mFriendInfoModel.getAccount());
		} else {
			nickNameTextView.setText(mFriendInfoModel.getName());
		}
		// Coordinates of exactly 0 or 0.1 count as unset; the distance is computed when either
		// longitude or latitude holds another value, otherwise -- is shown.
		if ((mFriendInfoModel.getLng() != 0 && mFriendInfoModel.getLng() != 0.1)
				|| (mFriendInfoModel.getLat() != 0.0 && mFriendInfoModel
						.getLat() != 0.1)) {
			// Measured against the static lng and lat held in FriendListActivity; the result is
			// compared with 1000 and divided by 1000 for km, so it is read as meters.
			double distanceInt = AndroidUtils.getDistance(
					mFriendInfoModel.getLng(), mFriendInfoModel.getLat(),
					FriendListActivity.lng, FriendListActivity.lat);
			String dism = "";
			// Example: 2540 prints 2.5km, exactly 1000 stays in the meter branch as 1000m, and
			// 75.36 prints 75.4m.
			if (distanceInt > 1000) {
				dism = df.format(distanceInt / 1000) + "km";
			} else {
				dism = df.format(distanceInt) + "m";
			}
			distance.setText(dism);
		} else {
			distance.setText("--");
		}
		telTextView.setText(mFriendInfoModel.getAccount());
		sign.setText(mFriendInfoModel.getSign());
		time.setText(DateUtils.callTimeMinuteHanzi(mFriendInfoModel.getOnline()));
		// The image string's hashCode, turned into text, serves as the download key for the head
		// picture.
		mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getContext(),
				headImageView, getHeadInterface(), mFriendInfoModel.getImage()
						.hashCode() + "", mFriendInfoModel.getImage(),
				R.drawable.friend_head_detail);
		Log.d(TAG, "[setValue] "+mFriendInfoModel.getSex());
		// Sex values 1 and 0 both show the man icon; any other value shows the woman icon.
		if (1 == mFriendInfoModel.getSex()
				|| mFriendInfoModel.getSex() == 0) {
			man.setVisibility(View.VISIBLE);
			woman.setVisibility(View.INVISIBLE);
		} else {
			woman.setVisibility(View.VISIBLE);
			man.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void setValue(Cursor cursor,String accountStr,String keySearch) {
		setValue(getFriend(cursor),accountStr,keySearch);
	}

	/**
	 * Overwrites the shared model in place. Fields not read here, such as isfriend,
	 * keep values from earlier binds. Column names such as "ninckname" must match the table
	 * exactly.
	 */
	private FriendInfoModel getFriend(Cursor mCursor) {
		// Created lazily on the first cursor bind; model-based binds use their parameter and never
		// set this field.
		if (mFriendInfoModel == null) {
			mFriendInfoModel = new FriendInfoModel();
		}
		// Each getColumnIndex result is used directly, so the cursor must carry every column read
		// below.
		mFriendInfoModel.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
		// Name and sign pass through IMDBHelper.decodeValue; account, head, province and city are
		// read as stored.
		mFriendInfoModel.setName(IMDBHelper.decodeValue(mCursor.getString(mCursor
				.getColumnIndex("ninckname"))));
		mFriendInfoModel.setSign(IMDBHelper.decodeValue(mCursor.getString(mCursor
				.getColumnIndex("sign"))));
		mFriendInfoModel.setAccount(mCursor.getString(mCursor
				.getColumnIndex("num")));
		mFriendInfoModel.setImage(mCursor.getString(mCursor
				.getColumnIndex("head")));
		mFriendInfoModel.setRelationId((mCursor.getInt(mCursor
				.getColumnIndex("relationId"))));
		mFriendInfoModel.setStatus((mCursor.getInt(mCursor
				.getColumnIndex("status"))));
		mFriendInfoModel.setSex((mCursor.getInt(mCursor
				.getColumnIndex("sex"))));
		mFriendInfoModel.setAge((mCursor.getInt(mCursor
				.getColumnIndex("age"))));
		mFriendInfoModel.setProvince((mCursor.getString(mCursor
				.getColumnIndex("province"))));
		mFriendInfoModel.setCity((mCursor.getString(mCursor
				.getColumnIndex("city"))));
		mFriendInfoModel.setLat((mCursor.getDouble(mCursor
				.getColumnIndex("lat"))));
		mFriendInfoModel.setLng((mCursor.getDouble(mCursor
				.getColumnIndex("lng"))));
		mFriendInfoModel.setOnline(mCursor.getLong(mCursor
				.getColumnIndex("online")));
		return mFriendInfoModel;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tag is the model bound last; marking it as a friend writes into that object, which
		// for cursor binds is this view's own reused model.
		if (id == R.id.oper_linearlayout) {
			FriendInfoModel friendInfo = (FriendInfoModel) v.getTag();
			friendInfo.setIsfriend(1);
			Intent mIntent = new Intent(getContext(),
					FriendDetailActivity.class);
			mIntent.putExtra("friendinfo",
					friendInfo);
			getContext().startActivity(mIntent);
		} else if (id == R.id.dial) {

		}
	}

	@Override
	public boolean onLongClick(View v) {
		
		// Returning true consumes long presses on the oper area, so no click follows them.
		return true;
	}

	/**
	 * Returns the account from the last bind, or an empty string before any bind.
	 */
	public String getAccount() {
		return account;
	}

}
