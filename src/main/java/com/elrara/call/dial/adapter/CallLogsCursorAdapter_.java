/*
 * List adapter over a call-log cursor that creates each child row as a CallLogItemView_. It binds
 * a row by passing the cursor and its group position to that view's setGroupValue.
 */
package com.elrara.call.dial.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.elrara.adapter.CallLogAdapter;
import com.elrara.call.dial.widget.CallLogItemView_;

public class CallLogsCursorAdapter_ extends CallLogAdapter {

    public CallLogsCursorAdapter_(Context context) {
        super(context);
        // The stored context, not the one passed to newChildView, is used to construct item views.
        mContext = context;
    }

    private Context mContext;


    @Override
    public void bindView(View view, Cursor cursor, int groupPosition) {
        if (view != null) {
            // The cast assumes the view came from newChildView; any other view type throws
            // ClassCastException.
            CallLogItemView_ item = (CallLogItemView_) view;
            item.setGroupValue(cursor, groupPosition);
        }
    }

    @Override
    protected View newChildView(Context context, ViewGroup parent) {
    	CallLogItemView_ view = new CallLogItemView_(mContext);
        return view;
    }
}
