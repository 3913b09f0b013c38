// Stand-in for the wheel widget library's adapter over an array of objects (their toString texts).
package wheel.widget.adapters;

import android.content.Context;

public class ObjectWheelAdapter implements WheelViewAdapter {

	private final Object[] mItems;
	private int mTextSize = 24;

	public ObjectWheelAdapter(Context context, Object[] items) {
		mItems = items;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public int getTextSize() {
		return mTextSize;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(mItems[index]);
	}
}
