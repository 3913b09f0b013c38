/*
 * Shows one news search result as a row with a title, a formatted time and an image. The row takes
 * its data from a NewList passed to setValue, which stores that item as the tag on each clickable
 * child. Tapping the title, the search label or the operation area reads the item back from the
 * tag and opens SearchInfoReadActivity with it. Long clicks are not consumed.
 */
package com.elrara.call.search.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.search.ui.SearchInfoReadActivity;
import com.elrara.call.server.model.NewInfoModel.NewList;
import com.elrara.call.ui.R;

public class SearchInfoItem  extends LinearLayout implements View.OnClickListener,View.OnLongClickListener {
    
    private MImageView typeImageView;
    private TextView date;
    private TextView name;
    private RelativeLayout oper_relative;
    private TextView search;
    
    public SearchInfoItem(Context context) {
        this(context, null);
    }
    
    public SearchInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_info_list_item, this);
        initView();
    }

    private void initView() {
    	typeImageView = (MImageView) findViewById(R.id.type);
    	name = (TextView) findViewById(R.id.name);
    	date = (TextView) findViewById(R.id.date);
    	search = (TextView) findViewById(R.id.search_search);
    	oper_relative = (RelativeLayout) findViewById(R.id.oper_relative);
    	
    	search.setOnClickListener(this);
    	name.setOnClickListener(this);
    	oper_relative.setOnClickListener(this);

	}
    
    /**
     * Stores the same NewList on all three clickable views, so onClick can recover it from
     * whichever view was tapped.
     */
    public void setValue(NewList mNewList){
    	search.setTag(mNewList);
    	oper_relative.setTag(mNewList);
    	name.setTag(mNewList);
    	name.setText(mNewList.getTitle());
    	// getTime() must be a numeric string, since Long.parseLong throws NumberFormatException on
    	// anything else, including an empty string.
    	date.setText(DateUtils.callTimeMinuteHanzi(Long.parseLong(mNewList.getTime())));
    	// The image value is also set as the view's tag before setNew receives the full item.
    	typeImageView.setTag(mNewList.getImage());
    	typeImageView.setNew(mNewList);
    }

	@Override
	public boolean onLongClick(View arg0) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		// All three clickable ids share one branch, so each of them opens the same reader screen;
		// any other id does nothing.
		switch (v.getId()) {
		case R.id.name:
		case R.id.oper_relative:
		case R.id.search_search:
			NewList mNewList = (NewList) v.getTag();	
			Intent intent = new Intent(getContext(),SearchInfoReadActivity.class);
			// The item goes into the Intent under the key "newlist", which the reader screen must
			// read back.
			intent.putExtra("newlist", mNewList);
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
		
	}
    
}
