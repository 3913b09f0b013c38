/*
 * Rows of the prize log, each drawn by a PrizeLogItemView; BaseLogsAdapter holds the list and
 * calls newItemView only when no row is recycled.
 */
package com.elrara.call.member.adapter;

import android.content.Context;

import com.elrara.call.member.widget.BaseLogItemView;
import com.elrara.call.member.widget.PrizeLogItemView;
import com.elrara.call.server.model.PrizeLogInfoModel;

/**
 * 中奖记录
 */
public class PrizeLogsAdapter extends BaseLogsAdapter<PrizeLogInfoModel> {
	public PrizeLogsAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseLogItemView<PrizeLogInfoModel> newItemView() {
		return new PrizeLogItemView(mContext);
	}
}
