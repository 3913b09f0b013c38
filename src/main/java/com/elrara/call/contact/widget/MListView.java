package com.elrara.call.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The contact list of the contacts tab. The letter bar beside it moves it with setSelection; it
 * needs nothing beyond a ListView.
 */
public class MListView extends ListView {

	public MListView(Context context) {
		super(context);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
