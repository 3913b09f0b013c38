package com.elrara.call.member.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the card top-up screen. When it gets shorter (the soft keyboard opened) it sends message
 * 1 to the handler, which hides the top bar; when it grows again (the keyboard closed) it sends
 * message 0, which shows it.
 */
public class IPLayout extends LinearLayout {
	private Handler mHandler;

	public IPLayout(Context context) {
		super(context);
	}

	public IPLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) is no keyboard change.
		if (mHandler == null || oldh == 0 || h == oldh) {
			return;
		}
		mHandler.sendEmptyMessage(h < oldh ? 1 : 0);
	}
}
