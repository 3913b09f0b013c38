/*
 * Shows one outbound-link entry as an image and a title, using the yellow_item_view layout with
 * its tag icon always hidden.
 */
package com.elrara.call.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.login.widget.MImageView;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.ui.R;

public class OutLinkItemView extends RelativeLayout{
	private MImageView mIMageView;
	private ImageView yellow_item_tag;
	private TextView mTextView;
	public OutLinkItemView(Context context) {
		this(context,null);
	}
	public OutLinkItemView(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.yellow_item_view, this);
        mIMageView = (MImageView) findViewById(R.id.yellow_item_image);
        yellow_item_tag = (ImageView) findViewById(R.id.yellow_item_tag);
        mTextView = (TextView) findViewById(R.id.yellow_item_Text);
        // The tag icon is hidden once at construction, and setValue never shows it again.
        yellow_item_tag.setVisibility(View.GONE);
	}
	
	/**
	 * Hands the whole model to MImageView so it loads the link image itself, then shows the
	 * model's title beside it.
	 */
	public void setValue(OutLinkListInfoModel mOutLinkListInfoModel){
		mIMageView.setOutLink(mOutLinkListInfoModel);
		mTextView.setText(mOutLinkListInfoModel.getTitle());
	}
}
