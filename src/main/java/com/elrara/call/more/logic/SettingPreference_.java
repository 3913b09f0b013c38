/*
 * Reads and writes the "iswait" flag in the settings SharedPreferences file, whose name
 * ConstPreference supplies. When the flag has never been saved, the default depends on the agent
 * string resource: false for the two agent values checked here, true for any other.
 */
package com.elrara.call.more.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrara.call.comm.sharepreference.ConstPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.ui.R;

public class SettingPreference_ extends SettingPreference{

	public static boolean isWait(Context mContext){
		// Mode 0 is the private mode, so only this app can read the file.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(ConstPreference.getSettingName(mContext), 0);
		if(mContext.getResources().getString(R.string.agent).equals("sst") || mContext.getResources().getString(R.string.agent).equals("xundagly")){
			return mSharedPreferences.getBoolean("iswait", false);
		}else{
			return mSharedPreferences.getBoolean("iswait", true);
		}
	}
	
	public static void setWait(Context mContext, boolean iswait){
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(ConstPreference.getSettingName(mContext), 0);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("iswait", iswait);
		// commit writes to disk synchronously, so the new value is stored before setWait returns.
		mEditor.commit();
	}
}
