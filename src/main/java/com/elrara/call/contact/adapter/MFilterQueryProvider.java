/*
 * Filter query provider that answers each filter request by passing the constraint text to the
 * dial logic's contact search, which returns a cursor.
 */
package com.elrara.call.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.elrara.call.dial.logic.DialLogic;

public class MFilterQueryProvider implements FilterQueryProvider {
	
	
	private Context mContext;
	
	public MFilterQueryProvider(Context mContext) {
		this.mContext = mContext;
	}

    @Override
    public Cursor runQuery(CharSequence constraint) {
        return DialLogic.getInstance().queryContactByValueCursor(mContext, constraint.toString()) ;
    }

}
