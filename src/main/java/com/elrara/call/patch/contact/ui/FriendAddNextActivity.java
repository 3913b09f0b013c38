/*
 * Sends an add-friend request for the account given in the "account" extra. The request carries
 * the typed message and the "msg" extra. On success it finishes with result 1 and the server
 * timestamp under "time", which is the form FriendAddActivity.onActivityResult reads. On failure
 * it shows a toast and stays open.
 */
package com.elrara.call.patch.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.patch.R;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;

public class FriendAddNextActivity extends BaseActivity {

	private EditText msg;
	private String account;
	private String msgExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriendnext);
		msg = (EditText) findViewById(R.id.msg);
		// Either extra is null if the caller left it out, and is passed on unchanged.
		msgExtra = getIntent().getStringExtra("msg");
		account = getIntent().getStringExtra("account");
	}

	public void save(View v) {
		LoadingProgress.showLoading(this, null);
		// The reply arrives through mHandler in handleMessage.
		RequestImpl_IM.addFriend(this, mHandler, DomicallPreference.getNum(this), DomicallPreference.getPasswd(this), account, msg.getText().toString(), msgExtra);
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof AddFriendInfoModel) {
			if (baseInfoModel.isSuccess()) {
				Toast.makeText(this, "添加好友成功", Toast.LENGTH_LONG).show();
				setResult(1,new Intent().putExtra("time", baseInfoModel.getTimestamp()));
				finish();
			} else {
				Toast.makeText(this, "添加好友失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void back(View v) {
		finish();
	}
}
