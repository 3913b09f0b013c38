/*
 * Holds one inflated location row outside any view hierarchy and binds a PoiInfo, a chosen flag
 * and a list position to it. The row view carries this holder as its tag, so code that has only
 * the view can recover the bound PoiInfo and position.
 */
package com.elrara.call.patch.contact.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.model.PoiInfo;

public class LocationInfoItemView {
	private View mView;
	private TextView name;
	private TextView content;
	private ImageView flag;
	private PoiInfo mPoiAddrInfo;
	private int position;
	public LocationInfoItemView(Context mContext) {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must attach mView itself, and layout params from
		// the layout's root are not applied.
		mView = mLayoutInflater.inflate(R.layout.location_record_item, null);
		mView.setTag(this);
		name=(TextView) mView.findViewById(R.id.name);
		content=(TextView) mView.findViewById(R.id.content);
		flag=(ImageView) mView.findViewById(R.id.flag);
		flag.setVisibility(View.GONE);
	}
	
	public void setValue(PoiInfo mPoiInfo,boolean isChoose,int position){
		this.position=position;
		mPoiAddrInfo=mPoiInfo;
		// The flag is shown only for the chosen row and hidden on every other bind, so a recycled
		// row never keeps a stale mark.
		if(isChoose){
			flag.setVisibility(View.VISIBLE);
		}else{
			flag.setVisibility(View.GONE);
		}
		name.setText(mPoiAddrInfo.getTitle());
		content.setText(mPoiAddrInfo.getAddress());
	}
	
	public View getmView() {
		return mView;
	}
	
	public PoiInfo getPoiInfo(){
		return mPoiAddrInfo;
	}
	
	public int getPosition(){
		return position;
	}
}
