package com.elrara.call.login.logic;

import android.text.TextUtils;

import com.elrara.call.login.widget.MImageView;

import java.util.List;

/**
 * Releases the advert views a screen built once the screen is gone.
 */
public class AdverLogic {

	private static AdverLogic mAdverLogic = null;

	public static AdverLogic getInstance() {
		synchronized (AdverLogic.class) {
			if (mAdverLogic == null) {
				mAdverLogic = new AdverLogic();
			}
		}
		return mAdverLogic;
	}

	/**
	 * Each view leaves the download queue and lets go of its picture; the list is emptied. A null list
	 * does nothing.
	 */
	public void clearAdver(List<MImageView> listViews) {
		if (listViews == null) {
			return;
		}
		for (MImageView mImageView : listViews) {
			if (mImageView == null) {
				continue;
			}
			Object tag = mImageView.getTag();
			if (tag != null && !TextUtils.isEmpty(tag.toString())) {
				DownAdvertQuene.getInstance().removeKey(tag.toString(), mImageView);
			}
			mImageView.clearDownLoadStatus();
			// Not recycled: a downloaded picture may be shown by views of other screens too.
			mImageView.setImageDrawable(null);
		}
		listViews.clear();
	}
}
