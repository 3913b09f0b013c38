package com.elrara.call.member.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.ui.R;

/**
 * One row of a member log (calls, payments, prizes): a name, a date and an amount.
 */
public abstract class BaseLogItemView<T> extends LinearLayout {
	protected TextView name;
	protected TextView date;
	protected TextView monery;

	public BaseLogItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.basecalllog_item_view, this);
		name = (TextView) findViewById(R.id.name);
		date = (TextView) findViewById(R.id.date);
		monery = (TextView) findViewById(R.id.monery);
	}

	public abstract void setValue(T value);
}
