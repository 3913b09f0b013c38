/*
 * Base for caches that reload on a background thread when a content URI changes and save a
 * snapshot to a file in the app cache directory. init starts a HandlerThread, builds MHandler on
 * its looper and registers MContentObserver for getUri(). Each change restarts a one-second
 * RE_QUERY timer. When the timer fires, the handler calls query(), which posts queryQuickly() onto
 * the same thread. Subclasses supply the URI, the file name and queryQuickly. init must run before
 * query, deinit or the file methods, because they use mHandler and mContext, which init sets;
 * deinit unregisters the observer and quits the thread.
 */
package com.elrara.call.comm.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCacheManager {

	/**
	 * Delay in milliseconds between the last observed change and the re-query.
	 */
	private static final int QUERY_DELAYMILLS = 1000;
	/**
	 * Message code that MHandler maps to query().
	 */
	private static final int RE_QUERY = 0x00;
	private HandlerThread mHThread = null;
	private Handler mHandler = null;
	/**
	 * A single Runnable instance lets query and deinit remove a pending run by identity before
	 * posting or shutting down.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			queryQuickly();
		}
	};

	/**
	 * Receives change callbacks on mHandler's thread. Because init registers with
	 * notifyForDescendants true, it also fires for URIs beneath getUri().
	 */
	class MContentObserver extends ContentObserver {

		public MContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// coalesce bursts of changes into one delayed re-query
			mHandler.removeMessages(RE_QUERY);
			// Example: changes at 0 ms, 400 ms and 900 ms leave one RE_QUERY, due at 1900 ms.
			mHandler.sendEmptyMessageDelayed(RE_QUERY, QUERY_DELAYMILLS);
		}
	}

	/**
	 * Bound to the HandlerThread's looper, so query() and the queryQuickly() it posts run off the
	 * caller's thread.
	 */
	class MHandler extends Handler {
		public MHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RE_QUERY:
				query();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * init all which you want do.Invoke it in OnCreat() function.
	 * 
	 * @param context
	 *            Context instance
	 * 
	 */
	public void init(Context context) {
		mContext = context;
		mHThread = new HandlerThread("cachemanager");
		mHThread.start();
		mHandler = new MHandler(mHThread.getLooper());
		mContentObserver = new MContentObserver(mHandler);
		// The observer is registered only when the subclass provides a URI. deinit checks the same
		// condition before unregistering.
		if (getUri() != null) {
			context.getContentResolver().registerContentObserver(getUri(), true, mContentObserver);
		}
	}

	/**
	 * Schedules queryQuickly() on the cache thread.
	 */
	public void query() {
		// Removing first means several query() calls made before the thread gets to them collapse
		// into a single queryQuickly().
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}

	/**
	 * Releases the observer and thread set up by init. Invoke it in
	 * onDestroy() function.
	 */
	public void deinit() {
		if (getUri() != null) {
			mContext.getContentResolver().unregisterContentObserver(mContentObserver);
		}
		// Drops a posted queryQuickly that has not started yet. quit() then stops the looper, and
		// the thread reference is cleared.
		mHandler.removeCallbacks(mRunnable);
		if (mHThread != null && mHThread.isAlive()) {
			mHThread.quit();
			mHThread = null;
		}
	}

	public void saveFile(Object in) {
		// The file is the cache directory plus getFileName(). Each save overwrites it with one
		// serialized object, which must be Serializable. Failures are printed and not reported to
		// the caller.
		File f = new File(mContext.getCacheDir() + "/" + getFileName());
		ObjectOutputStream oos = null;
		try {
			if (false == f.exists()) {
				f.createNewFile();
			}
			oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != oos) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the object last written by saveFile, or null when the file is missing or unreadable
	 * or its class cannot be resolved.
	 */
	public Object loadFile() {
		Object ret = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		File f = new File(mContext.getCacheDir() + "/" + getFileName());
		try {
			fis = new FileInputStream(f);
			ois = new ObjectInputStream(fis);
			ret = ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing ois also closes the wrapped fis, so fis is closed directly only when
			// building the ObjectInputStream failed.
			if (null != ois) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Created lazily on the first registration and null until then. The same listener can be added
	 * more than once.
	 */
	public List<CacheManagerListener> mCacheManagerListeners;

	public static interface CacheManagerListener {
		public void onCacheNotify();
	}

	public void registerCacheManagerListener(CacheManagerListener l) {
		if (mCacheManagerListeners == null) {
			mCacheManagerListeners = new ArrayList<CacheManagerListener>();
		}
		mCacheManagerListeners.add(l);
	}

	public void unRegisterCacheManagerListener(CacheManagerListener l) {
		if (mCacheManagerListeners != null) {
			mCacheManagerListeners.remove(l);
		}
	}

	public Context mContext;
	public boolean isInterrupt = false;

	public void setInterrupt(boolean isInterrupt) {
		this.isInterrupt = isInterrupt;
	}

	/**
	 * Assigned in init and reused by deinit to unregister that same instance.
	 */
	public ContentObserver mContentObserver;

	/**
	 * May return null. In that case no observer is registered and only explicit query() calls lead
	 * to queryQuickly.
	 */
	public abstract Uri getUri();

	public abstract String getFileName();

	/**
	 * When reached through query(), runs on the cache HandlerThread.
	 */
	public abstract void queryQuickly();
	
}
