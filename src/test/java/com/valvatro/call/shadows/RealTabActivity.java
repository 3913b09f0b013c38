package com.valvatro.call.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabActivity with one that shadows nothing: the real TabActivity code runs. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
