package com.elrara.call.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a swiped row shows at its right edge, in the order added. A SwipeMenuCreator
 * fills one for each row.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
