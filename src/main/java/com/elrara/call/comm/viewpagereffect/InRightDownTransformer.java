package com.elrara.call.comm.viewpagereffect;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Slides pages vertically and fades them, with alpha equal to 1 minus the absolute position.
 */
public class InRightDownTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		
		int pageHeight = view.getHeight();
		// Off-screen pages are reset to full opacity and no offset.
		if (position < -1){ // [-Infinity,-1)
		// This page is way off-screen to the left.
			view.setAlpha(1);
			view.setTranslationY(0);
		} else if (position <= 0) { // [-1,0]
			
			// A left page at position -0.5 moves up half a page height and gets alpha 0.5.
			view.setTranslationY(position * pageHeight);
			view.setAlpha(position+1);
					
		} else if (position <= 1) {	// (0,1]
			view.setTranslationY(position * view.getHeight());
			view.setAlpha(1- position);
					
		} else {
			view.setTranslationY(0);// (1,+Infinity]
		// This page is way off-screen to the right.
			view.setAlpha(1);
			
		}
	}
}
