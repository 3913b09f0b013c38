/*
 * Page transformer that squeezes pages horizontally as they slide: the outgoing page collapses
 * toward its right edge and the incoming one grows from its left edge. Pages more than one width
 * away are reset to full width around a centred pivot.
 */
package com.elrara.call.comm.viewpagereffect;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AccordionTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(view, 1);

		} else if (position <= 0) { // [-1,0]

			ViewHelper.setPivotX(view, view.getMeasuredWidth());
			ViewHelper.setPivotY(view, 0f);
			// At position -0.25 the scale is 0.75; at -1 it reaches 0.
			ViewHelper.setScaleX(view, 1 + position);

		} else if (position <= 1) { // (0,1]

			ViewHelper.setPivotX(view, 0);
			ViewHelper.setPivotY(view, 0f);
			ViewHelper.setScaleX(view, 1 - position);

		} else {
			// (1,+Infinity]
			// This page is way off-screen to the right.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(view, 1);
		}

	}

}
