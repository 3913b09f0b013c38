/*
 * Chat list that watches touches with a GestureDetector and, on a long press over a message's
 * content area, shows a small popup with a delete action, plus a paste action for message types 1
 * and 2. Touches reach the detector through onInterceptTouchEvent. onDown arms isDownPress and any
 * ACTION_MOVE seen by onTouchEvent disarms it, so only a still press opens the popup. onLongPress
 * stores the pressed ChatItemView in currentView, and the popup's buttons later read it and
 * forward its id or content to the registered MessageInterface. Size changes are passed on to an
 * optional OnSizeChangedListener.
 */
package com.elrara.call.patch.contact.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;

public class MessageListView extends ListView implements GestureDetector.OnGestureListener{
	private static final String TAG = "MessageListView";
	public interface OnSizeChangedListener{
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}
	private OnSizeChangedListener mOnSizeChangedListener;

	private GestureDetector mGestureDetector = null;
	/**
	 * Set by onDown and cleared by any ACTION_MOVE in onTouchEvent; onLongPress acts only while it
	 * is true.
	 */
	private boolean isDownPress = true;
	private PopupWindow mPopupWindow = null;
	/**
	 * Reused on every long press: mRect gets the content area's hit rect in the item's
	 * coordinates, and mRect1 gets the item's hit rect in the list's coordinates.
	 */
	private Rect mRect = new Rect(), mRect1 = new Rect();
	private View contextView;
	private ImageView chatlogline;
	private TextView delete;
	private TextView paste;
	private MessageInterface messageInterface;
	/**
	 * The item chosen by the last long press; the delete and paste handlers read it after the
	 * popup is dismissed.
	 */
	private ChatItemView currentView = null;

	public MessageListView(Context context) {
		this(context, null);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(getContext(), this);
		mPopupWindow = new PopupWindow(getContext());
		
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused for every popup; onLongPress resizes it and swaps its
		// background on each press.
		contextView = layoutInflater.inflate(R.layout.chat_long_oper, null);
		contextView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contextView.setBackground(getResources().getDrawable(R.drawable.chat_log_up));
		mPopupWindow.setContentView(contextView);
		chatlogline = (ImageView) contextView.findViewById(R.id.chat_log_line);
		delete = (TextView) contextView.findViewById(R.id.delete);
		paste = (TextView) contextView.findViewById(R.id.paste);

		mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtils.debug(TAG, "[delete]");
				// The popup is dismissed before the callback, so it closes whatever the interface
				// does; with no interface or no pressed item, the click only closes it.
				mPopupWindow.dismiss();
				if(currentView != null && messageInterface != null) {
					messageInterface.deleteMsg(currentView.getMsgId());
				}
			}
		});	
		paste.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtils.debug(TAG, "[paste]");
				mPopupWindow.dismiss();
				if(currentView != null && messageInterface != null) {
					messageInterface.pasteMsg(currentView.getContent(), currentView.getMsgType());
				}
			}
		});	
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if( mOnSizeChangedListener != null ){
			mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(ev);
		// Every event, including those a child will consume, is fed to the detector here; once it
		// reports a scroll or fling (both callbacks return true), the list intercepts and takes
		// the gesture from the child.
		boolean gestureHandled = mGestureDetector.onTouchEvent(ev);
		LogUtils.debug(TAG, "[onInterceptTouchEvent] " + ev.getAction()+":"+intercepted+":"+gestureHandled);
		return intercepted || gestureHandled;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		LogUtils.debug(TAG, "[onTouchEvent] " + ev.getAction());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A drag after the press disarms the long-press popup until the next onDown.
			isDownPress = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * @param l
	 * call this method to register the listener
	 */
	public void setOnSizeChangedListener( OnSizeChangedListener l )
	{
		mOnSizeChangedListener = l;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		LogUtils.debug(TAG, "[onDown] " + arg0.getAction());
		isDownPress = true;
		// Returning false leaves the down event unclaimed, so interception still depends on super
		// and on later detector results.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		LogUtils.debug(TAG, "[onFling]");
		return true;
	}

	public void onLongPress(MotionEvent ev) {
		LogUtils.debug(TAG, "[onLongPress] " + ev.getAction());
		
		if (isDownPress) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// The press is mapped to an adapter position, then to a child index by subtracting
				// the first visible position, since getChildAt counts only on-screen rows.
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (position != INVALID_POSITION) {
					currentView = (ChatItemView) getChildAt(position - getFirstVisiblePosition());
					if (currentView instanceof ChatItemView) {

						ViewGroup.LayoutParams mLayoutParams = contextView.getLayoutParams();
						// Types 1 and 2 get a 100dp popup with paste and its divider shown; any
						// other type gets a 50dp popup with delete alone.
						if (currentView.getMsgType() != 2 && currentView.getMsgType() != 1) {
							mLayoutParams.width = AndroidUtils.dip2px(
									getContext(), 50);
							paste.setVisibility(View.GONE);
							chatlogline.setVisibility(View.GONE);
						}else {
							mLayoutParams.width = AndroidUtils.dip2px(
									getContext(), 100);
							paste.setVisibility(View.VISIBLE);
							chatlogline.setVisibility(View.VISIBLE);
						}
						contextView.setLayoutParams(mLayoutParams);

						currentView.getContent_relative().getHitRect(mRect);
						currentView.getHitRect(mRect1);
						LogUtils.debug(TAG, "[onLongPress] " + mRect.toString()
								+ ":" + currentView.getTop() + ":"
								+ mRect1.toString() + ":" + ev.getY() + ":"
								+ getTop());
						// Rect.contains(x, 0) passes only when x lies in [left, right) of the
						// content rect and that rect's vertical range covers y = 0.
						if (mRect.contains((int) ev.getX(), 0)) {

							// The press must fall inside the item, minus a margin at top and
							// bottom of a quarter of the non-content height; e.g. an item spanning
							// 100..300 with content height 120 gives a margin of (200 - 120) >> 2
							// = 20, so y must lie between 120 and 280.
							if (ev.getY() < mRect1.bottom
									- ((mRect1.bottom - mRect1.top - (mRect.bottom - mRect.top)) >> 2)
									&& ev.getY() > mRect1.top
											+ ((mRect1.bottom - mRect1.top
													- (mRect.bottom - mRect.top)) >> 2)) {
								// This is the list's own height, not the display's.
								int screenHeight = getHeight();
								int height = mRect.bottom - mRect.top;
								int h = 0;
								// place the popup above or below the item depending on which half it is in
								if (mRect1.bottom
										- ((mRect1.bottom - mRect1.top) >> 2) > (screenHeight / 2)) {
									// The item's lower quarter line is in the bottom half of the
									// list, so the popup gets the up background and h is the
									// item's top quarter line; e.g. an item spanning 600..800 in a
									// 1000px list gives 800 - 50 = 750 > 500, so h = 600 + 50 =
									// 650 before the 50dp offset.
									contextView.setBackground(getResources()
											.getDrawable(R.drawable.chat_log_up));
									// When that quarter line lies past the list's bottom, the
									// smaller content-based margin is used instead.
									if (mRect1.top
											+ ((mRect1.bottom - mRect1.top) >> 2) > screenHeight) {
										h = mRect1.top
												+ ((mRect1.bottom
														- mRect1.top - (mRect.bottom - mRect.top)) >> 2);
									} else {
										h = mRect1.top
												+ ((mRect1.bottom - mRect1.top) >> 2);
									}
									
								} else {
									// Upper half: the popup gets the down background and h is the
									// item's bottom quarter line, pushed a further 15dp down.
									contextView.setBackground(getResources()
											.getDrawable(R.drawable.chat_log_down));
									// When that quarter line lies above the list's top, the
									// content-based margin is used instead.
									if (mRect1.bottom
											- ((mRect1.bottom - mRect1.top) >> 2) < 0) {
										h = mRect1.bottom
												- ((mRect1.bottom
														- mRect1.top - (mRect.bottom - mRect.top)) >> 2);
									} else {
										h = mRect1.bottom
												- ((mRect1.bottom - mRect1.top) >> 2);
									}
									h = h
											+ AndroidUtils.dip2px(getContext(), 15);
								}

								// Both branches add 50dp to h.
								h = h
										+ AndroidUtils.dip2px(getContext(), 50);
								LogUtils.debug(TAG, "[onLongPress] " + h);
								mPopupWindow.update();
								// With gravity 0, the offsets count from the window's top-left
								// corner; x centres a 100dp-wide popup on the content rect,
								// whichever width was chosen above.
								mPopupWindow.showAtLocation(currentView, 0, (mRect.right - mRect.left) / 2 + mRect.left - AndroidUtils.dip2px(getContext(), 100) / 2, h);
							}
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		LogUtils.debug(TAG, "[onScroll]");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent ev) {
		LogUtils.debug(TAG, "[onShowPress] " + ev.getAction());
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	public interface MessageInterface {
		void deleteMsg(int id);
		void pasteMsg(String msg, int type);
	}
	
	public void setMessageInterface(MessageInterface messageInterface) {
		this.messageInterface = messageInterface;
	}
}
