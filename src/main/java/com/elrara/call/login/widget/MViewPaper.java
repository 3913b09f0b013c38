/*
 * Leaves ViewPager paging as it is but, once setCanLogin(true) is called, also calls
 * LoginInterface.login() when a touch ends left of where it started with more horizontal than
 * vertical travel. Every event still goes on to the ViewPager handlers, so the gesture also pages
 * as usual.
 */
package com.elrara.call.login.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**ViewPager手势拦截**/
public class MViewPaper extends ViewPager {
	private float x;
	private float y;
	private LoginInterface mLoginInterface;
	public MViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	private boolean isCanLogin = false;
	public MViewPaper(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		 if (!isCanLogin ) {
			return super.onInterceptTouchEvent(arg0);
		}
		switch (arg0.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is stored in both handlers; whichever sees ACTION_DOWN later
			// overwrites it.
			x = arg0.getX();
			y = arg0.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isCanLogin ) {
			return super.onTouchEvent(ev);
		}
		System.out.println(ev.getAction() + ">>>>>>>");
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			float danX = ev.getX() - x;
			float danY = ev.getY() - y;
			// Example: down at (300, 100) and up at (120, 140) give danX -180 and danY 40; 180 >
			// 40, so login() is called. A rightward or mostly vertical move is not.
			if (danX < 0) {
				if (Math.abs(danX) > Math.abs(danY)) {
					if (null != mLoginInterface) {
						mLoginInterface.login();
					}
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface LoginInterface {
		
		void login();
	}

	public void setLoginInterface(LoginInterface mLoginInterface) {
		this.mLoginInterface = mLoginInterface;
	}

	public void setCanLogin(boolean isCanLogin) {
		this.isCanLogin = isCanLogin;
	}
}
