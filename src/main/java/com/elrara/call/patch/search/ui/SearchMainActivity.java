/*
 * Shows three search screens as tabs and switches between them from custom text headers rather
 * than the TabHost's own indicators. chooseTab keeps headers and tabs in step: it underlines the
 * chosen header with a drawable, clears the others, shows or hides the add button, and then
 * selects the tab. isCancel forwards to the flower screen when it is the current tab.
 */
package com.elrara.call.patch.search.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.patch.R;

public class SearchMainActivity extends TabActivity implements View.OnClickListener{
	
	private TabHost mTabHost;
	private ImageView add;
	private TextView location;
	private TextView flower;
	private TextView shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		mTabHost = getTabHost();
		// Tabs are added in the order 0, 1, 2, which must match the indices chooseTab and onClick
		// use.
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1").setContent(new Intent(this, com.elrara.call.search.ui.SearchLocationActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("2").setContent(new Intent(this, SearchFlowerActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("3").setContent(new Intent(this, SearchShopActivity.class)));
		location = (TextView) findViewById(R.id.search_location);
		flower = (TextView) findViewById(R.id.search_flower);
		shop = (TextView) findViewById(R.id.search_shop);
		add = (ImageView) findViewById(R.id.search_flower_add);
		location.setOnClickListener(this);
		flower.setOnClickListener(this);
		add.setOnClickListener(this);
		shop.setOnClickListener(this);
		chooseTab(0);
	}
	
	/**
	 * setBounds is required because setCompoundDrawables draws using the drawable's current
	 * bounds. Only tabs 0 to 2 change headers; any other value still reaches setCurrentTab.
	 */
	private void chooseTab(int tab) {
		Drawable mDrawable = getResources().getDrawable(R.drawable.search_main_title_bottom);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		if(tab == 0){
			location.setCompoundDrawables(null,null,null, mDrawable);
			flower.setCompoundDrawables(null,null,null, null);
			shop.setCompoundDrawables(null,null,null, null);
			add.setVisibility(View.GONE);
		}else if(tab == 1){
			location.setCompoundDrawables(null,null,null, null);
			flower.setCompoundDrawables(null,null,null, mDrawable);
			shop.setCompoundDrawables(null,null,null, null);
			// The add button shows on the flower tab only when getSqureLimit returns nonzero.
			if(DomicallPreference.getSqureLimit(getApplicationContext()) == 0){
				add.setVisibility(View.GONE);
			}else{
				add.setVisibility(View.VISIBLE);
			}
			
		}else if(tab == 2){
			shop.setCompoundDrawables(null,null,null, mDrawable);
			flower.setCompoundDrawables(null,null,null, null);
			location.setCompoundDrawables(null,null,null, null);
			add.setVisibility(View.GONE);
		}
		mTabHost.setCurrentTab(tab);
	}
	
	/**
	 * Returns false unless the current tab's activity is a SearchFlowerActivity.
	 */
	public boolean isCancel(){
		Activity mActivity = getLocalActivityManager().getCurrentActivity();
		if(mActivity instanceof SearchFlowerActivity){
			return ((SearchFlowerActivity)mActivity).isCancel();
		}else{
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.search_location){
			chooseTab(0);
		}else if(id == R.id.search_flower){
			chooseTab(1);
		}else if(id == R.id.search_shop){
			chooseTab(2);
		}else if(id == R.id.search_flower_add){
			add(v);
		}
	}

	public void add(View view){
		startActivity(new Intent(this,SearchFlowerAddActivity.class));
	}
}
