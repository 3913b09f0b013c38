package com.elrara.call.member.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvatro.call.R;

/**
 * Lays its children out in a grid of columnCount columns and rowCount rows (attributes, 4 by 2
 * unless set), filled row by row in the order they were added. Each cell is an equal share of the
 * grid's width and height; children that are gone take no cell.
 */
public class MGridLayout extends ViewGroup {
	private int columnCount;
	private int rowCount;

	public MGridLayout(Context context) {
		this(context, null);
	}

	public MGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MemberGridLayout);
		columnCount = Math.max(1, a.getInt(R.styleable.MemberGridLayout_columnCount, 4));
		rowCount = Math.max(1, a.getInt(R.styleable.MemberGridLayout_rowCount, 2));
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = width / columnCount;
		int cellHeight = 0;
		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		if (exactHeight) {
			cellHeight = MeasureSpec.getSize(heightMeasureSpec) / rowCount;
		} else {
			// Without a fixed height the cells are as tall as the tallest child.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
							getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
					cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
				}
			}
		}
		int cells = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
				cells++;
			}
		}
		int height = exactHeight ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(cellHeight * ((cells + columnCount - 1) / columnCount), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int left = (cell % columnCount) * child.getMeasuredWidth();
			int top = (cell / columnCount) * child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			cell++;
		}
	}
}
