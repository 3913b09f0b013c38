/*
 * Inflates a row with three text views, label, date_long and date, into this LinearLayout and
 * fills them in one call through setValue. Both constructors end in the two-argument one, so
 * inflation and view lookup happen once per instance and setValue can be used right after
 * construction.
 */
package com.elrara.call.dial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.ui.R;

public class DialDetailListItem extends LinearLayout{

	private TextView label;
	private TextView date_long;
	private TextView date;
	
	public DialDetailListItem(Context context) {
		this(context,null);
		
	}
	
	public DialDetailListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.dial_detail_list, this);
        
        label = (TextView)findViewById(R.id.label);
        date_long = (TextView)findViewById(R.id.date_long);
        date = (TextView)findViewById(R.id.date);
        
	}
	
	public void setValue(String label,String date_long,String date){
		this.label.setText(label);
		this.date_long.setText(date_long);
		this.date.setText(date);
	}

	
	
}
