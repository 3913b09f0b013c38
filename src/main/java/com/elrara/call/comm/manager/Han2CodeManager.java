/*
 * Copies a serialized object from the raw resource into the cache directory on the first load,
 * then leaves reading to the base class's loadFile. getUri returns null and queryQuickly does
 * nothing, so this manager has no content query.
 */
package com.elrara.call.comm.manager;

import android.content.Context;
import android.net.Uri;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.ui.R;

import java.io.File;
import java.io.ObjectInputStream;

/**
 * The hanzi -> pinyin map (readings comma-separated, e.g. "chong,zhong") kept in the cache
 * directory; the first load copies it there from R.raw.hanzi2code.
 */
public class Han2CodeManager extends BaseCacheManager {

	private static final String TAG = "Han2CodeManager";
	private static final String fileName = "hanzi2code";

	public Han2CodeManager(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void queryQuickly() {
	}

	@Override
	public Object loadFile() {
		// The copy runs only when the cache file is absent. If the copy fails, the error is logged
		// and super.loadFile still runs.
		if (!new File(mContext.getCacheDir(), fileName).exists()) {
			try {
				ObjectInputStream ois = new ObjectInputStream(mContext.getResources()
						.openRawResource(R.raw.hanzi2code));
				// The object is handed to the base saveFile under getFileName, which is the same
				// name the existence check looks for.
				saveFile(ois.readObject());
				ois.close();
			} catch (Exception e) {
				LogUtils.error(TAG, "[loadFile]", e);
			}
		}
		return super.loadFile();
	}
}
