// Stand-in for the Tencent QQ connect SDK: QQ is not on this host, so a share is refused at
// once (the listener's onError) and nothing reaches QQ or QQ Zone.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ not installed", null));
		}
	}
}
