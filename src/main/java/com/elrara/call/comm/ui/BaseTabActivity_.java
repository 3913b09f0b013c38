/*
 * Abstract TabActivity giving subclasses two empty hooks, showOrHideBack and keyboard, to
 * override.
 */
package com.elrara.call.comm.ui;

import android.app.TabActivity;

public abstract class BaseTabActivity_ extends TabActivity {

	public void showOrHideBack(boolean isShow) {

	}

	public void keyboard(boolean isShow) {

	}
}
