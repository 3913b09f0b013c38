/*
 * Base activity owning a big-image overlay: the overlay view is found in onStart, shown with
 * showBigImage, and hidden on tap, on back press and in onStop. When a subclass returns true from
 * isMain, the overlay is looked up in the layout two parent activities up, and back keys pass
 * straight through to the default handling.
 */
package com.elrara.call.patch.search.ui;

import android.view.KeyEvent;
import android.view.View;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.comm.widget.ShowBigView;

import java.util.List;

public class SearchFlowerBigActivity extends BaseActivity
{
	protected ShowBigView mShowBig;

	protected void onStart()
	{
		super.onStart();
		initBigView();
	}

	protected void initBigView()
	{
		// Looks the view up only once even though onStart runs on every return to the activity;
		// showBigImage relies on this lookup having happened first.
		if (mShowBig == null)
		{
			if (!isMain())
			{
				mShowBig = (ShowBigView) findViewById(R.id.big_image);
			} else
			{
				mShowBig = (ShowBigView) getParent().getParent().findViewById(
						R.id.big_image);

			}
			mShowBig.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mShowBig.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	public void showBigImage(List<String> urls, int index)
	{
		mShowBig.setVisibility(View.VISIBLE);
		mShowBig.setValue(urls, index);
	}

	protected boolean isMain()
	{
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (this.isMain())
		{
			return super.dispatchKeyEvent(event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// A back press while the overlay is visible only hides it and is consumed, so the
			// activity stays open.
			if (mShowBig.getVisibility() == View.VISIBLE)
			{
				mShowBig.setVisibility(View.INVISIBLE);
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	};

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (this.isMain())
		{
			return super.onKeyDown(keyCode, event);
		} else
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (mShowBig.getVisibility() == View.VISIBLE)
				{
					mShowBig.setVisibility(View.INVISIBLE);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onStop()
	{
		super.onStop();
		if (mShowBig.getVisibility() == View.VISIBLE)
		{
			mShowBig.setVisibility(View.INVISIBLE);
		}
	}
}
