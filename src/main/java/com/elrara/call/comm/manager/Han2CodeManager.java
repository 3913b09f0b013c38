package com.elrara.call.comm.manager;

import android.content.Context;
import android.net.Uri;

import com.elrara.call.ui.R;

import java.io.ObjectInputStream;

/**
 * The hanzi to pinyin map (res/raw/hanzi2code, a serialized Map of a character to its readings),
 * cached in the cache directory after its first read.
 */
public class Han2CodeManager extends BaseCacheManager {

	public Han2CodeManager(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public Uri getUri() {
		return null;
	}

	@Override
	public String getFileName() {
		return "hanzi2code";
	}

	@Override
	public void queryQuickly() {
	}

	@Override
	public Object loadFile() {
		Object maps = super.loadFile();
		if (maps == null) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(mContext.getResources().openRawResource(
						R.raw.hanzi2code));
				maps = ois.readObject();
				saveFile(maps);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return maps;
	}
}
