/*
 * Builds the exit and enter animation sets. Each set plays an alpha, a slide and a scale animation
 * from the library's anim resources together.
 */
package com.elrara.call.comm.animation;

import android.content.Context;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.elrara.lib.R;

/**
 * 
 * 描述：动画s 转换工具
 *
 */
public final class AnimationSUtils {
	
    /**
     * 退出
     */
	public static AnimationSet loadAnimatinOut(Context mContext){
		// Passing false means each child animation keeps the interpolator from its own resource
		// instead of sharing one from the set.
		AnimationSet mAnimationSet2 = new AnimationSet(false);
		mAnimationSet2.addAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_out));
		mAnimationSet2.addAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.animation_left_out));
		mAnimationSet2.addAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.scale_out));
		return mAnimationSet2;
	}
	
    /**
     * 进入
     */
	public static AnimationSet loadAnimatinIn(Context mContext){
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.addAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_in));
		mAnimationSet.addAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.animation_right_in));
		mAnimationSet.addAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.scale_in));
		return mAnimationSet;
	}
	
	
}
