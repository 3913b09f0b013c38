/*
 * Binds a card for a number that is not a known friend, showing its name (or "陌生人"), the number
 * and hint texts, with dial, invite and add buttons. setValue fills the card, and onClick passes
 * the number shown in num to ContactLogic. The add button and line3 appear only for contacts whose
 * id is -1.
 */
package com.elrara.call.dial.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.contact.logic.ContactLogic;
import com.elrara.call.db.model.Contact;
import com.elrara.call.ui.R;

public class DialStranger implements View.OnClickListener {
	
	private Context mContext;
	
	private View mView = null;
	private TextView name, num, num1, num2;

	private RelativeLayout dial, invite, add;

	public DialStranger(Context mContext, View v) {
		this.mContext = mContext;
		mView = v;
		name = (TextView) mView.findViewById(R.id.name);
		num = (TextView) mView.findViewById(R.id.num);
		num1 = (TextView) mView.findViewById(R.id.num1);
		num2 = (TextView) mView.findViewById(R.id.num2);
		dial = (RelativeLayout) mView.findViewById(R.id.dial_contact);
		invite = (RelativeLayout) mView.findViewById(R.id.dial_contact_invite);
		add = (RelativeLayout) mView.findViewById(R.id.dial_contact_add);
		
		dial.setOnClickListener(this);
		invite.setOnClickListener(this);
		add.setOnClickListener(this);
	}

	public void setValue(Contact mContact) {
		if (TextUtils.isEmpty(mContact.name)) {
			name.setText("陌生人");
		} else {
			name.setText(mContact.name);
		}
		num.setText(mContact.phone);
		num1.setText(String.format(mContext.getResources().getString(
				R.string.dial_no_friend_num1),mContact.phone));
		// An id of -1 shows the add row and fills the num2 hint. Any other id hides them and
		// leaves num2 with its earlier text.
		if (mContact.id == -1) {
			mView.findViewById(R.id.line3).setVisibility(View.VISIBLE);
			add.setVisibility(View.VISIBLE);
			num2.setText(String.format(mContext.getResources().getString(
					R.string.dial_no_friend_num2),mContact.phone));
		}else{
			add.setVisibility(View.GONE);
			mView.findViewById(R.id.line3).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// A click on dial_contact does nothing here. Invite and add read the number back from the
		// num view, so setValue must have run first.
		if (viewId != R.id.dial_contact) {
			if (viewId == R.id.dial_contact_invite) {
				ContactLogic.getInstance().inviteMsg(mContext, num.getText().toString());
			} else if (viewId == R.id.dial_contact_add) {
				ContactLogic.getInstance().addContact(mContext, num.getText().toString());
			}
		}
	}
	
	public View getView(){
		return mView;
	}

}
