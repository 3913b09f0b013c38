/*
 * Shows an inflated two-choice dial panel, reports the pick to a weakly held listener and then
 * hides itself. Only the two choice views call the listener, with 0 or 1; cancel, the background
 * and any other click just end in GONE, so the caller must make the panel visible again.
 */
package com.elrara.call.patch.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrara.call.login.widget.LoginLayout;
import com.elrara.call.patch.R;

import java.lang.ref.WeakReference;

public class DialChooseWidget extends LoginLayout implements View.OnClickListener {
	private TextView custom_dial;
	private TextView free_dial;
	private TextView cancel;
	
	/**
	 * Held weakly, so the panel does not keep its listener reachable; once the listener is
	 * collected, clicks still hide the panel but report nothing.
	 */
	private WeakReference<DialChooseListener> mSexChooseListener;


	public DialChooseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.dial_choose, this);

		custom_dial = (TextView) findViewById(R.id.custom_dial);
		free_dial = (TextView) findViewById(R.id.free_dial);
		cancel = (TextView) findViewById(R.id.cancel);

		custom_dial.setOnClickListener(this);
		free_dial.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Clicks on the panel background also reach onClick, match no id branch and still dismiss
		// the panel.
		this.setOnClickListener(this);
	}

	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.custom_dial) {
			if (mSexChooseListener!=null && mSexChooseListener.get()!=null) {
				mSexChooseListener.get().onDialChoose(0);
			}
		} else if (id == R.id.free_dial) {
			if (mSexChooseListener!=null && mSexChooseListener.get()!=null) {
				mSexChooseListener.get().onDialChoose(1);
			}
		} else if (id == R.id.cancel) {

		} else {

		}

		setVisibility(View.GONE);
	}

	public static interface DialChooseListener {
		public void onDialChoose(int dialType);
	}

	/**
	 * Passing null clears and drops the reference; any other value replaces it, so at most one
	 * listener is held.
	 */
	public void setDialChooseListener(DialChooseListener listener) {
		if(listener==null){
			if(mSexChooseListener!=null){
				mSexChooseListener.clear();
			}
			mSexChooseListener=null;
		}else{
			mSexChooseListener=new WeakReference<DialChooseListener>(listener);
		}
		
	}
}
