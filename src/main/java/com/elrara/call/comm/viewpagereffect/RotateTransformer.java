/*
 * Page transformer that shrinks and spins pages: within one page width of centre, the scale is one
 * minus the distance and the rotation is 360 degrees times the position, while farther pages are
 * left untouched.
 */
package com.elrara.call.comm.viewpagereffect;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * ViewPager转场旋转动画效果 实现
 * 
 */
public class RotateTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left; left untouched.

		} else if (position <= 0) { // [-1,0]
			ViewHelper.setScaleX(view, position + 1);
			ViewHelper.setScaleY(view, position + 1);

			// At -0.5 the page is half size and turned -180 degrees.
			ViewHelper.setRotation(view, 360 * position);

		} else if (position <= 1) { // (0,1]
			ViewHelper.setScaleX(view, 1f - position);
			ViewHelper.setScaleY(view, 1f - position);

			ViewHelper.setRotation(view, 360 * position);
		}
	}
}
