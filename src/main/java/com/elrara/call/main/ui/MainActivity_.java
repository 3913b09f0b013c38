/*
 * Inflates main_, sets MainPageAdapter on the ViewPager and only then attaches the
 * TabPageIndicator. The indicator reads the pager's adapter when it is attached and fails if there
 * is none.
 */
package com.elrara.call.main.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.elrara.call.main.adapter.MainPageAdapter;
import com.elrara.call.ui.R;
import com.viewpagerindicator.TabPageIndicator;

public class MainActivity_ extends FragmentActivity {

    private TabPageIndicator mTabPageIndicator;

    private ViewPager mViewPager;

    private MainPageAdapter mMainPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.content);
        mMainPageAdapter = new MainPageAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mMainPageAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
    }

}
