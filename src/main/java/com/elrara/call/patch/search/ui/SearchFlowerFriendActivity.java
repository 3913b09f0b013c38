/*
 * Shows one user's posts, loaded page by page from the server, under a list header with that
 * user's nickname, sign, head picture and an advert image, and lets the viewer like, unlike,
 * comment on, reply to and delete posts. User actions send requests through RequestImpl_IM with
 * the inherited mHandler. Server replies come back through handleMessage(BaseInfoModel), which
 * forwards each successful model as a numbered message to handler_distance, where the list and
 * adapter are changed. mCurrentContentList and currentInteractList hold the post and interaction
 * picked by the last action, so each reply is applied to whatever target was set just before its
 * request. The static isFriend and isOwer flags are set in onCreate and cleared in onDestroy.
 */
package com.elrara.call.patch.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.more.logic.MoreLogic;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.FriendDetailActivity;
import com.elrara.call.patch.search.adapter.SearchFlowerAdapter;
import com.elrara.call.patch.search.widget.SearchFlowerImageView;
import com.elrara.call.patch.search.widget.SearchScrollRelativeLayout;
import com.elrara.call.search.Const_Search;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.ApplaySquareModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.DeleteSquareInfoModel;
import com.elrara.call.server.model.DisSquareInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.InfoListModel;
import com.elrara.call.server.model.SquareCommentInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.widget.RoundImageView;
import com.elrara.call.widget.ServerPicOper;
import com.seltavel.PullToRefreshBase;
import com.seltavel.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人鲜花界面
 * 显示： 可以发布 和评论，回复
 */
public class SearchFlowerFriendActivity extends SearchFlowerBigActivity implements
        SwipeRefreshLayout.OnRefreshListener, SearchFlowerImageView.BitmapLoadInterface,
        View.OnClickListener {

    /**
     * User whose posts are shown, read from the "userInfo" intent extra; its account is sent with
     * every page request and compared with the local number to detect the owner.
     */
    private UserInfoModel mUserInfoModel;
    private static final String TAG = "SearchFlowerActivity";
    private View headerView;
    /**
     * Post targeted by the last like, comment or delete action; it is set before each request so
     * that reply messages 4, 5, 6 and 8 change that post.
     */
    private InfoListModel.ContentList mCurrentContentList;
    private RoundImageView head;
    private SearchScrollRelativeLayout mSwipeRefreshLayout;
    private EditText mContentEditText;
    public static final int SHARE_REQUEST_CODE = 100;
    private MImageView adverPager;
    /**
     * Posts gathered across all loaded pages, shared with the adapter through setLists; created in
     * onCreate before the first request and emptied by message 3.
     */
    private List<InfoListModel.ContentList> listContent;


    private List<MImageView> listViews = new ArrayList<>();


    private SearchFlowerAdapter mDistanceAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView search_flower_location_location;
    private TextView sign;
    private TextView nickname;
    /**
     * Number of posts in the last page received; a value below 30 means there is no further page.
     */
    private int every_distance;
    /**
     * Next page to request, starting at 1; it only advances after a full page of 30 arrives, so a
     * short page leaves it unchanged.
     */
    private int pageIndex_distance = 1;
    /**
     * Like or comment chosen by the last action; null means a new like, or a comment on the post
     * itself rather than a reply.
     */
    private InfoListModel.InteractList currentInteractList;
    /**
     * Public static so other classes can read it without a reference to this activity; true while
     * viewing someone else's posts.
     */
    public static boolean isFriend = false;
    public static boolean isOwer = false;

    /**
     * Message codes: 0 requests a page, 1 appends a received page, 2 loads the head picture, 3
     * resets and reloads, 4 removes a like, 5 adds a like, 6 adds a comment, 8 removes a deleted
     * post.
     */
    private Handler handler_distance = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The reply to this request comes back through handleMessage(BaseInfoModel)
                    // and returns here as message 1.
                    LoadingProgress.showLoading(SearchFlowerFriendActivity.this, null);
                    // 获取列表
                    RequestImpl_IM.getInfoListByUser(getApplicationContext(), mHandler,
                            mUserInfoModel.getAccount(), pageIndex_distance);
                    break;
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    InfoListModel infoListModel = (InfoListModel) msg.obj;
                    // Reset first so a page with null content counts as 0 and turns paging off.
                    every_distance = 0;
                    if (infoListModel.getListContent() != null) {
                        every_distance = infoListModel.getListContent().size();
                        listContent.addAll(infoListModel.getListContent());
                        mDistanceAdapter.setLists(listContent);
                    }
                    // 少于30条说明没有下一页了
                    if (every_distance < 30) {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        pageIndex_distance++;
                        mPullToRefreshListView.setMode(
                                PullToRefreshBase.Mode.PULL_FROM_END);
                        LogUtils.debug(TAG, "add more view");
                    }
                    // Ends the pull-from-end indicator whichever branch ran.
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case 2:
                    // The head picture is fetched with the hash code of the image string as its
                    // key and friend_head_detail as the placeholder.
                    ServerPicOper mServerPicOper = new ServerPicOper(
                            SearchFlowerFriendActivity.this);
                    mServerPicOper.setHead(head);
                    FriendHeadDownload
                            .getHeadPicTask(getApplicationContext(),
                                    head, mServerPicOper, mUserInfoModel.getImage().hashCode() + "",
                                            mUserInfoModel.getImage(),
                                            R.drawable.friend_head_detail);
                    break;
                case 3:
                    // Pull-down refresh: the index and count are reset and the shown list is
                    // emptied before page 1 is requested through message 0.
                    pageIndex_distance = 1;
                    every_distance = 0;
                    listContent.clear();
                    mDistanceAdapter.setLists(listContent);
                    sendEmptyMessage(0);
                    break;
                case 4: // 取消赞
                    // List.remove matches by equals, so this only removes the entry if the like
                    // object passed to zanOrCancel is in the post's like list.
                    if (currentInteractList != null) {
                        if (mCurrentContentList.getListInteract_dianzan() != null) {
                            mCurrentContentList.getListInteract_dianzan()
                                    .remove(currentInteractList);
                        }
                    }

                    mDistanceAdapter.notifyDataSetChanged();
                    break;

                case 5: // 赞
                    // The new like is built locally from the account and nickname stored in
                    // preferences, not from the server reply, and is appended to the like list,
                    // which is created if absent.
                    currentInteractList = new InfoListModel().new InteractList();
                    UserInfoModel mInfoModel = new UserInfoModel();
                    mInfoModel.setAccount(
                            DomicallPreference.getNum(getApplicationContext()));
                    mInfoModel.setNick(
                            SettingPreference.getNickName(getApplicationContext()));
                    currentInteractList.setUserInfoModel(mInfoModel);
                    List<InfoListModel.InteractList> lists;
                    if (mCurrentContentList.getListInteract_dianzan() != null) {
                        lists = mCurrentContentList.getListInteract_dianzan();
                    } else {
                        lists = new ArrayList<>();
                    }
                    lists.add(currentInteractList);
                    mCurrentContentList.setListInteract_dianzan(lists);
                    mDistanceAdapter.notifyDataSetChanged();
                    break;

                case 6:
                    // The comment text is read from the edit box, which still holds the sent text
                    // because it is only cleared at the end of this case.
                    SquareCommentInfoModel mSquareCommentInfoModel = (SquareCommentInfoModel) msg.obj;

                    String content = mContentEditText.getText().toString();

                    InfoListModel.InteractList mCurrentInteractList = new InfoListModel().new InteractList();
                    mCurrentInteractList.setId(mSquareCommentInfoModel.getId());
                    mCurrentInteractList.setTextId(mCurrentContentList.getId());
                    mCurrentInteractList.setMemo(content);
                    mCurrentInteractList.setAction(1);
                    // A parent id of 0 marks a comment on the post itself; otherwise it points to
                    // the comment being answered.
                    mCurrentInteractList
                            .setParentId(currentInteractList == null ? 0 : currentInteractList
                                    .getId());

                    UserInfoModel mInfoModel1 = new UserInfoModel();
                    mInfoModel1.setAccount(
                            DomicallPreference.getNum(getApplicationContext()));
                    mInfoModel1.setNick(
                            SettingPreference.getNickName(getApplicationContext()));
                    mCurrentInteractList.setUserInfoModel(mInfoModel1);

                    List<InfoListModel.InteractList> listsCopy;

                    LogUtils.debug(TAG, "[currentInteractList is null ] "
                            + (currentInteractList == null ? true : false));

                    // Top-level comments go to the post's comment list; replies go into the parent
                    // comment's nested list.
                    if (currentInteractList == null) {
                        if (mCurrentContentList.getListInteract_pinlun() != null) {
                            listsCopy = mCurrentContentList.getListInteract_pinlun();
                        } else {
                            listsCopy = new ArrayList<>();
                        }
                        listsCopy.add(mCurrentInteractList);
                        mCurrentContentList.setListInteract_pinlun(listsCopy);
                    } else {
                        if (currentInteractList.getInteractLists() != null) {
                            listsCopy = currentInteractList.getInteractLists();
                        } else {
                            listsCopy = new ArrayList<>();
                        }

                        listsCopy.add(mCurrentInteractList);
                        // Collections.sort needs InteractList to be Comparable; the nested replies
                        // are re-ordered after each insert.
                        Collections.sort(listsCopy);
                        currentInteractList.setInteractLists(listsCopy);
                    }
                    mContentEditText.setText("");
                    mDistanceAdapter.notifyDataSetChanged();
                    break;
                case 8: //删除 在listContent 里找到 mCurrentContentList 删除
                    // Removes the deleted post; when no loaded posts remain, the activity closes.
                    if (mCurrentContentList != null && listContent
                            .contains(mCurrentContentList)) {
                        listContent.remove(mCurrentContentList);
                    }
                    mDistanceAdapter.setLists(listContent);
                    if (listContent.size() == 0) {
                        finish();
                    }
                    break;

            }
        }
    };
    private int marginTop;
    private int choose = -1;// 选择
    /**
     * Handles two actions: an advert update re-runs the advert setup 100 ms later, with any
     * pending run cancelled first so bursts of broadcasts collapse into one; any other action
     * copies the lat and lng extras into SearchFlowerActivity's static fields.
     */
    private BroadcastReceiver mLoactionBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MainActivity.ADVERT_UPDATE_ACTION)) {
                refreshHandler.removeMessages(1);
                refreshHandler.sendEmptyMessageDelayed(1, 100);
            } else {
                SearchFlowerActivity.lat = intent.getStringExtra("lat");
                SearchFlowerActivity.lng = intent.getStringExtra("lng");
            }

        }
    };
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Returns early when the activity is closing or no advert models have been
                    // loaded into BootApp.lists.
                    if (isFinishing() || BootApp.lists == null
                            || BootApp.lists.size() == 0) {
                        return;
                    }

                    List<AdvertiseInfoModel.PicList> listPics = null;

                    // Takes the pictures of the first advert model whose type equals the constant
                    // below, and then uses only its first picture.
                    for (AdvertiseInfoModel advertiseInfoModel : BootApp.lists) {
                        if (advertiseInfoModel.getType() == 1446782985688L) {
                            listPics = advertiseInfoModel.getListPics();
                            break;
                        }
                    }

                    if (listPics == null || listPics.size() == 0) {
                        break;
                    }
                    AdvertiseInfoModel.PicList picList = listPics.get(0);
                    adverPager.setAdver(picList, 1446782985688L);

                    listViews.add(adverPager);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_flower_friend);

        SharedPreferences mSharedPreferences = getSharedPreferences(
                "location", Context.MODE_PRIVATE);
        // A stored location is read first, with "0.1" as the default when none has been saved.
        SearchFlowerActivity.lat = mSharedPreferences.getString("lat", "0.1");
        SearchFlowerActivity.lng = mSharedPreferences.getString("lng", "0.1");
        isFriend = true;
        Const_Search.init(this);

        mUserInfoModel = (UserInfoModel) getIntent().getSerializableExtra("userInfo");

        // When the viewed account is the local user's own, the title becomes "我" and isOwer is set
        // instead of isFriend.
        if (mUserInfoModel.getAccount()
                .equals(DomicallPreference.getNum(getApplicationContext()))) {
            ((TextView) findViewById(R.id.title)).setText("我");
            isOwer = true;
            isFriend = false;
        }

        // Delayed by 200 ms because head is only looked up further down in this method, so the
        // message must run after onCreate finishes.
        handler_distance.sendEmptyMessageDelayed(2, 200);
        headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.search_flower_friend_head, null);
        // The header gets AbsListView params because it is added as a list header, with a fixed
        // height of 165 dp.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AndroidUtils.dip2px(getApplicationContext(), 165)));

        nickname = (TextView) headerView.findViewById(R.id.nickname);
        sign = (TextView) headerView.findViewById(R.id.sign);
        adverPager = (MImageView) headerView.findViewById(R.id.advert);
        mContentEditText = (EditText) findViewById(R.id.search_flower_comment_editText);
        mSwipeRefreshLayout = (SearchScrollRelativeLayout) findViewById(R.id.id_swipe_ly);
        mSwipeRefreshLayout.setProgressViewEndTarget(true,
                AndroidUtils.dip2px(getApplicationContext(), 50));
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

        // The comment bar stays hidden until showContentEditText opens it.
        findViewById(R.id.search_flower_comment).setVisibility(View.GONE);

        nickname.setText(mUserInfoModel.getNick());
        if (!TextUtils.isEmpty(mUserInfoModel.getSign())) {
            sign.setText(mUserInfoModel.getSign());
        }
        head = (RoundImageView) headerView.findViewById(R.id.head);


        mPullToRefreshListView = (PullToRefreshListView) findViewById(
                R.id.search_flower_location_list);

        registerReceiver(mLoactionBroadCast, new IntentFilter("com.elrara.call.location"), AndroidUtils.BROADCAST_PERMISSION, null);


        // Initial mode only; message 1 sets the mode again after each page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                        loadMore();
                    }
                });
        search_flower_location_location = mPullToRefreshListView.getRefreshableView();
        search_flower_location_location.setDividerHeight(0);
        search_flower_location_location
                .setBackgroundColor(getResources().getColor(android.R.color.white));
        mSwipeRefreshLayout.setListView(search_flower_location_location);
        // The header is added before setAdapter is called below, which older ListView versions
        // require.
        search_flower_location_location.addHeaderView(headerView);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        head.setOnClickListener(this);

        mDistanceAdapter = new SearchFlowerAdapter(SearchFlowerFriendActivity.this);
        search_flower_location_location.setAdapter(mDistanceAdapter);
        // The list must exist before loadFriendInfo, because message 1 appends to it.
        listContent = new ArrayList<>();
        loadFriendInfo();

        IntentFilter mIntentFilter = new IntentFilter("com.elrara.call.location");
        mIntentFilter.addAction(MainActivity.ADVERT_UPDATE_ACTION);
        registerReceiver(mLoactionBroadCast, mIntentFilter, AndroidUtils.BROADCAST_PERMISSION, null);
        // A cached advert bitmap from MoreLogic is used when present; otherwise the advert is
        // built from BootApp.lists through refreshHandler.
        if (MoreLogic.getInstance().getFlowerBitmap() == null) {
            refreshHandler.sendEmptyMessage(1);
        } else {
            adverPager.setImageBitmap(MoreLogic.getInstance().getFlowerBitmap());
        }
    }

    /**
     * Sends the typed text as a comment on mCurrentContentList, with parent id 0 for a top-level
     * comment or the id of currentInteractList for a reply; the reply arrives as a
     * SquareCommentInfoModel and becomes message 6. Empty text only shows a toast.
     */
    public void send(View v) {
        if (TextUtils.isEmpty(mContentEditText.getText().toString())) {
            Toast.makeText(this, "请输入要发送的信息", Toast.LENGTH_LONG).show();
        } else {
            if (findViewById(R.id.search_flower_comment).getVisibility() == View.VISIBLE) {
                // hide() runs first because it only acts while the edit box still has focus.
                hide();
                findViewById(R.id.search_flower_comment).setVisibility(View.GONE);
            }
            LoadingProgress.showLoading(this, null);
            int parentID = currentInteractList == null ? 0 : currentInteractList.getId();
            RequestImpl_IM.squareComment(this, mHandler, mContentEditText.getText().toString(),
                    parentID,
                    mCurrentContentList.getId());
        }
    }

    /**
     * Opens the comment bar and keyboard for a post, and optionally a comment to reply to; a draft
     * is kept when the same post is chosen again and cleared when the post changes.
     */
    public void showContentEditText(InfoListModel.InteractList interactList_pinglun,
            InfoListModel.ContentList contentList) {
        if (mCurrentContentList != null && mCurrentContentList.getId() != contentList.getId()) {
            mContentEditText.setText("");
        }
        currentInteractList = interactList_pinglun;
        mCurrentContentList = contentList;
        findViewById(R.id.search_flower_comment).setVisibility(View.VISIBLE);
        mContentEditText.requestFocus();
        mContentEditText.setFocusable(true);
        mContentEditText.setFocusableInTouchMode(true);
        show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean needSuperDispatchKeyEvent = true;
        LogUtils.debug(TAG, "[dispatchKeyEvent]  >> " + event.getAction() + ":1");

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP &&
                findViewById(R.id.search_flower_comment).getVisibility() == View.VISIBLE) {
            LogUtils.debug(TAG, "[dispatchKeyEvent]  >>  flower_comment gone ");
            findViewById(R.id.search_flower_comment).setVisibility(View.GONE);
            hide();
        } else {
            needSuperDispatchKeyEvent = super.dispatchKeyEvent(event);
        }

        return needSuperDispatchKeyEvent;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the soft keyboard only when the edit box holds focus.
     */
    private void hide() {
        if (mContentEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContentEditText.getWindowToken(), 0);
        }
    }

    private void show() {
        InputMethodManager inputManager = (InputMethodManager) mContentEditText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mContentEditText, 0);
    }

    /**
     * Cancels any pending page request and schedules a new one 100 ms later, so calls in quick
     * succession produce a single request for the current page index.
     */
    private void loadFriendInfo() {
        handler_distance.removeMessages(0);
        handler_distance.sendEmptyMessageDelayed(0, 100);
    }


    public void add(View v) {
        startActivity(new Intent(this, SearchFlowerAddActivity.class));
    }

    public void back(View v) {
        finish();
    }

    /**
     * An existing like means the user is withdrawing it, so an unlike request is sent; null sends
     * a like. Both targets are stored first so reply messages 4 and 5 know which post and like to
     * change.
     */
    public void zanOrCancel(InfoListModel.InteractList interactList_dianzan,
            InfoListModel.ContentList contentList) {
        LoadingProgress.showLoading(SearchFlowerFriendActivity.this, null);
        mCurrentContentList = contentList;
        currentInteractList = interactList_dianzan;
        if (interactList_dianzan != null) {
            RequestImpl_IM.disapplaySquare(this, mHandler, contentList.getId());
        } else {
            RequestImpl_IM.applaySquare(this, mHandler, contentList.getId());
        }
    }

    @Override
    protected void handleMessage(BaseInfoModel baseInfoModel) {
        super.handleMessage(baseInfoModel);
        if (baseInfoModel instanceof InfoListModel) {
            if (baseInfoModel.isSuccess()) {
                // Drops any page message not yet handled so only the newest page result is queued.
                handler_distance.removeMessages(1);
                handler_distance.sendMessage(handler_distance.obtainMessage(1, baseInfoModel));
            } else {
                // On a failed page load, both refresh indicators are stopped so the list does not
                // stay in a loading state.
                mSwipeRefreshLayout.setRefreshing(false);
                mPullToRefreshListView.onRefreshComplete();
                error(baseInfoModel, "获取信息失败！");
            }
        } else if (baseInfoModel instanceof ApplaySquareModel) {
            if (baseInfoModel.isSuccess()) {
                handler_distance.sendEmptyMessage(5);
            } else {
                error(baseInfoModel, "操作失败！");
            }
        } else if (baseInfoModel instanceof DisSquareInfoModel) {
            if (baseInfoModel.isSuccess()) {
                handler_distance.sendEmptyMessage(4);
            } else {
                error(baseInfoModel, "操作失败！");
            }
        } else if (baseInfoModel instanceof SquareCommentInfoModel) {
            if (baseInfoModel.isSuccess()) {
                handler_distance.sendMessage(handler_distance.obtainMessage(6, baseInfoModel));
            } else {
                error(baseInfoModel, "发布失败！");
            }
        } else if (baseInfoModel instanceof DeleteSquareInfoModel) {
            if (baseInfoModel.isSuccess()) {
                handler_distance.sendMessage(handler_distance.obtainMessage(8, baseInfoModel));
            } else {
                error(baseInfoModel, "删除失败！");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static flags are reset so they do not carry over to later screens.
        isFriend = false;
        isOwer = false;
        unregisterReceiver(mLoactionBroadCast);

    }

    @Override
    public void onRefresh() {
        handler_distance.removeMessages(3);
        handler_distance.sendEmptyMessageDelayed(3, 100);
    }

    @Override
    public void loadBitmapSuccess() {
        LoadingProgress.dismissLoading();
    }

    /**
     * Stores the post before the request so that message 8 removes it when the server confirms
     * deletion.
     */
    public void delete(InfoListModel.ContentList contentList) {
        mCurrentContentList = contentList;
        LoadingProgress.showLoading(SearchFlowerFriendActivity.this, null);
        RequestImpl_IM
                .deleteSquare(getApplicationContext(), mHandler, contentList.getId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view with id -1 has no id set; clicking it loads the next page. Clicking the head
        // opens the user's detail screen with a FriendInfoModel built from the viewed user, and
        // closes this screen.
        if (id == -1) {
            loadMore();
        } else if (id == R.id.head) {
            FriendInfoModel mFriendInfoModel = new FriendInfoModel();
            mFriendInfoModel.setAccount(mUserInfoModel.getAccount());
            mFriendInfoModel.setSign(mUserInfoModel.getSign());
            mFriendInfoModel.setName(mUserInfoModel.getNick());
            Intent intent = new Intent(this, FriendDetailActivity.class);
            intent.putExtra("friendinfo", mFriendInfoModel);
            startActivity(intent);
            finish();
        }

    }

    private void loadMore() {
        // pageIndex_distance was already advanced when the last full page arrived
        loadFriendInfo();
    }

}
