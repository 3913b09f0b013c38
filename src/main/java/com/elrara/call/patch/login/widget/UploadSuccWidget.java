/*
 * A panel with pay and login views that forwards each click, including clicks on the panel itself,
 * to one weakly held listener. Unlike SexChooseWidget it neither interprets clicks nor hides; the
 * listener receives the clicked View and must tell pay, login and the panel apart by its id.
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

public class UploadSuccWidget extends LoginLayout implements android.view.View.OnClickListener{
	private TextView pay, login;
    private WeakReference<UploadSuccChooseListener>mUploadSuccChooseListener;
	public UploadSuccWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.upload_succ_choose, this);

		 pay = (TextView)findViewById(R.id.pay);
		 login = (TextView)findViewById(R.id.login);
		 
		 pay.setOnClickListener(this);
		 login.setOnClickListener(this);
		 
		 setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// With no listener, or one already collected, a click does nothing.
		if(this.mUploadSuccChooseListener != null&&mUploadSuccChooseListener.get()!=null){
			mUploadSuccChooseListener.get().onUploadSuccChoose(v);
		}
	}
	
	/**
	 * Null clears and drops the reference; otherwise sexChooseListener is wrapped in a new weak
	 * reference.
	 */
	public void setUploadSuccChooseListener(UploadSuccChooseListener sexChooseListener){
		if(sexChooseListener == null){
			if(mUploadSuccChooseListener != null)
				mUploadSuccChooseListener.clear();
			mUploadSuccChooseListener = null;
		}else{
			this.mUploadSuccChooseListener = new WeakReference<UploadSuccChooseListener>(sexChooseListener);
		}
	}
	public interface UploadSuccChooseListener{
		public void onUploadSuccChoose(View v);
	}

}
