/*
 * Composite row that inflates the dial_num_item layout into itself and shows a label beside a
 * number in two text views, both filled by setValue after construction.
 */
package com.elrara.call.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.ui.R;

public class ContactNumDetail extends LinearLayout{
	private TextView label;
	private TextView num;
	
	public ContactNumDetail(Context context) {
		this(context, null);
	}

	public ContactNumDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children, so the findViewById calls
		// below can find label and num.
		inflater.inflate(R.layout.dial_num_item, this);
		label = (TextView) findViewById(R.id.label);
		num = (TextView) findViewById(R.id.num);
	}
	
	public void setValue(String la,String n){
		label.setText(la);
		num.setText(n);
	}
	
	
	

}
