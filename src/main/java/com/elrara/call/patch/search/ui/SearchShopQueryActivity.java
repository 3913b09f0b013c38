/*
 * Shows a paged list of shops for a searched keyword, filtered by a first-level shop class passed
 * in the launching intent and an optional second-level class, and queried with stored or broadcast
 * coordinates. All loading goes through the main-thread `handler`. `loadMore` posts LOAD_DATA,
 * which sends the request through RequestImpl_IM. A ShopDetailInfoModel arriving in
 * `handleMessage(BaseInfoModel)` is reposted as LOAD_DATA_END, which appends the rows and decides
 * whether pulling for another page stays enabled. `reload` resets the page and rows before asking
 * again; swipe refresh, the Enter key and a second-level class choice in the popup all trigger it.
 */
package com.elrara.call.patch.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.main.logic.ShopClassCacheManager;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.adapter.SearchShopAdapter;
import com.elrara.call.patch.search.widget.BaseExpandView;
import com.elrara.call.patch.search.widget.SearchScrollRelativeLayout;
import com.elrara.call.patch.search.widget.ShopClassExpandView;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.model.ShopDetailInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.seltavel.PullToRefreshBase;
import com.seltavel.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the expand view's choose listener so that picks made in the class popup update the
 * parent and child class fields that the next request reads.
 */
public class SearchShopQueryActivity extends BaseActivity implements BaseExpandView.ItemChooseListener {

    private static final String TAG = "SearchShopActivity";

    private PullToRefreshListView search_shop;
    private SearchScrollRelativeLayout mScrollRelativeLayout;
    private EditText mEditText;
    private TextView top_title, type_name;
    private ListView mListView;
    private ShopClassExpandView mShopClassExpandView;
    /**
     * One-based page number sent with each request; it advances only after a full page of 30 rows
     * arrives, and `reload` resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Rows gathered across all loaded pages; the adapter is handed this same list after every
     * change.
     */
    private List<ShopDetailInfoModel> lists = new ArrayList<>();
    private static final int LOAD_DATA = 1;
    private static final int LOAD_DATA_END = 2;
    private static final int CANCEL_KEYBOARD = 3;

    /*
     * 传入的分类信息
     * */
    private ShopClassInfoModel mShopClassInfoModel;

    /*
     * 一级分类信息
     * */
    private ShopClassInfoModel parentShopClassInfoModel;

    /*
     * 二级分类信息
     * */
    private ShopClassInfoModel childShopClassInfoModel;

    /*
    *纬度
    * */
    private String lat;

    /*
    *
    * 经度
    * */
    private String lng;

    /*
    *
    * 搜索的列表
    * */
    private SearchShopAdapter mSearchShopAdapter;

    /*
    * 一级分类popup window
    * */
    private PopupWindow mPopupWindow;


    /**
     * Created during activity construction without a Looper argument, so it runs its messages on
     * the main thread, where touching views is allowed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case LOAD_DATA:
                    // When this activity is embedded in a parent activity, the loading indicator
                    // is shown on the parent instead.
                    if (getParent() != null) {
                        LoadingProgress.showLoading(getParent(), null);
                    } else {
                        LoadingProgress.showLoading(SearchShopQueryActivity.this, null);
                    }

                    // With no second-level class chosen, 0 is sent as the child id. The coordinate
                    // strings are parsed here, from preferences or the latest location broadcast.
                    if (childShopClassInfoModel == null) {
                        RequestImpl_IM.getShopListByDistance(getApplicationContext(), mHandler, Double.parseDouble(lat), Double.parseDouble(lng),
                                parentShopClassInfoModel.getId(), 0, mEditText.getText().toString(), pageIndex);
                    } else {
                        RequestImpl_IM.getShopListByDistance(getApplicationContext(), mHandler, Double.parseDouble(lat), Double.parseDouble(lng),
                                parentShopClassInfoModel.getId(), childShopClassInfoModel.getId(), mEditText.getText().toString(), pageIndex);
                    }

                    break;

                case LOAD_DATA_END:
                    // Stops the swipe spinner for every response, including failed ones.
                    mScrollRelativeLayout.setRefreshing(false);
                    ShopDetailInfoModel mShopDetailInfoModel = (ShopDetailInfoModel) msg.obj;
                    // Stays 0 when the response failed or has no list, so those cases also disable
                    // further paging below.
                    int everyPageCount = 0;
                    if (mShopDetailInfoModel.isSuccess() && mShopDetailInfoModel.getLists() != null) {
                        everyPageCount = mShopDetailInfoModel.getLists().size();

                        lists.addAll(mShopDetailInfoModel.getLists());
                        mSearchShopAdapter.setLists(lists);
                    }
                    // A short page means the end was reached. Example: page 1 returns 30 rows, so
                    // `pageIndex` becomes 2 and pull-up stays on; page 2 returns 12 rows, so the
                    // mode becomes DISABLED.
                    if (everyPageCount < 30) {
                        search_shop.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        pageIndex = pageIndex + 1;
                        search_shop.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        LogUtils.debug(TAG, "add more view");
                    }
                    break;
                case CANCEL_KEYBOARD:
                    hide();

                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_shop_query);

        mEditText = (EditText) findViewById(R.id.editText);

        // The selected parent class starts as the class passed in, while `mShopClassInfoModel`
        // keeps the original for the initial titles.
        parentShopClassInfoModel = mShopClassInfoModel = (ShopClassInfoModel) getIntent().getSerializableExtra("ShopClassInfoModel");

        top_title = (TextView) findViewById(R.id.title);
        type_name = (TextView) findViewById(R.id.type_name);

        top_title.setText(mShopClassInfoModel.getName());
        type_name.setText(mShopClassInfoModel.getName());

        // Coordinates come from the "location" preferences, and each falls back to "0.1" when
        // nothing is stored.
        SharedPreferences mSharedPreferences = getSharedPreferences("location", MODE_PRIVATE);
        lat = mSharedPreferences.getString("lat", "0.1");
        lng = mSharedPreferences.getString("lng", "0.1");

        mSearchShopAdapter = new SearchShopAdapter(SearchShopQueryActivity.this);

        search_shop = (PullToRefreshListView) findViewById(R.id.search_shop_list);
        mScrollRelativeLayout = (SearchScrollRelativeLayout) findViewById(R.id.id_swipe_ly);
        mScrollRelativeLayout.setProgressViewEndTarget(true, AndroidUtils.dip2px(getApplicationContext(), 50));
        mScrollRelativeLayout.setSize(0);

        mListView = search_shop.getRefreshableView();
        mListView.setBackgroundColor(getResources().getColor(android.R.color.white));
        mScrollRelativeLayout.setListView(mListView);
        mScrollRelativeLayout.setProgressViewEndTarget(true, AndroidUtils.dip2px(getApplicationContext(), 50));
        mScrollRelativeLayout.setSize(0);
        mScrollRelativeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                reload();
            }
        });

        // Pulling at the bottom of the list asks for the next page; LOAD_DATA_END later switches
        // this mode depending on page size.
        search_shop.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        search_shop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }


        });

        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mSearchShopAdapter);

        IntentFilter mIntentFilter = new IntentFilter("com.elrara.call.location");
        // Delivery is limited to senders holding the app's broadcast permission; the receiver is
        // unregistered in `onDestroy`.
        registerReceiver(mLoactionBroadCast, mIntentFilter, AndroidUtils.BROADCAST_PERMISSION, null);

        type_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSearchShopClass(v);
            }
        });

        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search field closes an open class popup.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one Enter press from searching twice. Returning
                // false still lets the field handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 让软键盘消失
                    reload();
                    hide();
                }
                return false;
            }
        });


        // Loads the first page as soon as the screen is built.
        loadMore();
    }


    private void hide() {
        // Only asks the input method to hide when the search field holds focus, since the window
        // token of that field is used.
        if (mEditText.hasFocus()) {

            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops any pending hide, so one keyboard dismissal runs 200 ms after each resume.
        handler.removeMessages(CANCEL_KEYBOARD);
        handler.sendEmptyMessageDelayed(CANCEL_KEYBOARD, 200);
    }


    private void reload() {

        // The rows are cleared before loading, so page 1 of a new search is not appended to the
        // old results.
        pageIndex = 1;
        lists.clear();
        mSearchShopAdapter.setLists(lists);
        loadMore();

    }


    public void back(View v) {
        finish();
    }


    private void loadMore() {
        // Removing a queued LOAD_DATA first merges several quick calls into one request.
        handler.removeMessages(LOAD_DATA);
        handler.sendEmptyMessage(LOAD_DATA);
    }


    /*
    *
    * 选择分类条件
    *
    * */

    private void chooseSearchShopClass(final View v) {
        hide();

        // The popup and its expand view are built once, on first use; later taps only toggle its
        // visibility.
        if (mPopupWindow == null) {
            int height = getResources().getDisplayMetrics().heightPixels;
            mShopClassExpandView = new ShopClassExpandView(this);
            LogUtils.debug(TAG, "[chooseSearchShopClass]" + v.getBottom());
            mShopClassExpandView.setItemChooseListener(this);
            // The first-level class list comes from the cached file read by ShopClassCacheManager,
            // cast to ShopClassInfoModel.
            mShopClassExpandView.setParentValue(((ShopClassInfoModel) new ShopClassCacheManager(getApplicationContext()).loadFile()).getLists());
            mPopupWindow = new PopupWindow(mShopClassExpandView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.TopPopupAnimation);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // On every dismissal the titles follow the current choice: the parent name goes in the
            // title, and the child name goes in `type_name` when one is chosen, otherwise the
            // parent name.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (parentShopClassInfoModel != null) {
                        top_title.setText(parentShopClassInfoModel.getName());
                    }

                    if (childShopClassInfoModel != null) {
                        type_name.setText(childShopClassInfoModel.getName());
                    } else if (parentShopClassInfoModel != null) {
                        type_name.setText(parentShopClassInfoModel.getName());
                    }
                }
            });
        }

        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // Marks the current parent class in the list before the popup opens.
            mShopClassExpandView.setParentChoose(parentShopClassInfoModel);

            AndroidUtils.dip2px(SearchShopQueryActivity.this, getResources().getDimension(R.dimen.top_hight));
            // Drops the popup just below the tapped class label, offset 2 pixels down.
            mPopupWindow.showAsDropDown(v, 0, 2);
        }
    }

    @Override
    protected void handleMessage(BaseInfoModel baseInfoModel) {
        super.handleMessage(baseInfoModel);

        // Only shop list responses are handled here; an unhandled earlier result still queued is
        // replaced by this one.
        if (baseInfoModel instanceof ShopDetailInfoModel) {
            handler.removeMessages(LOAD_DATA_END);
            handler.sendMessage(handler.obtainMessage(LOAD_DATA_END, baseInfoModel));
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // While the class popup is open, Back closes it and consumes the key instead of leaving
        // the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the popup so it does not stay attached to a window that is no longer visible.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in `onCreate`.
        unregisterReceiver(mLoactionBroadCast);

        if (lists != null) {
            lists.clear();
        }

    }


    /*
   *
   *
   * 定位成功之后的操作
   *
   * */
    private BroadcastReceiver mLoactionBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "[onReceive] " + intent.getAction());

            // Only updates the coordinates used by the next request; it does not start a reload.
            if (intent.getAction().equals("com.elrara.call.location")) {
                lat = intent.getStringExtra("lat");
                lng = intent.getStringExtra("lng");
            }
        }
    };

    @Override
    public void parentChoose(Object object) {
        // A new parent invalidates any child, so the next request sends child id 0. No reload
        // starts here; the search waits for a child choice or another trigger.
        childShopClassInfoModel = null;
        parentShopClassInfoModel = (ShopClassInfoModel) object;
    }

    @Override
    public void childChoose(Object object) {
        // Choosing a child closes the popup, which also refreshes both titles through the dismiss
        // listener, then restarts the search from page 1.
        childShopClassInfoModel = (ShopClassInfoModel) object;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        reload();
    }


}
