package com.valvatro.call.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity.getParent() returns a field that only ShadowActivity.setParent() sets. An activity
 * started by the real LocalActivityManager gets its parent through Activity.attach (mParent), so
 * fall back to that.
 */
@Implements(Activity.class)
public class ActivityWithRealParent extends ShadowActivity {
    @RealObject private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}
