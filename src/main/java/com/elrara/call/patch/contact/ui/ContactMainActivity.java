/*
 * Shows two tabs, a friend list and a contact list, that are switched by tapping one of two header
 * labels rather than the TabHost's own indicators. onCreate adds the tabs in a fixed order and
 * then selects the friend tab. chooseTab keeps three things in step: the underline under the
 * chosen header, the isShowfriend flag and the TabHost's current tab.
 */
package com.elrara.call.patch.contact.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrara.call.contact.ui.ContactActivity;
import com.elrara.call.patch.R;

public class ContactMainActivity extends TabActivity implements View.OnClickListener {
	private TabHost mTabHost;

	/**
	 * Half the display width in pixels, used as the underline width (a 1080-px-wide screen gives
	 * 540). It stays 0 until onCreate sets it.
	 */
	private int screen_width_half = 0;
	private boolean isShowfriend = true;
	private TextView myfriend, contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_main);
		mTabHost = getTabHost();
		// Must run before the two setTextColor calls, because the header fields are null until
		// initView looks them up.
		initView();

		contact.setTextColor(getResources().getColor(R.color.title_color));
		myfriend.setTextColor(getResources().getColor(R.color.title_color));
		// The friend list is tab index 0 and the contact list is index 1; chooseTab depends on
		// this order through setCurrentTab(0) and setCurrentTab(1).
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1").setContent(new Intent(this, FriendListActivity.class)));
		Intent contactIntent = new Intent(this, ContactActivity.class);
		// The contact tab is told to hide its own title, since this screen already supplies the
		// headers.
		contactIntent.putExtra("isShowTitle", false);
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("2").setContent(contactIntent));
		// Computed before chooseTab(true) so the first underline is not drawn with zero width.
		screen_width_half = getResources().getDisplayMetrics().widthPixels / 2;
		chooseTab(true);

	}

	private void initView() {
		myfriend = (TextView) findViewById(R.id.friend);
		contact = (TextView) findViewById(R.id.contact);
		myfriend.setOnClickListener(this);
		contact.setOnClickListener(this);

	}

	/**
	 * Loads a new underline drawable on each call and gives it explicit bounds, because
	 * setCompoundDrawables does not size the drawable itself. The drawable goes under the chosen
	 * header, the other header's drawable is cleared, and the matching tab is shown.
	 */
	private void chooseTab(boolean isShowfriend) {

		Drawable mDrawable = this.getResources().getDrawable(R.drawable.search_main_title_bottom);
		mDrawable.setBounds(0, 0, screen_width_half, mDrawable.getIntrinsicHeight());
		if (isShowfriend) {
			this.isShowfriend = true;
			myfriend.setCompoundDrawables(null, null, null, mDrawable);
			contact.setCompoundDrawables(null, null, null, null);
			mTabHost.setCurrentTab(0);
		} else {
			this.isShowfriend = false;
			contact.setCompoundDrawables(null, null, null, mDrawable);
			myfriend.setCompoundDrawables(null, null, null, null);
			mTabHost.setCurrentTab(1);
		}
	}

	@Override
	public void onClick(View v) {
		// A view with any other id is ignored.
		switch (v.getId()) {
		case R.id.friend:
			chooseTab(true);
			break;
		case R.id.contact:
			chooseTab(false);
			break;
		}
	}

}
