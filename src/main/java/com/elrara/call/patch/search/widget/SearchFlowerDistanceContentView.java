/*
 * Fills a post's content area with its text, the parent's text when the post is a share, and an
 * image grid. setValue chooses the path: when getAction() returns 2, the parent content gets the
 * share views and the parent grid, and otherwise the post's own grid is used and the share views
 * are hidden. setContentValue measures text with one Paint, cuts anything longer than about four
 * lines and appends a highlighted "查看全文" link. setContentImages splits a comma list of image URLs,
 * sizes the grid to the count, and lets ContentAdapter load each thumbnail.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.PicDownload;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.ui.SearchFlowerBigActivity;
import com.elrara.call.search.Const_Search;
import com.elrara.call.server.model.InfoListModel;

import java.util.ArrayList;
import java.util.List;

public class SearchFlowerDistanceContentView {

	private final static String TAG="SearchFlowerDistanceContentView";
	private View view;
	private TextView content,content_parent;
	private ImageView search_main_title_bottom_nochoose;
	private GridView context_images,context_images_parent;
	private Context mContext;
	private Paint paint=null;
	/**
	 * These rectangles are reused on every call: rect holds the measured width of the body text
	 * and rect_nickname the width of the nickname.
	 */
	private Rect rect=new Rect(),rect_nickname=new Rect();
	private int text_width=0;
	/**
	 * This label is measured only to reserve room for the read-more link.
	 */
	private String str_flag="查看全文...";
	private int more_width=0;
	
	public SearchFlowerDistanceContentView (View view){
		this.mContext=view.getContext();
		this.view=view;
		content=(TextView) view.findViewById(R.id.content);
		
		search_main_title_bottom_nochoose=(ImageView) view.findViewById(R.id.search_main_title_bottom_nochoose);
		
		context_images=(GridView) view.findViewById(R.id.content_images);
		
		content_parent=(TextView) view.findViewById(R.id.content_parent);
		
		context_images_parent=(GridView) view.findViewById(R.id.content_images_parent);
		
		// One text line is taken to be three image cells plus 4dp wide, and the line count below
		// is the total text width divided by this.
		text_width=Const_Search.IMAGE_WIDTH_THREE*3+AndroidUtils.dip2px(getContext(), 4);
		paint=new Paint();
		paint.setTextSize(sp2px(getContext(),18));
		paint.getTextBounds(str_flag, 0, str_flag.length(), rect);
		more_width=rect.right-rect.left;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void setVisibility(int visibile){
		view.setVisibility(visibile);
	}
	
	private void setShareVisible(boolean isVisible){
		if(isVisible){
			content_parent.setVisibility(View.VISIBLE);
			search_main_title_bottom_nochoose.setVisibility(View.VISIBLE);
		}else{
			content_parent.setVisibility(View.GONE);
			search_main_title_bottom_nochoose.setVisibility(View.GONE);
		}
	}
	
	 /**
	  * Converts sp to pixels with the font scale and rounds by adding 0.5, so 18sp at a scale of
	  * 2.0 gives 36.5.
	  */
	 public static float sp2px(Context context, float spValue){
		       final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		       return (spValue * fontScale + 0.5f);
    }
	
	public void setValue(InfoListModel.ContentList obj){
		if(obj!=null){
			setContentValue(content,obj,false);
			// Both grids start hidden so that only the one chosen below can become visible again.
			context_images.setVisibility(View.GONE);
			context_images_parent.setVisibility(View.GONE);
			if(obj.getAction()==2){
				share(obj.getParentContent());
				setContentImages(obj.getParentContent(),context_images_parent);
			}else {
				setShareVisible(false);
				setContentImages(obj,context_images);
			}
		}
	}
	
	/**
	 * Shows the share views, then hides the parent text again when the parent is null or has no
	 * content.
	 */
	public void share(InfoListModel.ContentList obj){
		setShareVisible(true);
		if(obj!=null&&!TextUtils.isEmpty(obj.getContent())){
			content_parent.setVisibility(View.VISIBLE);
			setContentValue(content_parent,obj,true);
		}else{
			content_parent.setVisibility(View.GONE);
		}
	}
	
	private void setContentValue(TextView mTextView,InfoListModel.ContentList obj,boolean isParent){
		String content=obj.getContent();
		
		StringBuilder mStringBuffer=new StringBuilder();
		// A parent's text is prefixed with its author's nick and a colon in the highlight color,
		// and htmlEncode keeps user text from being read as markup by Html.fromHtml.
		if(isParent&&obj.getUserInfoModel()!=null){
			mStringBuffer.append(SearchFlowerDistanceCommentView.HIGH_LIGHT_HEAD);
			mStringBuffer.append(TextUtils.htmlEncode(String.valueOf(obj.getUserInfoModel().getNick()))+":");
			mStringBuffer.append(SearchFlowerDistanceCommentView.HIGH_LIGHT_TAIL);
		}
		paint.getTextBounds(content, 0, content.length(), rect);
		
		// This rectangle is cleared on each call so that a nickname measured for an earlier item
		// never adds width here.
		rect_nickname.left=rect_nickname.right=rect_nickname.top=rect_nickname.bottom=0;
		if(obj.getUserInfoModel()!=null&&!TextUtils.isEmpty(obj.getUserInfoModel().getNick())){
			paint.getTextBounds(obj.getUserInfoModel().getNick(), 0, obj.getUserInfoModel().getNick().length(), rect_nickname);
		}
		
		int lengh=rect.right-rect.left ;
		if(isParent){
			lengh+=(rect_nickname.right-rect_nickname.left);
		}
		boolean isOver=false;
		// Text wider than four lines is cut to fit and followed by a "read more" link
		if(lengh*1.0f/text_width>4){
			// The kept length scales the character count by the room left in four lines after the
			// link and, for a parent, after the nickname. For example, with text_width 900,
			// more_width 200 and a 100-character body 4000px wide, the ratio 4.44 exceeds 4 and
			// 100*(3600-200)/4000 gives 85 characters.
			if(isParent){
				content=content.substring(0, (int) (content.length() * ( text_width*4.0f - more_width - (rect_nickname.right - rect_nickname.left)*1.0f) / (rect.right-rect.left)));
			}else{
				content=content.substring(0, (int) (content.length() * (text_width*4.0f - more_width - 0.0f)*1.0f/ (rect.right-rect.left)));
			}
			isOver=true;
		}
		// The text, cut or not, is escaped before it is joined to the markup, so only the
		// highlight tags are interpreted.
		mStringBuffer.append(TextUtils.htmlEncode(content));
		if(isOver){
			mStringBuffer.append("...");
			mStringBuffer.append(SearchFlowerDistanceCommentView.HIGH_LIGHT_HEAD);
			mStringBuffer.append("查看全文");
			mStringBuffer.append(SearchFlowerDistanceCommentView.HIGH_LIGHT_TAIL);
		}
		String value=mStringBuffer.toString();

		mTextView.setText(Html.fromHtml(value));
		
		mStringBuffer.setLength(0);
	}
	
	public void setContentImages(InfoListModel.ContentList obj){
		setContentImages(obj,context_images_parent);
	}
	
	/**
	 * Null content hides the grid, blank entries in the comma list are skipped, and a list with no
	 * URLs also hides the grid.
	 */
	private void setContentImages(InfoListModel.ContentList obj,GridView content_images){
		if(obj==null){
			content_images.setVisibility(View.GONE);
			return;
		}
		String images=null;
		if(!TextUtils.isEmpty(obj.getImages())){
			images = obj.getImages();
		}
		String[] temps=null;
		if (images != null) {
			temps=images.split(",");
		}
		List<String> image_urls=null;
		if(temps!=null && temps.length>0){
			image_urls=new ArrayList<String>();
			for(String url:temps){
				if(!TextUtils.isEmpty(url)){
					image_urls.add(url);
				}
			}
		}
		
		if(image_urls!=null && image_urls.size()>0){
			content_images.setVisibility(View.VISIBLE);
			int size=image_urls.size();
			// Counts of 1, 2 and 4 use two columns and all others use three, so four images form a
			// 2x2 square.
			if((size>3&&size<=4)||size<=2){
				content_images.setNumColumns(2);
			}else{
				content_images.setNumColumns(3);
			}
			LogUtils.debug(TAG, "[setContentImages] "+size);
			RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) content_images.getLayoutParams();
			
			// The height grows with the number of rows. One or two images take one two-wide row
			// and three take one three-wide row. Four take two two-wide rows, five or six take two
			// three-wide rows, and seven or more take three, with 9dp of spacing per row.
			if(size<3){
				layout_params.height = Const_Search.IMAGE_WIDTH_TWO + AndroidUtils.dip2px(getContext(), 10);
				LogUtils.debug(TAG, "[setContentImages] > 1");
			}else if(size==3){
				layout_params.height=Const_Search.IMAGE_WIDTH_THREE+AndroidUtils.dip2px(getContext(), 9);
				LogUtils.debug(TAG, "[setContentImages] > 2");
			}else if(size==4){
				layout_params.height=Const_Search.IMAGE_WIDTH_TWO*2+AndroidUtils.dip2px(getContext(), 9)*2;
				LogUtils.debug(TAG, "[setContentImages] > 3");
			}else if(size>3&&size<=6){
				layout_params.height=Const_Search.IMAGE_WIDTH_THREE*2+AndroidUtils.dip2px(getContext(), 9)*2;
				LogUtils.debug(TAG, "[setContentImages] > 3");
			}else {
				layout_params.height=Const_Search.IMAGE_WIDTH_THREE*3+AndroidUtils.dip2px(getContext(), 9)*3;
				LogUtils.debug(TAG, "[setContentImages] > 4");
			}
			content_images.setLayoutParams(layout_params);
			content_images.setAdapter(new ContentAdapter(image_urls));
		}else{
			content_images.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows each URL as a square SearchFlowerImageView and opens the full image list when one is
	 * tapped.
	 */
	class ContentAdapter extends BaseAdapter implements View.OnClickListener{

		private List<String> images=null;
		/**
		 * The count taken at construction decides the cell size, using the same column rule as
		 * setContentImages.
		 */
		private int size=0;
		public ContentAdapter(List<String> images){
			this.images=images;
			if(images!=null){
				size=images.size();
			}
		}
		
		@Override
		public int getCount() {
			return images!=null?images.size():0;
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Size, scale type and click handler are set only on new cells, and recycled cells
			// keep them.
			if(convertView==null){
				convertView=new SearchFlowerImageView(getContext());
				if((size>3&&size<=4)||size<=2){
					convertView.setLayoutParams(new AbsListView.LayoutParams(Const_Search.IMAGE_WIDTH_TWO,Const_Search.IMAGE_WIDTH_TWO));
				}else{
					convertView.setLayoutParams(new AbsListView.LayoutParams(Const_Search.IMAGE_WIDTH_THREE,Const_Search.IMAGE_WIDTH_THREE));
				}
				((SearchFlowerImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
				((SearchFlowerImageView)convertView).setOnClickListener(this);
			}
			// The URL's hash code is the key passed to the picture download along with the view.
			String sign = "" + images.get(position).hashCode();
			((ImageView) convertView).setTag(R.id.tag_first,position);
			((ImageView) convertView).setTag(R.id.tag_second,images.get(position));
			PicDownload.getSearchFlowerPicTask_small(getContext()
					.getApplicationContext(), (SearchFlowerImageView) convertView,
					((SearchFlowerImageView) convertView).getHeadInterface(), sign,
					images.get(position), R.drawable.search_flower_distance_default);
			return convertView;
		}

		@Override
		public void onClick(View view) {
			LogUtils.debug(TAG, "[onClick]");
			if(view instanceof ImageView){
				int position = (Integer) view.getTag(R.id.tag_first);
				String url= (String) view.getTag(R.id.tag_second);
				// The big-image viewer opens only when this view's context is a
				// SearchFlowerBigActivity, and elsewhere the tap only logs.
				if(getContext() instanceof SearchFlowerBigActivity){
					((SearchFlowerBigActivity)getContext()).showBigImage(images, position);
				}
			}
		}
	}
}
