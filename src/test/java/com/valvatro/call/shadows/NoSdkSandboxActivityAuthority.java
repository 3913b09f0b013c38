package com.valvatro.call.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's ActivityThread.performLaunchActivity asks SdkSandboxActivityAuthority whether the intent is
 * an SDK-sandbox activity, using ActivityThread.mSystemContext (null under Robolectric) and then
 * IPackageManager.getSdkSandboxPackageName (unsupported by Robolectric). Only LocalActivityManager
 * (TabActivity / ActivityGroup) goes down that path. Answer "no".
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
