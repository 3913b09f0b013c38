/*
 * Shows call, payment or prize records for a date range, chosen by the intent's "type" extra.
 * onCreate picks the matching adapter and title, search checks the dates and the login before
 * sending the matching request, and handleMessage fills the list from the reply.
 */
package com.elrara.call.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.member.adapter.BaseLogsAdapter;
import com.elrara.call.member.adapter.CallLogsAdapter;
import com.elrara.call.member.adapter.PayLogsAdapter;
import com.elrara.call.member.adapter.PrizeLogsAdapter;
import com.elrara.call.member.logic.TwoDateLogic;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CallLogInfoModel;
import com.elrara.call.server.model.PayLogInfoModel;
import com.elrara.call.server.model.PrizeLogInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

import java.text.ParseException;

/**
 * 拨打明细
 */
public class MemberDialDetailActivity extends BaseActivity {
	private EditText startTime;
	private EditText endTime;
	/**
	 * 0 is the call log, 1 payments and 2 prizes; it defaults to 0 when the extra is missing, and
	 * any other value leaves the adapter null.
	 */
	private int type = 0;
	private TwoDateLogic mTwoDateLogic;
	private ListView mListView;
	private BaseLogsAdapter mCallLogsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dial_detail);
		startTime = (EditText) findViewById(R.id.starttime);
		endTime = (EditText) findViewById(R.id.endtime);
		mListView = (ListView) findViewById(R.id.value);
		type = getIntent().getIntExtra("type", 0);
		// TwoDateLogic gets both date fields and the type; search asks it whether the range can be
		// queried.
		mTwoDateLogic = new TwoDateLogic(this, startTime, endTime, type);
		if(type==0){
			mCallLogsAdapter=new CallLogsAdapter(this);
		}else if(type==1){
			mCallLogsAdapter=new PayLogsAdapter(this);
			((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.more_pay_log));
		}else if(type==2){
			mCallLogsAdapter=new PrizeLogsAdapter(this);
			((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.more_prize_log));
		}
		mListView.setAdapter(mCallLogsAdapter);
	}
	public void back(View v) {
		finish();
	}

	/**
	 * Sends nothing unless both isCanQuery and the login check pass; a ParseException from the
	 * date check is printed and the search is dropped. The loading dialog opens after the request
	 * is sent and closes in handleMessage.
	 */
	public void search(View v) {
		try {
			if (mTwoDateLogic.isCanQuery()&&MainLogic.getInstance().isLogin(this)) {
				if(type==0){
					RequestImpl.queryCallRecord(this, mHandler,
							DomicallPreference.getNum(this),
							DomicallPreference.getPasswd(this),
						startTime.getText().toString(),
						endTime.getText().toString());
				}else if(type==1){
					RequestImpl.queryPayLog(this, mHandler,
							DomicallPreference.getNum(this),
							DomicallPreference.getPasswd(this),
							startTime.getText().toString(),
							endTime.getText().toString());
				}else if(type==2){
					RequestImpl.queryPrizeLog(this, mHandler,
							DomicallPreference.getNum(this),
							DomicallPreference.getPasswd(this),
							startTime.getText().toString(),
							endTime.getText().toString());
				}
				LoadingProgress.showLoading(this, startTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// Every reply closes the loading dialog first, whatever its type.
		LoadingProgress.dismissLoading();
		// All three branches behave the same: a successful reply passes its list to the adapter,
		// and a failed one passes null.
		if (baseInfoModel instanceof CallLogInfoModel) {
			if (baseInfoModel.isSuccess()) {
				mCallLogsAdapter.setLists(baseInfoModel.getLists());
			} else {
				mCallLogsAdapter.setLists(null);
			}
		}else if(baseInfoModel instanceof PayLogInfoModel){
			if (baseInfoModel.isSuccess()) {
				mCallLogsAdapter.setLists(baseInfoModel.getLists());
			} else {
				mCallLogsAdapter.setLists(null);
			}
		}else if(baseInfoModel instanceof PrizeLogInfoModel){
			if (baseInfoModel.isSuccess()) {
				mCallLogsAdapter.setLists(baseInfoModel.getLists());
			} else {
				mCallLogsAdapter.setLists(null);
			}
		}
	}

}
