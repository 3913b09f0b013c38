/*
 * Lists three news channels, each a SearchItemView showing an unread count read from the Intent.
 * Tapping one clears that count on screen and opens SearchInfoActivity, with the channel's name
 * passed as the name extra.
 */
package com.elrara.call.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.search.widget.SearchItemView;
import com.elrara.call.ui.R;

/**
 * 资讯通知: the three news channels (资讯 zixun, 新闻 xinwen, 娱乐 yule) with the unread counts
 * SearchActivity hands on (extras unread_zixun, unread_news, unread_yule); a channel opens its
 * list in SearchInfoActivity.
 */
public class SearchNotifyActivity extends BaseActivity implements View.OnClickListener {

	private SearchItemView search_info;
	private SearchItemView search_news;
	private SearchItemView search_play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchnotify);
		search_info = (SearchItemView) findViewById(R.id.search_info);
		search_news = (SearchItemView) findViewById(R.id.search_news);
		search_play = (SearchItemView) findViewById(R.id.search_play);
		search_info.setOnClickListener(this);
		search_news.setOnClickListener(this);
		search_play.setOnClickListener(this);
		// A count missing from the Intent shows as 0.
		search_info.setCount(getIntent().getIntExtra("unread_zixun", 0));
		search_news.setCount(getIntent().getIntExtra("unread_news", 0));
		search_play.setCount(getIntent().getIntExtra("unread_yule", 0));
	}

	@Override
	public void onClick(View v) {
		String name;
		// Views are matched by identity. search_info is not tested, so it falls to the else branch
		// and gives zixun.
		if (v == search_news) {
			name = "xinwen";
		} else if (v == search_play) {
			name = "yule";
		} else {
			name = "zixun";
		}
		// 打开即为已读
		((SearchItemView) v).setCount(0);
		// A new SearchInfoActivity starts on each tap, and the name extra alone tells it which
		// channel to list.
		Intent intent = new Intent(this, SearchInfoActivity.class);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}
}
