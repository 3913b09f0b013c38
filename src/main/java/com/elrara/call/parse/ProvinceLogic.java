/*
 * Parses the raw province resource into AddressModel provinces, each holding its cities. The
 * result is kept in a lazily created singleton. getProvinces is synchronized, so callers arriving
 * together parse the resource once, and every later call returns the same list.
 */
package com.elrara.call.parse;

import android.content.Context;
import android.text.TextUtils;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.model.AddressModel;
import com.elrara.call.ui.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces and their cities from res/raw/province, one province a line: "province:city,city".
 * Read once and kept.
 */
public class ProvinceLogic {

	private static final String TAG = "ProvinceLogic";

	private static ProvinceLogic mProvinceLogic = null;

	private List<AddressModel> provinces = null;

	public static ProvinceLogic getInstance() {
		synchronized (ProvinceLogic.class) {
			if (mProvinceLogic == null) {
				mProvinceLogic = new ProvinceLogic();
			}
		}
		return mProvinceLogic;
	}

	public synchronized List<AddressModel> getProvinces(Context mContext) {
		if (provinces != null) {
			return provinces;
		}
		List<AddressModel> lists = new ArrayList<AddressModel>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(mContext.getResources()
					.openRawResource(R.raw.province), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf(':');
				// Lines with no colon, or with a colon first and so no province name, are skipped.
				// For example, "A:b, c,," gives province A with cities b and c, because trimmed
				// blank entries from trailing commas are dropped.
				if (index <= 0) {
					continue;
				}
				AddressModel province = new AddressModel(line.substring(0, index).trim());
				for (String city : line.substring(index + 1).split(",")) {
					if (!TextUtils.isEmpty(city.trim())) {
						province.getLists().add(new AddressModel(city.trim()));
					}
				}
				// A province with no city lists itself, so the city wheel is never empty.
				if (province.getLists().isEmpty()) {
					province.getLists().add(new AddressModel(province.getName()));
				}
				lists.add(province);
			}
		} catch (IOException e) {
			LogUtils.debug(TAG, "[getProvinces] " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		provinces = lists;
		return provinces;
	}
}
