/*
 * Shows a grid of child links taken from the OutLinkListInfoModel passed in the Intent, with its
 * title on top. Tapping a type 1 link opens it in the web page through MainLogic. Tapping a type 2
 * link that has children opens a new instance of this same activity for it, so nested levels stack
 * up and back closes one level at a time. The inner adapter reads the activity's lists field
 * directly.
 */
package com.elrara.call.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.search.widget.OutLinkItemView;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.ui.R;

import java.util.List;

/**
 * 出链分页: the child links of an out-link of type 2 (extra "outlink"), one OutLinkItemView each.
 * A link of type 1 opens in the web page, a link of type 2 with children opens its own page.
 */
public class OutlinkPageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private OutLinkListInfoModel mOutLinkListInfoModel;

	private List<OutLinkListInfoModel> lists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yellow_page);
		// The outlink extra must be present; without it mOutLinkListInfoModel is null and the next
		// line throws.
		mOutLinkListInfoModel = (OutLinkListInfoModel) getIntent().getSerializableExtra("outlink");
		// Typed by this field through BaseInfoModel's unchecked getLists. It may be null, which
		// the adapter counts as no cells.
		lists = mOutLinkListInfoModel.getLists();
		((TextView) findViewById(R.id.title)).setText(mOutLinkListInfoModel.getTitle());
		GridView mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setAdapter(new OutLinkAdapter());
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OutLinkListInfoModel link = lists.get(position);
		// Types are compared as strings. Any other type, or a type 2 link with a null or empty
		// child list, does nothing.
		if ("1".equals(link.getType())) {
			MainLogic.getInstance().showWebInfo(this, link.getTitle(), link.getUrl());
		} else if ("2".equals(link.getType()) && link.getLists() != null
				&& link.getLists().size() > 0) {
			Intent intent = new Intent(this, OutlinkPageActivity.class);
			// The tapped link, with all its children, becomes the outlink extra of the next page.
			intent.putExtra("outlink", link);
			startActivity(intent);
		}
	}

	public void back(View v) {
		finish();
	}

	class OutLinkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// This adapter only ever creates OutLinkItemView cells, so a recycled cell can be
				// cast back and refilled.
				convertView = new OutLinkItemView(OutlinkPageActivity.this);
			}
			((OutLinkItemView) convertView).setValue(lists.get(position));
			return convertView;
		}
	}
}
