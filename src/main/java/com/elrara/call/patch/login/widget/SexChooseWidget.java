/*
 * A choice panel that reports male or female to a listener and hides itself after any click.
 * Clicks on either option, on cancel or on the panel itself all end in setVisibility(GONE). Only
 * the male and female views call onSexChoose, with 1 and 2. The listener is held through a
 * WeakReference, so the panel does not keep it alive, and a collected listener is skipped.
 */
package com.elrara.call.patch.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrara.call.login.widget.LoginLayout;
import com.elrara.call.patch.R;

import java.lang.ref.WeakReference;

public class SexChooseWidget extends LoginLayout implements android.view.View.OnClickListener{
	private TextView male, fmale, cancel;
    private WeakReference<SexChooseListener>mSexChooseListener;
	public SexChooseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sex_choose, this);

		 male = (TextView)findViewById(R.id.male);
		 fmale = (TextView)findViewById(R.id.fmale);
		 cancel = (TextView)findViewById(R.id.cancel);
		 
		 male.setOnClickListener(this);
		 fmale.setOnClickListener(this);
		 cancel.setOnClickListener(this);
		 
		 // Panel clicks reach onClick too; their id matches none of the three, so they only hide
		 // the panel.
		 setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		 if(id == R.id.male){
		// Both checks are needed: the field is null when no listener is set, and get() is null
		// once the listener has been collected.
		if(this.mSexChooseListener != null&&mSexChooseListener.get()!=null){
			mSexChooseListener.get().onSexChoose(1);
		}
		
	}else if(id == R.id.fmale){
		 if(this.mSexChooseListener != null&&mSexChooseListener.get()!=null){
			 mSexChooseListener.get().onSexChoose(2);
		}
	}else if(id == R.id.cancel){
		
	}
		 
		setVisibility(View.GONE);
	}
	
	/**
	 * Null clears and drops the reference; otherwise a new weak reference replaces the old one.
	 */
	public void setSexChooseListener(SexChooseListener sexChooseListener){
		if(sexChooseListener == null){
			if(mSexChooseListener != null)
				mSexChooseListener.clear();
			mSexChooseListener = null;
		}else{
			this.mSexChooseListener = new WeakReference<SexChooseListener>(sexChooseListener);
		}
	}
	public interface SexChooseListener{
		public void onSexChoose(int sex);
	}

}
