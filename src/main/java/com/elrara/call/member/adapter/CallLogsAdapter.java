/*
 * Rows of the call log, each showing the called number, the start time followed by the hold time
 * in seconds, and the fee.
 */
package com.elrara.call.member.adapter;

import android.content.Context;

import com.elrara.call.member.widget.BaseLogItemView;
import com.elrara.call.server.model.CallLogInfoModel;

/**
 * 通话记录: the number called, when and how long, and its fee.
 */
public class CallLogsAdapter extends BaseLogsAdapter<CallLogInfoModel> {
	public CallLogsAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseLogItemView<CallLogInfoModel> newItemView() {
		return new BaseLogItemView<CallLogInfoModel>(mContext) {
			@Override
			public void setValue(CallLogInfoModel mCallLogInfoModel) {
				name.setText(mCallLogInfoModel.getCalleee164());
				// Two spaces separate the parts, so a hold time of 65 reads as the start time, two
				// spaces, then 65秒.
				date.setText(mCallLogInfoModel.getStarttime() + "  " + mCallLogInfoModel.getHoldtime() + "秒");
				monery.setText(mCallLogInfoModel.getFee());
			}
		};
	}
}
