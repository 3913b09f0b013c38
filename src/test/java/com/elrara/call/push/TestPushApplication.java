package com.elrara.call.push;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * The application under test (Robolectric takes it in PushApplication's place). Each test ends
 * as its process would: the screens it left open are destroyed, so their countdowns, threads and
 * content watchers stop instead of posting to the main looper while the next test sets up.
 */
public class TestPushApplication extends PushApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		Map<?, ?> records = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mActivities");
		for (Object record : new ArrayList<Object>(records.values())) {
			Activity activity = ReflectionHelpers.getField(record, "activity");
			if (activity != null && !activity.isDestroyed()) {
				try {
					ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
				} catch (Throwable e) {
					// a screen whose onDestroy fails here has stopped what it could
				}
			}
		}
	}
}
