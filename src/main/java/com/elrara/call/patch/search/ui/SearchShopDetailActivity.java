/*
 * Shows one shop's details, starting from the ShopDetailInfoModel passed in the intent and then
 * replacing it with the full record fetched by its id. The inner Handler's LOAD_DATA step shows a
 * loading indicator and requests the detail. Results reaching handleMessage(BaseInfoModel) come
 * back as LOAD_DATA_END, which fills the texts, distance and picture, or reports an error and
 * closes on failure. Tapping the phone line asks for confirmation before dialing, and tapping the
 * web line opens the shop URL.
 */
package com.elrara.call.patch.search.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.PicDownload;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.widget.SearchFlowerImageView;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.ShopDetailInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;

import java.text.DecimalFormat;

/**
 * 商家详情界面
 */
public class SearchShopDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final int LOAD_DATA = 1;
	private static final int LOAD_DATA_END = 2;

	private TextView title;
	private TextView type;
	private TextView phone;
	private TextView web;
	private TextView distance;
	private TextView address;
	private TextView content;
	private TextView top_title;

	private ShopDetailInfoModel mShopDetailInfoModel;
	private SearchFlowerImageView mSearchFlowerImageView;
	/**
	 * One optional decimal place: 2.345 formats as "2.3" and 850.0 as "850".
	 */
	private DecimalFormat df = new DecimalFormat("#.#");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop_detail);

		top_title = (TextView) findViewById(R.id.title_top);
		type = (TextView) findViewById(R.id.type);
		mSearchFlowerImageView = (SearchFlowerImageView) findViewById(R.id.image);
		RelativeLayout.LayoutParams mLayoutParams = (android.widget.RelativeLayout.LayoutParams) mSearchFlowerImageView
				.getLayoutParams();
		// The picture is half the screen width tall, so it keeps a 2:1 width-to-height frame on
		// any screen.
		mLayoutParams.height = getResources().getDisplayMetrics().widthPixels / 2;
		mSearchFlowerImageView.setLayoutParams(mLayoutParams);
		title = (TextView) findViewById(R.id.title);
		phone = (TextView) findViewById(R.id.phone);
		web = (TextView) findViewById(R.id.web);
		distance = (TextView) findViewById(R.id.distance);
		address = (TextView) findViewById(R.id.address);
		content = (TextView) findViewById(R.id.content);

		// The intent must carry this extra; its name is shown right away and its id drives the
		// detail request.
		mShopDetailInfoModel = (ShopDetailInfoModel) getIntent().getSerializableExtra("ShopDetailInfoModel");

		title.setText(mShopDetailInfoModel.getShopName());
		top_title.setText(mShopDetailInfoModel.getShopName());

		handler.removeMessages(LOAD_DATA);
		handler.sendEmptyMessage(LOAD_DATA);
		phone.setOnClickListener(this);
		web.setOnClickListener(this);

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are ignored, so no views are touched on a
			// closing screen.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case LOAD_DATA:
				LoadingProgress.showLoading(SearchShopDetailActivity.this, null);
				RequestImpl_IM.getShopDetail(getApplicationContext(), mHandler, mShopDetailInfoModel.getId());
				break;
			case LOAD_DATA_END:
				// The fetched model replaces the one from the intent, so later clicks use the
				// fresh phone number and URL.
				mShopDetailInfoModel = (ShopDetailInfoModel) msg.obj;
				// On failure the error is reported with the detail-fail message and the screen
				// closes without filling any fields.
				if (!mShopDetailInfoModel.isSuccess()) {
					error(mShopDetailInfoModel, getResources().getString(R.string.search_shop_detail_fail));
					finish();
					return;
				}
				
				web.setText(Html.fromHtml("<font color=\"#000000\">网址:</font><font color=\"#0aa5a5\">"+mShopDetailInfoModel.getUrl()+"</font>"));
				title.setText(mShopDetailInfoModel.getShopName());
				top_title.setText(mShopDetailInfoModel.getShopName());
				phone.setText(String.format(getResources().getString(R.string.search_shop_phone), mShopDetailInfoModel.getPhone()));
				address.setText(String.format(getResources().getString(R.string.search_shop_address), mShopDetailInfoModel.getAddress()));
				// Because && binds tighter than ||, the distance is shown when either the
				// longitude or the latitude is neither 0 nor 0.1, the same 0.1 used as the
				// preference default below.
				if (mShopDetailInfoModel.getLng() != 0d && mShopDetailInfoModel.getLng() != 0.1 || mShopDetailInfoModel.getLat() != 0.0 && mShopDetailInfoModel.getLat() != 0.1) {
					/** 得到经纬度 **/
					SharedPreferences mSharedPreferences = getSharedPreferences("location", MODE_PRIVATE);
					// The user's stored coordinates are written into SearchFlowerActivity's static
					// fields and then parsed from there.
					SearchFlowerActivity.lat = mSharedPreferences.getString("lat", "0.1");
					SearchFlowerActivity.lng = mSharedPreferences.getString("lng", "0.1");
					double distanceNum = AndroidUtils.getDistance(mShopDetailInfoModel.getLng(), mShopDetailInfoModel.getLat(), Double.parseDouble(SearchFlowerActivity.lng), Double.parseDouble(SearchFlowerActivity.lat));
					String unit = "";
					// The result is treated as metres: 2345 becomes "2.3km", 850 stays "850m", and
					// exactly 1000 also stays in metres.
					if (distanceNum > 1000) {
						distanceNum = distanceNum / 1000;
						unit = df.format(distanceNum) + "km";
					} else {
						unit = df.format(distanceNum) + "m";
					}
					distance.setText(String.format(getResources().getString(R.string.search_shop_distance), unit));
				} else {
					distance.setText("--");
				}
				content.setText(mShopDetailInfoModel.getDetail());
				// Without an image URL the bundled default picture is shown. Otherwise the URL's
				// hash code serves as the id passed to PicDownload, with the same default as a
				// fallback.
				if(TextUtils.isEmpty(mShopDetailInfoModel.getImage())){
					mSearchFlowerImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.search_flower_distance_default));
				}else{
					String id = mShopDetailInfoModel.getImage().hashCode() + "";
					PicDownload.getSearchFlowerPicTask(getApplicationContext(), mSearchFlowerImageView, mSearchFlowerImageView.getHeadInterface(), id, mShopDetailInfoModel.getImage(), R.drawable.search_flower_distance_default);
				}
				break;
			default:
				break;
			}
		};
	};

	public void back(View view) {
		finish();
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof ShopDetailInfoModel) {
			handler.sendMessage(handler.obtainMessage(LOAD_DATA_END, baseInfoModel));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.phone) {
			// This checks and dials the raw number from the model, not the formatted label.
			if (!TextUtils.isEmpty(mShopDetailInfoModel.getPhone())) {
				showDialDialog(mShopDetailInfoModel.getPhone());
			}
		} else if (id == R.id.web) {
			// The title text, already set to the shop name, is passed along with the URL.
			MainLogic.getInstance().showWebInfo(this, title.getText().toString(), mShopDetailInfoModel.getUrl());
		}
	}
	
	/**
	 * The positive button is labelled cancel and only closes the dialog; the negative button,
	 * labelled ok, closes it and dials the number with an empty name and -1.
	 */
	private void showDialDialog(final String phoneNum) {
		new MDialog.Builder(this).setTitle("提示").setMessage("您是否联系商家?").setPositiveButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DialLogic.getInstance().dial(SearchShopDetailActivity.this, phoneNum, "", -1);
			}
		}).create().show();
	}
}
