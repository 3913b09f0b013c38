/*
 * Lets the user edit a shop description or detail text within a character limit and return it to
 * the caller. The type extra picks the limit and title, and the content extra pre-fills the box. A
 * length filter enforces the limit while a text watcher shows the remaining count, and confirm
 * returns both type and text as the result.
 */
package com.elrara.call.patch.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.patch.R;

/**
 * 编辑商家描述或详情, 结果通过 setResult 返回
 */
public class SearchShopEditActivity extends BaseActivity {

	private TextView title;
	
	private EditText content;
	
	private TextView tips;
	
	/**
	 * 0 selects description mode with a 1000-character limit; any other value selects detail mode
	 * with 250.
	 */
	private int type;
	
	private int length = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop_edit);
		
		title = (TextView) findViewById(R.id.title_top);
		content = (EditText) findViewById(R.id.content);
		tips = (TextView) findViewById(R.id.tips);
		
		type = getIntent().getIntExtra("type", 0);
		String content_ = getIntent().getStringExtra("content");
		
		if(type == 0){
			length = 1000;
			tips.setText(String.format(getResources().getString(R.string.search_shop_edit_tips), "1000"));
			title.setText(getResources().getString(R.string.search_shop_add_description));
		}else{
			length = 250;
			tips.setText(String.format(getResources().getString(R.string.search_shop_edit_tips), "250"));
			title.setText(getResources().getString(R.string.search_shop_add_detail));
		}
		
		// The filter blocks input beyond the limit, so the remaining count shown below never goes
		// negative.
		content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters are the limit minus the current length: 40 characters typed
				// in description mode shows 960.
				if (TextUtils.isEmpty(content.getText().toString())) {
					tips.setText(String.format(getResources().getString(R.string.search_shop_edit_tips), length + ""));
				}else{
					int content_length = content.getText().toString().length();
					tips.setText(String.format(getResources().getString(R.string.search_shop_edit_tips), (length - content_length) + ""));
				}
			}
		});
		
		// Pre-filled text is set after the watcher is attached, so the tips already show the
		// remaining count, and the cursor moves to the end.
		if (!TextUtils.isEmpty(content_)) {
			content.setText(content_);
			content.setSelection(content.getText().length());
		}
		
	}
	
	public void back(View view) {
		finish();
	}
	
	public void confirm(View view) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		// Result code 10 carries both extras, so a caller handling several edit requests can tell
		// by type which field came back.
		setResult(10, intent.putExtra("content", content.getText().toString()));
		finish();
	}
}
