/*
 * Turns size changes of this layout into showing or hiding its top child and into messages for a
 * shared Handler. Each onSizeChanged sends a new Message whose what is 1 when the height shrank
 * and 0 when it grew or stayed the same. If onFinishInflate found the child with id top, it is
 * hidden for 1 and shown for 0; before that only the handler is told.
 */
package com.elrara.call.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrara.call.ui.R;

/**
 * 登录页面 高度变小时（软键盘弹出）隐藏top布局
 *
 */
public class LoginLayout extends RelativeLayout {
	private static String tag = "LoginLayout";
	private static LoginLayout  loginLayout;
	private  static Context context;
	private  static AttributeSet attrs;
	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
		this.attrs  = attrs;
	}
	public static LoginLayout getInstance() {
		if (null == loginLayout) {
			synchronized (LoginLayout.class) {
				if (null == loginLayout) {
					loginLayout = new LoginLayout(context, attrs);
				}
			}
		}
		return loginLayout;
	}
	private RelativeLayout top;
	/**
	 * Static, so the handler set through any instance is the one every LoginLayout reports to;
	 * with none set, size changes still toggle top.
	 */
	private static Handler handler;
	public void setHandler(Handler handler) {
		LoginLayout.handler = handler;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Message msg = new Message();
		msg.what = h < oldh ? 1 : 0;
		if (handler != null) {
			handler.sendMessage(msg);
		}
		if (top != null) {
			System.out.println(h + ":" + oldh);
			if (msg.what == 1) {
				
				System.out.println("><<<<<<");
				top.setVisibility(View.GONE);
				
			} else {
				top.setVisibility(View.VISIBLE);
				
			}
			Log.d(tag, "onSizeChanged w=" + w + ",h=" + h + ",oldw=" + oldw
					+ ",oldh=" + oldh);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		top = (RelativeLayout) findViewById(R.id.top);
	}
}
