/*
 * Adjusts pull-to-refresh so the refresh gesture only starts when the watched content is at its
 * top. A header view, when one is set, takes priority over a list view. With neither set, the
 * standard SwipeRefreshLayout check applies. Both targets are set after construction through
 * setters.
 */
package com.elrara.call.search.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class SearchLocationRefreshLayout extends SwipeRefreshLayout{
    private ListView mListView;
    private View title_layout;
    private final static String TAG = "SearchLocationRefreshLayout";
    public SearchLocationRefreshLayout(Context context) {
        this(context, null);
    }


    public SearchLocationRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true means the child can still scroll up, which stops the swipe from starting a
     * refresh.
     */
    @Override
    public boolean canChildScrollUp() {
        boolean retValue = false;
        if(title_layout != null){
        	Log.d(TAG, "[canScrollVertically]"+title_layout.canScrollVertically(-1));
        	// A header moved above the top means the content can still scroll up
        	retValue = title_layout.getTop() < 0;
        }else if (mListView != null) {
            // -1 asks whether the list can scroll towards its start, meaning it is not yet at its
            // first row.
            retValue = mListView.canScrollVertically(-1);
        } else {
            retValue = super.canChildScrollUp();
            //viewGroup的默认向上滑动检测  
        }
        return retValue;
    }

    /**
     * Without this call or a header, the default child check decides when a refresh may start.
     */
    public void setListView(ListView listview) {
        mListView = listview;
      
    }
    
   
    /**
     * Once set, this header wins over any list view when deciding whether a refresh may start.
     */
    public void setTitle_layout(View title_layout) {
		this.title_layout = title_layout;
	}


	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
