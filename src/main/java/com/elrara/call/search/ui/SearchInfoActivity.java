/*
 * Lists stored news items for the category named in the intent, read from NewDbHelper_IM, and
 * marks them read. The title comes from that name. An unread-news broadcast reloads the list, and
 * closing the screen sends the same broadcast so other screens update their counts.
 */
package com.elrara.call.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.call.comm.Const_Push_IM;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.NewDbHelper_IM;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.search.adapter.SearchInfoAdapter;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.ui.R;

import java.util.List;

public class SearchInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	private TextView title;
	private ListView mListView;
	private SearchInfoAdapter mSearchInfoAdapter;
	private String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchinfo);
		mListView = (ListView) findViewById(R.id.value);
		title = (TextView) findViewById(R.id.title);
		mSearchInfoAdapter = new SearchInfoAdapter(this);
		mListView.setAdapter(mSearchInfoAdapter);
		// The load runs 100 ms later on the main thread, after onCreate has set name below.
		loadSearch.sendEmptyMessageDelayed(0, 100);
		/***获取值*****/
		name = getIntent().getStringExtra("name");
		if(TextUtils.isEmpty(name)){
			// An empty name and "zixun" both take the title from entry 4 of the styled custom
			// attributes; the TypedArray is recycled after use.
			TypedArray a = obtainStyledAttributes(null, MImageView.LL,
					R.attr.custom, 0);
			title.setText(a.getText(4));
			a.recycle();
		}else if(name.equals("zixun")){
			TypedArray a = obtainStyledAttributes(null, MImageView.LL,
					R.attr.custom, 0);
			title.setText(a.getText(4));
			a.recycle();
		}else if(name.equals("xinwen")){
			title.setText(getResources().getString(R.string.search_news));
		}else if(name.equals("yule")){
			title.setText(getResources().getString(R.string.search_play));
		}else if(name.equals("all")){
			title.setText(getResources().getString(R.string.search_title1));
		}
		
		
		registerReceiver(mReceiver, new IntentFilter(Const_Push_IM.UNREAD_NEWS_ACTION));
		
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Const_Push_IM.UNREAD_NEWS_ACTION)){
				loadSearch.sendEmptyMessageDelayed(0, 100);
			}
		}
		
	};
	

	@Override
	protected void onDestroy() {
		// Announces that unread counts changed, since the load marked this category read.
		Intent intent = new Intent(Const_Push_IM.UNREAD_NEWS_ACTION);
		sendBroadcast(intent);
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	private Handler loadSearch = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					NewDbHelper_IM newDbHelper = NewDbHelper_IM
							.getInstance(SearchInfoActivity.this);
					// Rows are read before updateToRead runs, then the helper is closed; the
					// returned list is used after close.
					List<NewInfoModel.NewList> lists = newDbHelper
							.getNewLists(name);
					newDbHelper.updateToRead(name);
					newDbHelper.close();
					// The catch covers database errors and an empty result at get(0); in either
					// case the adapter keeps its previous rows.
					MsgDBImpl.getInstance(getApplicationContext()).setNewList(lists.get(0), 0);
					mSearchInfoAdapter.setLists(lists);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	public void back(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(this, SearchInfoReadActivity.class);
		// The chosen item is sent under "newlist", the key SearchInfoReadActivity reads.
		intent.putExtra("newlist",
				(NewInfoModel.NewList) mSearchInfoAdapter.getItem(position));
		startActivity(intent);
	}
}
