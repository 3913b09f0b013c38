/*
 * Search tab screen made of three parts: a rotating advert pager, a grid of four actions and a
 * list of out-links. refreshHandler drives the adverts: message 1 rebuilds the image views from
 * BootApp.lists, and message 0 moves to the next page every 3 seconds. handler drives the
 * out-links: message 0 sends the request, and message 1 caches or restores the result and draws
 * it. Parsed server replies arrive in handleMessage(BaseInfoModel), which shows sign-in toasts and
 * hands out-link results to handler. An advert-update broadcast schedules another rebuild.
 */
package com.elrara.call.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.contact.adapter.AdvertAdapter;
import com.elrara.call.contact.widget.ParentViewPager;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.logic.PatchConst;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.member.logic.OutLinkCacheManager;
import com.elrara.call.member.ui.AccountRechargeActivity;
import com.elrara.call.member.ui.RecommendActivity;
import com.elrara.call.member.widget.MGridLayout;
import com.elrara.call.more.ui.WebReadActivity;
import com.elrara.call.search.widget.SearchItemView;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.MemberSignInfoModel;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/** 搜索页广告类型 */
	private static final long TYPE_SEARCH_ADVERTISE = 1411370486062L;

	private SearchItemView search_news;

	private MGridLayout mGridLayout;

	private LinearLayout search_list; // 出链，最新内容

	// 未读数量
	private int unread_zixun = 0;
	private int unread_news = 0;
	private int unread_yule = 0;
	/**
	 * Rotation counter; the page shown is childIndex % childCount, e.g. with 3 pictures the counts
	 * 1, 2, 3, 4 show pages 1, 2, 0, 1.
	 */
	private int childIndex = 0;
	/**
	 * Image views kept across rebuilds, grown or trimmed to match the picture count; onDestroy
	 * hands them to AdverLogic.
	 */
	private List<MImageView> listViews = null;
	/**定义子布局数量*/
	private int childCount=0;

	private ParentViewPager adverPager; // 广告

	private AdvertAdapter mAverAdvertAdapter;

	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				childIndex++;
				// An int can never pass MAX_VALUE, so this resets the counter once it reaches that
				// value, before an increment could wrap it negative and make the modulo negative.
				if (childIndex >= Integer.MAX_VALUE) {
					childIndex = 0;
				}
				if (adverPager.getChildCount() > 0) {
					adverPager.setCurrentItem(childIndex % childCount);
				}
				// Schedules itself again, so rotation continues every 3000 ms until message 0 is
				// removed.
				refreshHandler.sendEmptyMessageDelayed(0, 3000);
			}
				break;
			case 1: {
				if (BootApp.lists != null && BootApp.lists.size() != 0) {
					List<AdvertiseInfoModel.PicList> listPics = null;
					// Uses the pictures of the first advert whose type matches the search page
					// type.
					for (AdvertiseInfoModel advertiseInfoModel2 : BootApp.lists) {
						if (advertiseInfoModel2
								.getType() == TYPE_SEARCH_ADVERTISE) {
							listPics = advertiseInfoModel2.getListPics();
							break;
						}
					}
					
					// With nothing to show, the current views and any running rotation are left as
					// they are.
					if(listPics == null || listPics.size() == 0)
						break;
					
					if (listViews == null) {
						listViews = new ArrayList<MImageView>();
					}
					for (int i = 0; i < listPics.size(); i++) {
						// Reuses an existing view for index i when there is one, and creates a
						// view only for extra pictures.
						if (listViews.size()-1 >= i) {
							MImageView mImageView = listViews.get(i);
							mImageView
									.setAdver_(
											listPics.get(i),
											TYPE_SEARCH_ADVERTISE);
						} else {
							MImageView mImageView = new MImageView(
									SearchActivity.this);
							mImageView
									.setAdver_(
											listPics.get(i),
											TYPE_SEARCH_ADVERTISE);
							listViews.add(mImageView);
						}
					}
					childIndex = 0;
					childCount = listPics.size();
					// Drops surplus views from the end, e.g. 5 old views and 3 pictures removes
					// indices 4 and then 3.
					for(int i=listViews.size()-1;i>=childCount;i--){
						listViews.remove(i);
					}
					mAverAdvertAdapter.setLists(listViews);
					if (mAverAdvertAdapter.getCount() > 0) {
						adverPager.setCurrentItem(0);
					}
					// Removing any pending rotation before starting a new one keeps a single chain
					// of message 0; without it every rebuild would add a chain and the pager would
					// turn faster.
					removeMessages(0);
					sendEmptyMessageDelayed(0, 3000);
				}
			}
			}
		};
	};

	/**
	 * Stops advert rotation and any pending advert rebuild; out-link messages on handler are not
	 * touched.
	 */
	public void clearAllMsg() {
		refreshHandler.removeMessages(0);
		refreshHandler.removeMessages(1);
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		search_news = (SearchItemView) findViewById(R.id.search_news);
		mGridLayout = (MGridLayout) findViewById(R.id.mGridLayout);

		search_list = (LinearLayout) findViewById(R.id.search_list);
		adverPager = (ParentViewPager) findViewById(R.id.member_bg);
		mAverAdvertAdapter = new AdvertAdapter();
		adverPager.setAdapter(mAverAdvertAdapter);
		// First advert build, from whatever BootApp.lists already holds.
		refreshHandler.sendEmptyMessage(1);

		ViewTreeObserver mViewTreeObserver = mGridLayout
				.getViewTreeObserver();

		// The listener fires on every layout pass; isinit makes the grid get built once, and only
		// after mGridLayout has a size, because initGridLayout divides its width and height.
		mViewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!isinit) {
							isinit = true;
							initGridLayout();
						}
					}
				});

		// The out-link request goes out 100 ms later through handler message 0.
		handler.sendEmptyMessageDelayed(0, 100);
		// Unregistered in onDestroy.
		registerReceiver(advertInfo, new IntentFilter(
				MainActivity.ADVERT_UPDATE_ACTION));
	}

	private boolean isinit = false;

	/***
	 * 设置未读信息
	 * 
	 * @param name
	 * @param unread
	 */
	public void setUnread(String name, int unread) {
		// A null name throws on equals and is caught here; unknown names change nothing, "all"
		// sets the news badge directly, and the other three are stored for searchInfo.
		try {
			if (name.equals("zixun")) {
				unread_zixun = unread;
			} else if (name.equals("xinwen")) {
				unread_news = unread;
			} else if (name.equals("yule")) {
				unread_yule = unread;
			} else if (name.equals("all")) {
				search_news.setCount(unread);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showOutLink(OutLinkListInfoModel mOutLinkListInfoModel) {

		// A null or empty result returns before removeAllViews, so rows drawn earlier stay
		// visible.
		if (mOutLinkListInfoModel == null
				|| mOutLinkListInfoModel.getLists() == null
				|| mOutLinkListInfoModel.getLists().size() <= 0)
			return;
		search_list.removeAllViews();

		List<OutLinkListInfoModel> listLinkListInfoModels = mOutLinkListInfoModel
				.getLists();
		int index = 0;
		for (OutLinkListInfoModel mOutLinkListInfoModel2 : listLinkListInfoModels) {
			SearchItemView mSearchItemView = new SearchItemView(this);
			mSearchItemView.setClickable(true);
			mSearchItemView.setValue(mOutLinkListInfoModel2);
			// Ids start at 1000 so they never match the grid ids 0 to 3 in onClick's switch; each
			// row is followed by a 1dp divider.
			mSearchItemView.setId(index + 1000);
			mSearchItemView.setOnClickListener(this);
			search_list.addView(mSearchItemView);
			LinearLayout line = new LinearLayout(this);
			line.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(this, 1f)));
			line.setBackgroundColor(getResources().getColor(R.color.board_clor));
			search_list.addView(line);
			index++;
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				RequestImpl.outLinkListInfo(SearchActivity.this, mHandler);
				break;
			case 1:
				OutLinkListInfoModel mOutLinkListInfoModel = (OutLinkListInfoModel) msg.obj;
				// A successful reply is written to the cache; a failed one is replaced by the
				// cached copy, and showOutLink ignores the result if it is null.
				if (mOutLinkListInfoModel.isSuccess()) {
					new OutLinkCacheManager(SearchActivity.this)
							.saveFile(mOutLinkListInfoModel);

				} else {
					mOutLinkListInfoModel = (OutLinkListInfoModel) new OutLinkCacheManager(
							SearchActivity.this).loadFile();
				}
				showOutLink(mOutLinkListInfoModel);
				break;
			}
		};
	};
	
	private BroadcastReceiver advertInfo = new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(arg1.getAction().equals(MainActivity.ADVERT_UPDATE_ACTION)){
				// Any pending rebuild is removed before a new one is posted 100 ms later, so a
				// burst of broadcasts leads to one rebuild.
				refreshHandler.removeMessages(1);
				refreshHandler.sendEmptyMessageDelayed(1, 100);
			}
		}
		
	};

	/**
	 * Lays out four columns and two rows, each cell a quarter of the grid's width and half its
	 * height; label i gets drawable ids[i] and view id i, which onClick maps to its four cases, so
	 * the string array may hold at most four entries.
	 */
	private void initGridLayout() {
		String[] strs = getResources().getStringArray(R.array.search_oper);
		int[] ids = new int[] { R.drawable.search_fujin,
				R.drawable.search_flower_sijie, R.drawable.member_chongzhi,
				R.drawable.recommed_friend };
		for (int i = 0; i < strs.length; i++) {
			Drawable mDrawable = getResources().getDrawable(ids[i]);
			TextView mTextView = new TextView(this);
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			mTextView.setLayoutParams(new ViewGroup.LayoutParams(mGridLayout.getWidth()/4, mGridLayout.getHeight()/2));
			// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
			// intrinsic size first.
			mDrawable.setBounds(new Rect(0, 0, mDrawable.getIntrinsicWidth(),
					mDrawable.getIntrinsicHeight()));
			mTextView.setCompoundDrawables(null, mDrawable, null, null);
			mTextView.setTextColor(Color.BLACK);
			mTextView.setText(strs[i]);
			mTextView.setId(i);
			mTextView.setOnClickListener(this);
			mGridLayout.addView(mTextView);
		}
	}

	// 商城
	public void shangcheng(View v) {
		// The screen opens only when a mall URL is stored; otherwise the click does nothing, and
		// game and web follow the same rule.
		if (!TextUtils.isEmpty(SettingPreference.getShangcheng(this))) {
			Intent intent = new Intent(this, WebReadActivity.class);
			intent.putExtra("title", getResources().getString(
					R.string.search_shangcheng));
			intent.putExtra("content", SettingPreference.getShangcheng(this));
			startActivity(intent);
		}
	}

	// 游戏
	public void game(View v) {
		if (!TextUtils.isEmpty(SettingPreference.getYouxi(this))) {
			Intent intent = new Intent(this, WebReadActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.search_game));
			intent.putExtra("content", SettingPreference.getYouxi(this));
			startActivity(intent);
		}

	}

	// 资讯、新闻
	public void news(View v) {
		// With push available, searchInfo does not pass this name on and the list opens with
		// "all"; without push, the three stored unread counts go to the notify screen.
		searchInfo("zixun");
	}

	public void web(View v) {
		if (!TextUtils.isEmpty(SettingPreference.getCompanyUrl(this))) {
			Intent intent = new Intent(this, WebReadActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.search_web));
			intent.putExtra("content", SettingPreference.getCompanyUrl(this));
			startActivity(intent);
		}
	}

	public void searchInfo(String name) {
		if (PatchConst.hasPush()) {
			Intent intent = new Intent(this, SearchInfoActivity.class);
			intent.putExtra("name", "all");
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(this, SearchNotifyActivity.class);
			intent.putExtra("unread_zixun", unread_zixun);
			intent.putExtra("unread_news", unread_news);
			intent.putExtra("unread_yule", unread_yule);
			startActivity(intent);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(advertInfo);
		AdverLogic.getInstance().clearAdver(listViews);
	};
	@Override
	public void onClick(View v) {
		// Grid cells have ids 0 to 3; out-link rows, whose ids start at 1000, skip the switch and
		// are handled by the instanceof check below.
		switch (v.getId()) {
		case 0: // 本地
			startActivity(new Intent(this, SearchLocationActivity.class));
			break;
		case 1: // 花世界
			try {
				// The flower screen is looked up by name at run time; if the class is not there,
				// the click only prints the exception.
				startActivity(new Intent(
						this,
						Class.forName("com.elrara.call.patch.search.ui.SearchFlowerActivity")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 2: // 充值
			startActivity(new Intent(this, AccountRechargeActivity.class));
			break;
		case 3: // 推荐
			startActivity(new Intent(this, RecommendActivity.class));
			break;
		}
		if (v instanceof SearchItemView) {
			// The row's tag is read as its out-link model.
			OutLinkListInfoModel mOutLinkListInfoModel = (OutLinkListInfoModel) ((SearchItemView) v)
					.getTag();
			// Type "1" opens the item's URL in a web view, type "2" opens a page of its sub-links
			// only if there is at least one, and any other type does nothing.
			if (!TextUtils.isEmpty(mOutLinkListInfoModel.getType())
					&& mOutLinkListInfoModel.getType().equals("1")) {
				MainLogic.getInstance().showWebInfo(this,
						mOutLinkListInfoModel.getTitle(),
						mOutLinkListInfoModel.getUrl());
			} else if (!TextUtils.isEmpty(mOutLinkListInfoModel.getType())
					&& mOutLinkListInfoModel.getType().equals("2")
					&& mOutLinkListInfoModel.getLists() != null
					&& mOutLinkListInfoModel.getLists().size() > 0) {
				Intent intent = new Intent(this, OutlinkPageActivity.class);
				intent.putExtra("outlink", mOutLinkListInfoModel);
				startActivity(intent);
			}
		}
	}

	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof MemberSignInfoModel) {
			// 签到
			if (baseInfoModel.isSuccess()) {
				// Only an empty amount or the exact text "0.0" gives the plain success toast; "0"
				// or "5.0" is put into the reward message.
				if (TextUtils
						.isEmpty(((MemberSignInfoModel) baseInfoModel)
								.getOthermoney())
						|| ((MemberSignInfoModel) baseInfoModel)
								.getOthermoney().equals("0.0")) {
					Toast.makeText(this, "签到成功!", Toast.LENGTH_SHORT).show();
				} else {
					String msg = "恭喜！获得%s元话费奖励";
					Toast.makeText(this,
							String.format(msg,((MemberSignInfoModel) baseInfoModel).getOthermoney()),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				String toast_msg = "";
				// On failure the first error code is shown, or a default message when there is
				// none or it is empty.
				String[] str = baseInfoModel.getErrorCodes();
				if (str != null && str.length > 0) {
					toast_msg += str[0];
				}
				if (TextUtils.isEmpty(toast_msg)) {
					toast_msg += "用户签到失败!";
				}
				Toast.makeText(this, toast_msg, Toast.LENGTH_SHORT).show();
			}
		} else if (baseInfoModel instanceof OutLinkListInfoModel) {
			// Out-link results are passed to handler as message 1, so caching and drawing happen
			// in one place.
			handler.sendMessage(handler.obtainMessage(1, baseInfoModel));
		}
	}
}
