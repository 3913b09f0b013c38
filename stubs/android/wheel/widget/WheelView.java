// Stand-in for the wheel widget library's WheelView: a vertical list of texts with the current item
// in the middle. A drag moves the current item by whole rows (without animation); the listeners
// hear of each change and of each drag's start and end.
package wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private float mDownY;
	private int mDownItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
	}

	/**
	 * Items change without animation here.
	 */
	public void setInterpolator(Interpolator interpolator) {
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is ignored on another.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private float rowHeight() {
		int sp = mAdapter == null ? 24 : mAdapter.getTextSize();
		return 2 * sp * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mVisibleItems * rowHeight()), heightMeasureSpec));
	}

	/**
	 * Rows are drawn here as plain text from the adapter, not as the item views the library's
	 * wheel lays out.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		float row = rowHeight();
		mPaint.setTextSize(row / 2);
		for (int i = -mVisibleItems / 2; i <= mVisibleItems / 2 && count > 0; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2, getHeight() / 2 + i * row + row / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The library's wheel ignores touches while it is disabled or has no adapter; this stub
		// still reacts and calls the scroll listeners.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownItem = mCurrentItem;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int index = mDownItem + Math.round((mDownY - event.getY()) / rowHeight());
			if (!mCyclic) {
				index = Math.max(0, Math.min(itemsCount() - 1, index));
			}
			setCurrentItem(index);
			break;
		case MotionEvent.ACTION_UP:
		// The library keeps a fling going and reports the finish once the wheel settles; here the
		// drag ends on release.
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
