/*
 * Builds one shop row: it inflates the item layout, sizes the image to the screen width minus 20dp
 * at a 2:1 ratio, and fills in name, distance, types, description and picture from a
 * ShopDetailInfoModel. Distance is measured from the static coordinates in SearchShopActivity.
 * Clicking the row opens the detail screen with the model last passed to setValue.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.PicDownload;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.ui.SearchShopActivity;
import com.elrara.call.patch.search.ui.SearchShopDetailActivity;
import com.elrara.call.server.model.ShopDetailInfoModel;

import java.text.DecimalFormat;

public class SearchShopView implements View.OnClickListener{
private View mView;
    DecimalFormat df = new DecimalFormat( "#.#" );//保留一位小数点
	private Context mContext;
	private TextView title;
	private TextView type;
	private TextView distance;
	private TextView content;
	private SearchFlowerImageView mImageView;
	private ShopDetailInfoModel mShopDetailInfoModel;
	
	public SearchShopView(Context context){
		mContext=context;
		LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView=mInflater.inflate(R.layout.search_shop_item, null);
		mImageView=(SearchFlowerImageView)mView.findViewById(R.id.image);
		RelativeLayout.LayoutParams mLayoutParams=(RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		mLayoutParams.width=mContext.getResources().getDisplayMetrics().widthPixels-AndroidUtils.dip2px(context, 20);
		// For example, with a 1080 px screen at density 3: width 1080 - 60 = 1020 px and height
		// 510 px.
		mLayoutParams.height=mLayoutParams.width/2;
		mImageView.setLayoutParams(mLayoutParams);
		title=(TextView)mView.findViewById(R.id.name);
		type=(TextView)mView.findViewById(R.id.type);
		distance=(TextView)mView.findViewById(R.id.distance);
		content=(TextView)mView.findViewById(R.id.content);
		// The holder is stored on its own view so it can be looked up again from the view.
		mView.setTag(this);
		mView.setOnClickListener(this);
	}
	
	public void setValue(ShopDetailInfoModel mShopDetailInfoModel){
		this.mShopDetailInfoModel=mShopDetailInfoModel;
		title.setText(mShopDetailInfoModel.getShopName());
		// The shop's lng and lat are passed first, then the activity's. Double.parseDouble throws
		// if those static strings are null or not numeric.
		double value=AndroidUtils.getDistance(mShopDetailInfoModel.getLng(), mShopDetailInfoModel.getLat(), Double.parseDouble(SearchShopActivity.lng), Double.parseDouble(SearchShopActivity.lat));
		// Values above 1000 are shown in km, so 1234 gives "1.2km" while exactly 1000 gives
		// "1000m". The "#.#" pattern drops a trailing zero, so 2000 gives "2km".
		distance.setText(value>1000?(df.format(value/1000)+"km"):(df.format(value)+"m"));
		content.setText(mShopDetailInfoModel.getDescription());
	    StringBuffer mStringBuffer=new StringBuffer();
	    // The dot is added only when both types are present: "A" and "B" give "A.B", and a lone
	    // type is shown without a dot.
	    if(!TextUtils.isEmpty(mShopDetailInfoModel.getType1())){
	    	mStringBuffer.append(mShopDetailInfoModel.getType1());
	    	if(!TextUtils.isEmpty(mShopDetailInfoModel.getType2()))mStringBuffer.append(".");
	    }
	    if(!TextUtils.isEmpty(mShopDetailInfoModel.getType2()))mStringBuffer.append(mShopDetailInfoModel.getType2());
		type.setText(mStringBuffer.toString());
		mStringBuffer.setLength(0);
		// With no image URL the bundled default picture is shown.
		if(TextUtils.isEmpty(mShopDetailInfoModel.getImage()))mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.search_flower_distance_default));
		else {
			// The download name is the URL's hashCode as text, so the same URL always maps to the
			// same name.
			String picName=""+mShopDetailInfoModel.getImage().hashCode();
			PicDownload.getSearchFlowerPicTask(mContext.getApplicationContext(), mImageView, mImageView.getHeadInterface(), picName, mShopDetailInfoModel.getImage(), R.drawable.search_flower_distance_default);
		}
	}

	public View getView(){
		return mView;
	}

	@Override
	public void onClick(View arg0) {
		// The model goes under the extra key "ShopDetailInfoModel". It is null if setValue never
		// ran.
		Intent mIntent=new Intent(mContext, SearchShopDetailActivity.class);
		mIntent.putExtra("ShopDetailInfoModel", mShopDetailInfoModel);
		mContext.startActivity(mIntent);
	}
}
