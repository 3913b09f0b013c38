/*
 * Renders one search menu entry as a background, an icon, a label and an optional count badge.
 * When inflated from XML, the background, icon and label come from the MoreIndicator styleable
 * attributes. setValue then rebinds the row to an outbound-link model, replaces the background and
 * keeps the model as the view's tag for click handlers.
 */
package com.elrara.call.search.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.login.widget.MImageView;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.ui.R;

public class SearchItemView extends LinearLayout{
	private MImageView mImageView;
	private TextView label;
	private TextView recommed_count;
    
    public SearchItemView(Context context) {
        this(context, null);
    }
    
    public SearchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    /**
     * defStyle is not forwarded to super, so only the attribute set shapes this view.
     */
    public SearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_item, this);
        // Indexes 0, 1 and 2 below follow the order of the attributes in the MoreIndicator
        // styleable: background, icon and label text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreIndicator);
        mImageView = (MImageView)findViewById(R.id.more_item_icon);
        label = (TextView)findViewById(R.id.more_item_label);
        ((RelativeLayout) findViewById(R.id.relative)).setBackgroundDrawable(a.getDrawable(0));
        ((ImageView)findViewById(R.id.more_item_icon)).setBackgroundDrawable(a.getDrawable(1));
        ((TextView)findViewById(R.id.more_item_label)).setText(a.getString(2));
        recommed_count = (TextView) findViewById(R.id.recommed_count);
    }
    
	public void setText(String text){
		((TextView)findViewById(R.id.more_item_label)).setText(text);
	}
	
	/**
	 * A positive count shows the badge, so 3 displays "3"; zero or a negative count hides the
	 * badge completely.
	 */
	public void setCount(int recommed){
		if(recommed > 0){
			recommed_count.setVisibility(VISIBLE);
			recommed_count.setText(recommed+"");
		}else{
			recommed_count.setVisibility(GONE);
		}
	}
	
    /**
     * The search_center background set here overrides any background taken from XML attributes.
     */
    public void setValue(OutLinkListInfoModel mOutLinkListInfoModel){
    	mImageView.setOutLink(mOutLinkListInfoModel);
    	label.setText(mOutLinkListInfoModel.getTitle());
    	((RelativeLayout) findViewById(R.id.relative)).setBackgroundDrawable(getResources().getDrawable(R.drawable.search_center));
    	// The tag lets a click listener recover which link model this row shows.
    	setTag(mOutLinkListInfoModel);
    }
}
