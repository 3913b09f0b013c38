/*
 * Feeds a grid of picture cells: one cell per image path, each loaded at a fixed square size by
 * SDCardImageLoader, plus a final cell that shows the add-picture drawable. Callers mark one cell
 * as uploading with setDownloadIndex, which shows an animated GifView over it, and mark finished
 * cells with addDownload, which shows the choose flag. Both calls take numbers one higher than the
 * grid position they affect. setImagePathList swaps the data, clears both marks and redraws the
 * grid.
 */
package com.elrara.call.patch.pic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.pic.utils.SDCardImageLoader;
import com.ant.liao.GifView;

import java.util.ArrayList;
import java.util.List;

public class PicChooseAdapter extends BaseAdapter
{

	private static final String TAG = "PicChooseAdapter";

	private Context context;

	private ArrayList<String> imagePathList = null;

	private int downloadIndex = -1;

	/**
	 * Side length in pixels used for each cell's layout params; only setEvery_width assigns it, so
	 * it should be set before the first getView, while the constructor's argument of the same name
	 * only sizes the loader.
	 */
	private int every_width;

	/**
	 * Grid positions whose choose flag is shown; addDownload keeps it free of duplicates.
	 */
	private List<Integer> listDownSucc = new ArrayList<Integer>();

	private SDCardImageLoader loader;

	public PicChooseAdapter(Context context, ArrayList<String> list,
			int every_width)
	{
		this.context = context;
		this.imagePathList = list;
		loader = new SDCardImageLoader(every_width, every_width);
	}

	public int getCount()
	{
		// One more than the path count for the trailing add cell: with 3 paths the grid has 4
		// cells and position 3 is the add cell, and a null list leaves only the add cell.
		return imagePathList == null ? 1 : imagePathList.size() + 1;
	}

	public Object getItem(int position)
	{
		// The add cell and a null list yield an empty string, so the cast in getView never
		// receives null.
		return imagePathList == null || position >= imagePathList.size() ? ""
				: imagePathList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		String filePath = (String) getItem(position);

		ViewHolder mViewHolder;

		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_gridview_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(every_width,
					every_width));
			mViewHolder = new ViewHolder();
			mViewHolder.chooseTag = (ImageView) convertView
					.findViewById(R.id.choose_flag);
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.main_gridView_item_photo);
			mViewHolder.download = (GifView) convertView
					.findViewById(R.id.download_flag);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);

			mViewHolder.download.setLayoutParams(param);
			mViewHolder.download.setGifImage(R.drawable.flower_pic_upload);
			mViewHolder.chooseTag.setVisibility(View.INVISIBLE);
			convertView.setTag(mViewHolder);
		} else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Clears the path left on a recycled view, so the add cell carries no path while real
		// cells have theirs set again below.
		mViewHolder.imageView.setTag("");
		LogUtils.debug(TAG, "[getView] " + position + " " + (getCount() - 1));
		// The last cell is the "add picture" button
		if (position >= getCount() - 1)
		{
			LogUtils.debug(TAG, "set choose pic");
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.search_flower_add_);
			mViewHolder.imageView.setImageBitmap(bm);
			mViewHolder.download.showCover();
			mViewHolder.download.setVisibility(View.INVISIBLE);
			mViewHolder.chooseTag.setVisibility(View.INVISIBLE);
		} else
		{
			LogUtils.debug(TAG, "set pic " + position);
			mViewHolder.imageView.setTag(filePath);
			loader.loadImage(3, filePath, mViewHolder.imageView);

			// Each branch sets the GifView and flag visibility explicitly, because a recycled view
			// keeps whatever state its previous position gave it.
			if (position == downloadIndex)
			{
				mViewHolder.download.setVisibility(View.VISIBLE);
				mViewHolder.download.showAnimation();
			} else
			{
				mViewHolder.download.showCover();
				mViewHolder.download.setVisibility(View.INVISIBLE);
			}

			if (listDownSucc.contains(position))
			{
				mViewHolder.chooseTag.setVisibility(View.VISIBLE);
			} else
			{
				mViewHolder.chooseTag.setVisibility(View.INVISIBLE);
			}

		}
		return convertView;
	}

	public void setImagePathList(ArrayList<String> list)
	{
		this.imagePathList = list;
		this.clearDownLoad();
		this.setDownloadIndex(-1);
		this.notifyDataSetChanged();
	}

	public int getDownloadIndex()
	{
		return downloadIndex;
	}

	/**
	 * Stores one less than the given number, with negatives treated as 0: setDownloadIndex(3)
	 * highlights position 2, while setDownloadIndex(-1) or setDownloadIndex(0) stores -1, which
	 * matches no cell.
	 */
	public void setDownloadIndex(int downloadIndex)
	{
		if (downloadIndex < 0)
		{
			downloadIndex = 0;
		}
		this.downloadIndex = downloadIndex - 1;
	}

	public void addDownload(int value)
	{
		// Same one-lower shift as setDownloadIndex but clamped at position 0, so addDownload(0)
		// and addDownload(1) both mark the first cell.
		value = value - 1;
		if (value < 0)
		{
			value = 0;
		}

		if (!listDownSucc.contains(value))

		{
			listDownSucc.add(value);
		}

	}

	public void clearDownLoad()
	{
		if (listDownSucc != null)
		{
			listDownSucc.clear();
		}
	}

	/**
	 * Child views found once at inflation and kept in the cell's tag, so recycled cells skip the
	 * findViewById lookups.
	 */
	private class ViewHolder
	{
		ImageView imageView;

		GifView download;

		ImageView chooseTag;
	}

	public void setEvery_width(int every_width)
	{
		this.every_width = every_width;
	}

}
