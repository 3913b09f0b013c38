/*
 * Shows a prize log entry in inherited name, date and amount views; the amount is rendered as HTML
 * with a leading + in orange.
 */
package com.elrara.call.member.widget;

import android.content.Context;
import android.text.Html;

import com.elrara.call.server.model.PrizeLogInfoModel;

public class PrizeLogItemView extends BaseLogItemView<PrizeLogInfoModel>{
	public PrizeLogItemView(Context context) {
		super(context);
	}
	
	public void setValue(final PrizeLogInfoModel mPrizeLogInfoModel){
		name.setText(mPrizeLogInfoModel.getName());
		date.setText(mPrizeLogInfoModel.getDate());
		monery.setText(Html.fromHtml("<font color=\"#FF7F0D\">+"+mPrizeLogInfoModel.getMoney()+"</font>"));
	}
}
