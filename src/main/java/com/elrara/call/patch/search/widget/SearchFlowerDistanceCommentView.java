/*
 * Inflates one comment row and fills it either as "nick: comment" or as a reply, "nick 回复 parent:
 * comment", while recording which form was used. The row view carries this holder as its tag, and
 * setTag/getTag keep a separate object supplied by the caller.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrara.call.patch.R;
import com.elrara.call.server.model.InfoListModel;

public class SearchFlowerDistanceCommentView {

	/**
	 * This HTML font wrapper is what the content view puts around highlighted text before passing
	 * it to Html.fromHtml.
	 */
	public static final String HIGH_LIGHT_HEAD="<font color=\"#4ca2eb\">";
	public static final String HIGH_LIGHT_TAIL="</font>";
	private View mView;
	private Object mTag;
	private TextView name,name_parent,huifu,comment;
	private boolean isHuifu=false;
	private InfoListModel.InteractList mInteractList;
	
	public SearchFlowerDistanceCommentView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mView = mInflater.inflate(R.layout.searchflower_distancecomment_item, null);
		// Storing the holder as the view's tag lets code that has only the view get back to this
		// object.
		this.mView.setTag(this);
		name=(TextView) mView.findViewById(R.id.name);
		huifu=(TextView) mView.findViewById(R.id.huifu);
		name_parent=(TextView) mView.findViewById(R.id.name_parent);
		comment=(TextView) mView.findViewById(R.id.comment);
	}
	
	public void setValue(InfoListModel.InteractList value,String parntName){
		this.mInteractList=value;
		// When the user model is missing, the name is shown as empty.
		name.setText(value.getUserInfoModel() == null ? "" : value.getUserInfoModel().getNick());
		// An empty or null parent name selects the plain form, and any other value adds the reply
		// prefix and the parent's name.
		if(TextUtils.isEmpty(parntName)){
			isHuifu=false;
			huifu.setText("");
			name_parent.setText(":");
		}else{
			isHuifu=true;
			huifu.setText("回复 ");
			name_parent.setText(parntName+":");
		}
		comment.setText(value.getMemo());
	}
	
	
	public void setTag(Object obj){
		this.mTag=obj;
	}
	
	public void setVisibility(int visibility){
		this.mView.setVisibility(visibility);
	}
	
	public View getView(){
		return mView;
	}
	
	public void setOnClickListener(View.OnClickListener l){
		mView.setOnClickListener(l);
	}
	
	public InfoListModel.InteractList getInteractList(){
		return mInteractList;
	}
	
	public boolean isHuifu(){
		return isHuifu;
	}
	
	public Object getTag(){
		return mTag;
	}
}
