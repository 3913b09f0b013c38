/*
 * Inflates the vertical header layout into itself, then picks the header or footer label set from
 * atEnd. PullToRefreshBase drives it: showPulled on each pull move, showRefreshing once released
 * past the trigger height, and reset when the refresh completes. The label setters only store
 * text, which appears at the next of those three calls.
 */
package com.seltavel;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvatro.call.R;

/**
 * The header or footer of a PullToRefreshBase: an arrow and "pull" label while pulled, the
 * "release" label past the trigger height, a spinner and the "refreshing" label while loading.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	LoadingLayout(Context context, boolean atEnd) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		// The content keeps to the edge that meets the list.
		((LayoutParams) findViewById(R.id.fl_inner).getLayoutParams()).gravity = atEnd ? Gravity.TOP
				: Gravity.BOTTOM;
		if (atEnd) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			// The footer's arrow image is turned half a turn.
			mImage.setRotation(180);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		}
		// A new layout starts in the idle state: arrow shown, spinner gone, pull label.
		reset();
	}

	/**
	 * Called on every pull move; the arrow stays as it is, and only the label switches.
	 */
	void showPulled(boolean pastTrigger) {
		mText.setText(pastTrigger ? mReleaseLabel : mPullLabel);
	}

	void showRefreshing() {
		// INVISIBLE keeps the arrow's space, so the label does not shift when the spinner appears.
		mImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		mText.setText(mRefreshingLabel);
	}

	void reset() {
		mImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mText.setText(mPullLabel);
	}

	/**
	 * The new label is not shown until the next showPulled, showRefreshing or reset call.
	 */
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
	}

	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		// A null or empty label hides the sub text and frees its space (GONE).
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		mSubText.setText(label);
	}

	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
	}

	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}
}
