/*
 * Builds a recharge option row from account_recharge_item and fills it from MoreIndicator
 * attributes set in XML: background, optional icon, label, optional second label and flag.
 * setValue then rewrites the row from a PayPromotInfoModel, and the getter returns that model.
 */
package com.elrara.call.member.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.server.model.PayPromotInfoModel;
import com.elrara.call.ui.R;

public class AccountRechargeItemView extends LinearLayout {
	private PayPromotInfoModel mPayPromotInfoModel;

	private TextView money;

	public AccountRechargeItemView(Context context) {
		this(context, null);
	}

	public AccountRechargeItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * defStyle is not used: super receives only context and attrs.
	 */
	public AccountRechargeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.account_recharge_item, this);

		// MoreIndicator indices read below: 0 background, 1 icon, 2 main label, 3 second label, 4
		// flag switch.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreIndicator);
		RelativeLayout relative = (RelativeLayout) findViewById(R.id.relative);
		relative.setBackgroundDrawable(a.getDrawable(0));
		money = (TextView) findViewById(R.id.money);

		Drawable mDrawable = a.getDrawable(1);
		if (mDrawable != null) {
			ImageView imageView = ((ImageView) findViewById(R.id.more_item_icon));
			imageView.setImageBitmap(drawableToBitmap(mDrawable));
		} else {
			((ImageView) findViewById(R.id.more_item_icon)).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.more_item_label)).setText(a.getString(2));

		// With no second label, the flag image takes its place; with one, the label shows and the
		// flag is hidden.
		String labe1 = a.getString(3);
		if (TextUtils.isEmpty(labe1)) {
			((TextView) findViewById(R.id.more_item_label1)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.flag)).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.more_item_label1)).setText(labe1);
			((ImageView) findViewById(R.id.flag)).setVisibility(View.GONE);
		}
		// A value of 0 hides the flag even after the branch above showed it; when the attribute is
		// absent it defaults to 1, which keeps that choice.
		int flag = a.getInt(4, 1);
		if (flag == 0) {
			((ImageView) findViewById(R.id.flag)).setVisibility(View.GONE);
		}
		a.recycle();
	}

	/**
	 * Renders the drawable at its intrinsic size, using RGB_565 only when it is opaque. For
	 * example, a 48 by 48 opaque icon needs 4,608 bytes instead of 9,216. A size of -1 or 0 makes
	 * createBitmap throw.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Needs a non-null model. It shows the icon even if the constructor hid it and replaces both
	 * backgrounds, so the XML attributes stop deciding the look.
	 */
	public void setValue(final PayPromotInfoModel mPayPromotInfoModel) {
		this.mPayPromotInfoModel = mPayPromotInfoModel;

		money.setText(mPayPromotInfoModel.getPayMoney());
		((ImageView) findViewById(R.id.flag)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.more_item_label)).setText(mPayPromotInfoModel.getName());

		((TextView) findViewById(R.id.more_item_label1)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.more_item_label1)).setText("有效期" + mPayPromotInfoModel.getValidDate());
		((ImageView) findViewById(R.id.more_item_icon)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.more_item_layout))
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.pay_100));
		((RelativeLayout) findViewById(R.id.relative))
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_click1));
	}

	/**
	 * Null until setValue runs.
	 */
	public PayPromotInfoModel getmPayPromotInfoModel() {
		return mPayPromotInfoModel;
	}

}
