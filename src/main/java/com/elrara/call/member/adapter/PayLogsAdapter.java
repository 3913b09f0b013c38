/*
 * Rows of the recharge log, each drawn by a PayLogItemView; BaseLogsAdapter holds the list and
 * reuses rows.
 */
package com.elrara.call.member.adapter;

import android.content.Context;

import com.elrara.call.member.widget.BaseLogItemView;
import com.elrara.call.member.widget.PayLogItemView;
import com.elrara.call.server.model.PayLogInfoModel;

/**
 * 充值记录
 */
public class PayLogsAdapter extends BaseLogsAdapter<PayLogInfoModel> {
	public PayLogsAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseLogItemView<PayLogInfoModel> newItemView() {
		return new PayLogItemView(mContext);
	}
}
