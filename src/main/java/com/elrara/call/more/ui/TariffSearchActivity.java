/*
 * Looks up fee rates and shows them in a list. search sends the request through RequestImpl with
 * this activity's mHandler and the saved number and password, then shows a loading indicator. The
 * reply arrives in handleMessage. That method hides the indicator, then either shows a failure
 * toast or passes the returned rows to the adapter.
 */
package com.elrara.call.more.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.more.adatpter.TariffAdapter;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

public class TariffSearchActivity extends BaseActivity {
	private EditText location;
	private ListView mListView;
	private TariffAdapter mTariffAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tariff_search);
		location = (EditText) findViewById(R.id.value);
		mListView = (ListView) findViewById(R.id.listvalue);

		// The adapter is kept in a field so handleMessage can give it rows later.
		mTariffAdapter = new TariffAdapter(this);

		mListView.setAdapter(mTariffAdapter);
	}

	public void back(View v) {
		this.finish();
	}

	public void search(View v) {
		RequestImpl.queryFeeRate(this, this.mHandler, DomicallPreference.getNum(this), DomicallPreference.getPasswd(this));
		// The location field is only the view the loading indicator attaches to; the query uses
		// stored credentials.
		LoadingProgress.showLoading(TariffSearchActivity.this, location);
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// The indicator is dismissed before the branch, so it closes on both success and failure.
		LoadingProgress.dismissLoading();
		if(!baseInfoModel.isSuccess()){
			Toast.makeText(this, "查询费率失败!", Toast.LENGTH_LONG).show();
		} else {
			mTariffAdapter.setLists(baseInfoModel.getLists());
		}
	}
}
