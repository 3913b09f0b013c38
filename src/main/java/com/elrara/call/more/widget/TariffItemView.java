/*
 * One tariff list row with three columns: area code, location name and per-minute price, over a
 * background color. setValue with null turns the row into a header: white background, fixed column
 * titles from string resources, and top_color text. With a model, it fills the columns from the
 * model on a board_clor background with tariff_color text. Both branches set all three texts,
 * their colors and the background, so a row switched between modes keeps nothing from its last
 * use.
 */
package com.elrara.call.more.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.server.model.TariffInfoModel;
import com.elrara.call.ui.R;

public class TariffItemView extends LinearLayout {
	private TextView location_priex, location_name, money;
	private RelativeLayout bg;

	public TariffItemView(Context context) {
		// Delegates with null attrs, so the inflated layout alone decides the look.
		this(context, null);
	}

	public TariffItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.tariff_item_view, this);
		location_priex = (TextView) findViewById(R.id.name_priex);
		location_name = (TextView) findViewById(R.id.name);
		money = (TextView) findViewById(R.id.money);
		bg = (RelativeLayout) findViewById(R.id.bg);
	}

	public void setValue(TariffInfoModel mTariffInfoModel) {
		// A null model marks the header row, not an error.
		if (mTariffInfoModel == null) {
			bg.setBackgroundColor(getResources().getColor(R.color.White));
			location_priex.setText(getResources().getString(R.string.location_priex));
			location_name.setText(getResources().getString(R.string.location_name));
			money.setText(getResources().getString(R.string.minutes_money));

			location_priex.setTextColor(getResources().getColor(R.color.top_color));
			location_name.setTextColor(getResources().getColor(R.color.top_color));
			money.setTextColor(getResources().getColor(R.color.top_color));

		} else {
			bg.setBackgroundColor(getResources().getColor(R.color.board_clor));
			// Writes the area code and location to standard output on each bind.
			System.out.println(mTariffInfoModel.getAreacode() + ":"
					+ mTariffInfoModel.getLocation());
			location_priex.setText(mTariffInfoModel.getAreacode());
			location_name.setText(mTariffInfoModel.getLocation());
			// The price is the getFree value followed by /min. A value of 0.15, for example, shows
			// as 0.15/min.
			money.setText(mTariffInfoModel.getFree() + "/min");

			location_priex.setTextColor(getResources().getColor(
					R.color.tariff_color));
			location_name.setTextColor(getResources().getColor(
					R.color.tariff_color));
			money.setTextColor(getResources()
					.getColor(R.color.tariff_color));
		}
	}

}
