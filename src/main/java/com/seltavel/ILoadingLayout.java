/*
 * Declares setters for a loading layout's pull, refreshing, release and last-updated labels, its
 * text typeface and its loading drawable.
 */
package com.seltavel;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence label);

    public void setRefreshingLabel(CharSequence label);

    public void setReleaseLabel(CharSequence label);

    public void setLastUpdatedLabel(CharSequence label);

    public void setTextTypeface(Typeface tf);

    public void setLoadingDrawable(Drawable drawable);

}
