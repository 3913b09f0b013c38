/*
 * A compound row for the More menu. It inflates more_item into itself, then fills the row
 * background, the icon and the label from the MoreIndicator styleable attributes set in XML.
 */
package com.elrara.call.more.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.ui.R;

public class MoreItemView extends LinearLayout {

	public MoreItemView(Context context) {
		this(context, null);
	}

	public MoreItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public MoreItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.more_item, this);
		// When an attribute is not set, getDrawable and getString return null, which leaves that
		// part blank. With the one-argument constructor, attrs is null, so every attribute is
		// unset.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
		        R.styleable.MoreIndicator);
		// attribute indices: 0 background, 1 icon, 2 label
		((RelativeLayout) findViewById(R.id.relative))
				.setBackgroundDrawable(typedArray
				        .getDrawable(0));
		((ImageView) findViewById(R.id.more_item_icon))
				.setBackgroundDrawable(typedArray
				        .getDrawable(1));
		((TextView) findViewById(R.id.more_item_label))
				.setText(typedArray
				        .getString(2));
		// Recycle only after the last read, because a recycled TypedArray must not be read again.
		typedArray.recycle();
	}
}
