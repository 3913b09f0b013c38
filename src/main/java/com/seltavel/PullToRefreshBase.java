package com.seltavel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a scrolling view (the refreshable view) between a header and a footer loading layout.
 * Pulling down while the view is at its start (mode PULL_FROM_START, the default) or up while it is
 * at its end (PULL_FROM_END, used for "load more") shows the header or footer growing with the
 * finger; released past the trigger height it stays open, shows that it is loading and calls the
 * OnRefreshListener, until onRefreshComplete closes it. Mode DISABLED turns pulling off.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The finger moves twice as far as the layout opens. */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mTriggerHeight;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private LoadingLayout mPulling;
	private float mDownX;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mHeaderLayout = new LoadingLayout(context, false);
		mFooterLayout = new LoadingLayout(context, true);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very end. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Closes the open header or footer; the list is ready to be pulled again.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		if (mPulling != null) {
			mPulling.reset();
			setOpenHeight(mPulling, 0);
			mPulling = null;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = null;
			break;
		}
		return mPulling != null;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) {
				startPull(ev);
			}
			if (mPulling != null) {
				float pulled = mPulling == mHeaderLayout ? ev.getY() - mDownY : mDownY - ev.getY();
				int height = (int) (Math.max(0f, pulled) / FRICTION);
				setOpenHeight(mPulling, height);
				mPulling.showPulled(height >= mTriggerHeight);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != null) {
				if (mPulling.getLayoutParams().height >= mTriggerHeight) {
					mRefreshing = true;
					setOpenHeight(mPulling, mTriggerHeight);
					mPulling.showRefreshing();
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}

	private void startPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
			return;
		}
		if (dy > 0 && mMode == Mode.PULL_FROM_START && isReadyForPullStart()) {
			mPulling = mHeaderLayout;
		} else if (dy < 0 && mMode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
			mPulling = mFooterLayout;
		}
		if (mPulling != null) {
			// The pull is measured from where it starts, not from the first touch.
			mDownY = ev.getY();
		}
	}

	private void setOpenHeight(View layout, int height) {
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			layout.setLayoutParams(lp);
		}
	}
}
