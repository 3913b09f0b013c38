/*
 * Shows the profile of a user to be added, taken from a serialized AddFriendInfoModel in the
 * "friendInfo" extra, and lets the user type a request message. next sends the add-friend request,
 * and the reply comes back through mHandler into handleMessage. On success the model gets the
 * server's timestamp and relation id and is saved locally, and the screen finishes with result 1.
 * The head picture comes from BitmapCache when present; otherwise a download task is started and
 * later cancelled in onDestroy.
 */
package com.elrara.call.patch.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.imagecache.BitmapCache;
import com.elrara.call.patch.R;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.RoundImageView;
import com.elrara.call.widget.ServerPicOper;

public class FriendAddActivity extends BaseActivity {

	private static final String TAG = "FriendAddActivity";
	private String account;
	private EditText msg;
	private RoundImageView headImage;
	private TextView nickname;
	private TextView sign;
	private ServerPicOper mServerPicHead;
	private ServerPicHeadTask mServerPicHeadTask;
	private AddFriendInfoModel mAddFriendInfoModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend);
		headImage = (RoundImageView) findViewById(R.id.headImage);
		nickname = (TextView) findViewById(R.id.nickname);
		sign = (TextView) findViewById(R.id.sign);
		msg = (EditText) findViewById(R.id.msg);
		// Precondition: the intent must carry the model under "friendInfo". This line and the next
		// run outside the try block, so a missing extra is not caught.
		mAddFriendInfoModel = (AddFriendInfoModel) getIntent().getSerializableExtra("friendInfo");
		account = mAddFriendInfoModel.getAccount();
		try {
			// Shows the name, or the account when the name is null or empty.
			nickname.setText(TextUtils.isEmpty(mAddFriendInfoModel.getName()) ? mAddFriendInfoModel.getAccount() : mAddFriendInfoModel.getName());
			sign.setText(mAddFriendInfoModel.getSign());
			// The cache key is the decimal string of the hashCode of account and image joined
			// together, so it may be negative, such as "-1234".
			if (BitmapCache.getInstance().getBitmap("" + (account + mAddFriendInfoModel.getImage()).hashCode()) != null) {
				headImage.setImageBitmap(BitmapCache.getInstance().getBitmap("" + (account + mAddFriendInfoModel.getImage()).hashCode()));
			} else {
				mServerPicHead = new ServerPicOper(this);
				mServerPicHead.setHead(headImage);
				mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getApplicationContext(), headImage, mServerPicHead, mAddFriendInfoModel.getImage().hashCode() + "", mAddFriendInfoModel.getImage(), R.drawable.friend_head_detail);
			}
			if (!TextUtils.isEmpty(mAddFriendInfoModel.getName())) {
				msg.setText("我是" + SettingPreference.getNickName(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void next(View v) {
		LoadingProgress.showLoading(this, null);
		// The last argument is empty here, while FriendAddNextActivity passes its "msg" extra in
		// that place.
		RequestImpl_IM.addFriend(this, mHandler, DomicallPreference.getNum(this), DomicallPreference.getPasswd(this), account, msg.getText().toString(), "");
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// Replies of other types are only passed to the base class.
		if (baseInfoModel instanceof AddFriendInfoModel) {
			if (baseInfoModel.isSuccess()) {
				Toast.makeText(this, "添加好友成功",Toast.LENGTH_LONG).show();
				mAddFriendInfoModel.setTimestamp(baseInfoModel.getTimestamp());
				mAddFriendInfoModel.setRelationId(((AddFriendInfoModel) baseInfoModel).getRelationId());
				LogUtils.debug(TAG, "sign" + mAddFriendInfoModel.getSign());
				mAddFriendInfoModel.setSign(mAddFriendInfoModel.getSign());
				mAddFriendInfoModel.setMsg(msg.getText().toString());
				mAddFriendInfoModel.setInvite(1);
				// The model is saved after the invite flag and message are set, so the stored row
				// includes them.
				SearchFriendDBImpl.getInstance(this).addFreind(mAddFriendInfoModel);
				setResult(1);
				finish();
			} else {
				// On failure the screen stays open, so the user can send again.
				Toast.makeText(this, "添加好友失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects data holding a "time" extra, which is what FriendAddNextActivity returns. If
		// data were null, this would throw.
		if (requestCode == 0 && resultCode == 1) {
			mAddFriendInfoModel.setTimestamp(data.getStringExtra("time"));
			setResult(1, new Intent().putExtra("friendInfo", mAddFriendInfoModel));
			finish();
		}
	}

	public void cancel(View v) {
		finish();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task exists only when the cache had no picture, so it may be null.
		if (mServerPicHeadTask != null) {
			mServerPicHeadTask.cancel();
		}
	}

}
