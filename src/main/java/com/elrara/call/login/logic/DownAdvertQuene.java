package com.elrara.call.login.logic;

import android.graphics.Bitmap;

import com.elrara.call.login.widget.MImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Advert pictures being downloaded, by key: every view that asks for a key while its download runs
 * waits in the queue, and setBitmap hands the finished picture to all of them at once.
 */
public class DownAdvertQuene {

	private static DownAdvertQuene mDownAdvertQuene = null;

	private Map<String, List<WeakReference<MImageView>>> mQueue = new HashMap<String, List<WeakReference<MImageView>>>();

	public static DownAdvertQuene getInstance() {
		synchronized (DownAdvertQuene.class) {
			if (mDownAdvertQuene == null) {
				mDownAdvertQuene = new DownAdvertQuene();
			}
		}
		return mDownAdvertQuene;
	}

	/**
	 * True when the key is already downloading; the view then waits for that download.
	 */
	public synchronized boolean isDownload(String key, MImageView mImageView) {
		List<WeakReference<MImageView>> views = mQueue.get(key);
		if (views == null) {
			return false;
		}
		add(views, mImageView);
		return true;
	}

	/**
	 * Starts a queue for the key with the view that started the download.
	 */
	public synchronized void addQueue(String key, MImageView mImageView) {
		List<WeakReference<MImageView>> views = mQueue.get(key);
		if (views == null) {
			views = new ArrayList<WeakReference<MImageView>>();
			mQueue.put(key, views);
		}
		add(views, mImageView);
	}

	/**
	 * Drops one view from the key's queue; the download itself goes on.
	 */
	public synchronized void removeKey(String key, MImageView mImageView) {
		List<WeakReference<MImageView>> views = mQueue.get(key);
		if (views == null) {
			return;
		}
		Iterator<WeakReference<MImageView>> it = views.iterator();
		while (it.hasNext()) {
			MImageView view = it.next().get();
			if (view == null || view == mImageView) {
				it.remove();
			}
		}
	}

	/**
	 * Ends the key's download: each waiting view except the one given gets the picture. Returns
	 * false when no view waited.
	 */
	public boolean setBitmap(String key, Bitmap mBitmap, MImageView except) {
		List<WeakReference<MImageView>> views;
		synchronized (this) {
			views = mQueue.remove(key);
		}
		if (views == null) {
			return false;
		}
		boolean set = false;
		for (WeakReference<MImageView> reference : views) {
			MImageView view = reference.get();
			// A view reused for another key since it asked is skipped; views that only download
			// carry no tag.
			if (view != null && view != except
					&& (view.getTag() == null || key.equals(view.getTag()))) {
				view.setImageBitmap(mBitmap);
				view.downloadStatus(key, 1);
				set = true;
			}
		}
		return set;
	}

	private void add(List<WeakReference<MImageView>> views, MImageView mImageView) {
		if (mImageView == null) {
			return;
		}
		for (WeakReference<MImageView> reference : views) {
			if (reference.get() == mImageView) {
				return;
			}
		}
		views.add(new WeakReference<MImageView>(mImageView));
	}
}
