/*
 * Lists the device's pictures in square cells a third of the screen wide and lets the user check
 * up to nine. onCreate reads each picture path once from MediaStore into imagePathList. A tap
 * toggles that path in chooseList and redraws. getView loads each thumbnail through
 * SDCardImageLoader and ticks its check box from chooseList. Confirm sends chooseList in a
 * broadcast and finishes.
 */
package com.elrara.call.patch.pic.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.pic.utils.SDCardImageLoader;
import com.elrara.call.patch.pic.utils.Utility;
import com.elrara.call.patch.search.ui.SearchFlowerAddActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片: the device's pictures, newest first, in a grid with a check box each. The confirm
 * button sends the checked paths to the publish screen as the broadcast
 * SearchFlowerAddActivity.PIC_CHOOSE_ACTION (code 100, paths) and closes.
 */
public class PhotoWallActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "PhotoWallActivity";

	/** 最多可选图片数 */
	private static final int MAX_CHOOSE = 9;

	private ArrayList<String> imagePathList = new ArrayList<String>();

	private ArrayList<String> chooseList = new ArrayList<String>();

	private PhotoWallAdapter adapter;

	private SDCardImageLoader loader;

	private int everyWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall);
		((TextView) findViewById(R.id.topbar_title_tv)).setText(R.string.latest_image);
		findViewById(R.id.topbar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView confirm = (TextView) findViewById(R.id.topbar_right_btn);
		confirm.setText(R.string.main_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		// On a 1080-pixel-wide screen each cell is 360 by 360. The loader is given the same size
		// as its target when scaling pictures down.
		everyWidth = getResources().getDisplayMetrics().widthPixels / 3;
		loader = new SDCardImageLoader(everyWidth, everyWidth);
		loadImagePaths();
		GridView mGridView = (GridView) findViewById(R.id.photo_wall_grid);
		adapter = new PhotoWallAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * 图片路径, 按添加时间倒序; files no longer on the storage are left out.
	 */
	private void loadImagePaths() {
		Cursor mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
				MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
		if (mCursor == null) {
			return;
		}
		// Rows with no path, or whose file is gone from storage, are skipped. Grid positions
		// therefore index imagePathList, not the cursor.
		while (mCursor.moveToNext()) {
			String path = mCursor.getString(0);
			if (path != null && new File(path).exists()) {
				imagePathList.add(path);
			}
		}
		mCursor.close();
		LogUtils.debug(TAG, "[loadImagePaths] " + imagePathList.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = imagePathList.get(position);
		// A tap on a checked picture always unchecks it, even at the limit. A tenth new picture is
		// refused with a toast, and chooseList stays at nine.
		if (chooseList.contains(path)) {
			chooseList.remove(path);
		} else if (chooseList.size() >= MAX_CHOOSE) {
			Utility.showToast(this, "最多可添加9张图片。");
		} else {
			chooseList.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	private void confirm() {
		if (chooseList.isEmpty()) {
			Utility.showToast(this, "请选择图片");
			return;
		}
		// The selection goes out only as this broadcast; no result is set. It reaches the publish
		// screen only if a receiver for this action is registered.
		Intent intent = new Intent(SearchFlowerAddActivity.PIC_CHOOSE_ACTION);
		intent.putExtra("code", 100);
		intent.putStringArrayListExtra("paths", chooseList);
		sendBroadcast(intent);
		finish();
	}

	class PhotoWallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePathList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoWallActivity.this).inflate(
						R.layout.photo_wall_item, null);
				// Inflating with a null parent drops the item root's layout attributes. So each
				// cell is given its square everyWidth size here.
				convertView.setLayoutParams(new AbsListView.LayoutParams(everyWidth, everyWidth));
			}
			String path = imagePathList.get(position);
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			// The tag holds the path the cell shows now. The loader compares it before setting a
			// decoded bitmap, so a recycled cell does not receive a late picture meant for its old
			// row.
			photo.setTag(path);
			// 3 is passed as the least sample rate, so even small pictures are decoded reduced
			// rather than at full size.
			loader.loadImage(3, path, photo);
			((CheckBox) convertView.findViewById(R.id.photo_wall_item_cb)).setChecked(chooseList
					.contains(path));
			return convertView;
		}
	}
}
