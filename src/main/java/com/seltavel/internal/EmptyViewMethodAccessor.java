/*
 * Declares a public setter and an internal setter for the view shown when content is empty.
 */
package com.seltavel.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}
