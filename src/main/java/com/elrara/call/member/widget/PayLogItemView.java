/*
 * Fills a payment log row through inherited views: name and date as plain text, and the amount
 * prefixed with + and shown orange via an HTML font tag.
 */
package com.elrara.call.member.widget;

import android.content.Context;
import android.text.Html;

import com.elrara.call.server.model.PayLogInfoModel;

public class PayLogItemView extends BaseLogItemView<PayLogInfoModel> {
	public PayLogItemView(Context context) {
		super(context);
	}
	
	public void setValue(final PayLogInfoModel mPayLogInfoModel){
		name.setText(mPayLogInfoModel.getName());
		date.setText(mPayLogInfoModel.getDate());
		monery.setText(Html.fromHtml("<font color=\"#FF7F0D\">+"+mPayLogInfoModel.getMoney()+"</font>"));
	}
	
}
