/*
 * Fits ShopClassInfoModel to BaseExpandView: its label is the name, its children come from
 * getListChild, and the position is found by matching ids.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;

import com.elrara.call.server.model.ShopClassInfoModel;

import java.util.List;

public class ShopClassExpandView extends BaseExpandView<ShopClassInfoModel>{

	public ShopClassExpandView(Context context) {
		super(context);
	}

	@Override
	public String getValue(ShopClassInfoModel model) {
		return model.getName();
	}

	@Override
	public List<ShopClassInfoModel> getList(ShopClassInfoModel model) {
		return model.getListChild();
	}

	/**
	 * Ids are compared with == and the first match wins. A null model, or no match, gives position
	 * 0.
	 */
	@Override
	public int getPosition(List<ShopClassInfoModel> lists, ShopClassInfoModel model) {
		int position=0;
		if(model!=null)
			for(int i=0;i<lists.size();i++)
				if(lists.get(i).getId()==model.getId()){
					position=i;
					break;
				}
		return position;
	}

}
