/*
 * Tab container with a message-log tab (tag "1", index 0) and a dial tab (tag "2", index 1) that
 * shows DialActivity without its title; it opens on the dial tab. Two image buttons switch tabs
 * and flip both their selected states together, while currentPosition tracks the index shown. The
 * keyboard(boolean) callback records whether the dial keyboard is up. Tab switches hide it when
 * leaving the dial tab and show it again on return, through the parent MainActivity.
 */
package com.elrara.call.patch.dial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.elrara.call.comm.ui.BaseTabActivity_;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.patch.R;

public class RecordLogsActivity extends BaseTabActivity_ implements
		View.OnClickListener, TabHost.OnTabChangeListener{
	private static final String TAG = "RecordLogsActivity";

	private TabHost mTabHost;
	private RelativeLayout mBackLayout;
	private ImageView back;
	/**
	 * Starts at 1 to match setCurrentTab(1) in onCreate.
	 */
	private int currentPosition = 1;
	private ImageView dial_msg_choose;
	private ImageView dial_msg_choose1;
	/**
	 * Set only by keyboard(); read when switching tabs.
	 */
	private boolean isShowKeyboard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_main);
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("1")
				.setIndicator("1")
				.setContent(new Intent(this, MsgRecordActivity.class)));
		Intent intent = new Intent(this, DialActivity.class);
		intent.putExtra("isShowTitle", false);
		mTabHost.addTab(mTabHost.newTabSpec("2")
				.setIndicator("2")
				.setContent(intent));
		
		mTabHost.setOnTabChangedListener(this);
		dial_msg_choose = (ImageView) findViewById(R.id.dial_msg_choose);
		dial_msg_choose1 = (ImageView) findViewById(R.id.dial_msg_choose1);
		mBackLayout = (RelativeLayout) findViewById(R.id.linear_back);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		dial_msg_choose.setOnClickListener(this);
		dial_msg_choose1.setOnClickListener(this);
		mTabHost.setCurrentTab(1);
		// Each switch flips both buttons, so after this first flip their states stay paired
		// through later switches.
		dial_msg_choose.setSelected(!dial_msg_choose
				.isSelected());
		dial_msg_choose1.setSelected(!dial_msg_choose1
				.isSelected());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dial_msg_choose) {
			// Leaving the dial tab while its keyboard is up hides the keyboard on the activity
			// registered under tag "2".
			if (currentPosition != 0) {
				LogUtils.debug(TAG, "[onClick] currentPosition " + currentPosition);
				if( isShowKeyboard ){
					LogUtils.debug(TAG, "[onClick] isShowKeyboard " + isShowKeyboard);
					((MainActivity) getParent())
					.showOrHideKeyBoard(getLocalActivityManager().getActivity("2"), false);
				}
			}
			// Tapping the tab already shown changes nothing.
			if (currentPosition != 0) {
				currentPosition = 0;
				dial_msg_choose.setSelected(!dial_msg_choose
						.isSelected());
				dial_msg_choose1.setSelected(!dial_msg_choose1
						.isSelected());
				mTabHost.setCurrentTab(0);
			}
		} else if (id == R.id.dial_msg_choose1) {
			if (currentPosition != 1) {
				currentPosition = 1;
				dial_msg_choose.setSelected(!dial_msg_choose
						.isSelected());
				dial_msg_choose1.setSelected(!dial_msg_choose1
						.isSelected());
				mTabHost.setCurrentTab(1);
				// Returning to the dial tab shows the keyboard again if isShowKeyboard is still
				// set.
				if( isShowKeyboard ){
					((MainActivity) getParent())
					.showOrHideKeyBoard(getLocalActivityManager().getActivity("2"), true);
				}
			}
		} else if (id == R.id.back) {
			// When the current tab is the DialActivity, back updates the parent's keyboard icon,
			// then toggles that activity's pad. On the message tab it does nothing.
			if( getCurrentActivity() instanceof DialActivity ){
				if( getParent() instanceof MainActivity ){
					((MainActivity) getParent()).updateKeyBoardIcon();
				}
				((DialActivity)getCurrentActivity())
				.showOrHide();
			}
		}

	}

	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	public void showOrHideBack(boolean bShow) {
	}

	@Override
	public void keyboard(boolean isShow) {
		// Keeps the flag so the tab switches in onClick know whether to hide or re-show the
		// keyboard.
		isShowKeyboard = isShow;
	}

}
