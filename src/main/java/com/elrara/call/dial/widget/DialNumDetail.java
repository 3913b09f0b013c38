/*
 * Inflates a two-field row, a label and a number, into this LinearLayout and fills both through
 * setValue. The one-argument constructor delegates to the two-argument one, which does the
 * inflation and lookups, so setValue works after either constructor.
 */
package com.elrara.call.dial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.ui.R;

public class DialNumDetail extends LinearLayout {

	private TextView label;
	private TextView num;
	
	public DialNumDetail(Context context) {
		this(context,null);
	}
	
	public DialNumDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.calllog_dial_num_item, this);
        label = (TextView)findViewById(R.id.label);
        num = (TextView)findViewById(R.id.num);
       
	}
	
	
	public void setValue(String label,String num){
		this.label.setText(label);
		this.num.setText(num);
	}
}
