package com.valvatro.call.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's ShadowActivityGroup: the real ActivityGroup code runs, and the group keeps
 * ActivityWithRealParent's getParent(), so a tab screen hosted in another tab screen (the
 * discover tab's children) reaches the main screen through getParent().getParent().
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ActivityWithRealParent {
}
