package com.elrara.call.comm.viewpagereffect;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * The plain slide: every page is shown whole, unscaled, unrotated and opaque, and moves only with
 * the pager's own scrolling.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		ViewHelper.setAlpha(view, 1);
		ViewHelper.setTranslationX(view, 0);
		ViewHelper.setTranslationY(view, 0);
		ViewHelper.setScaleX(view, 1);
		ViewHelper.setScaleY(view, 1);
		ViewHelper.setRotation(view, 0);
	}

}
