/*
 * Renders one feed post as a list item: distance from the viewer, time, poster avatar and nick,
 * the post body through SearchFlowerDistanceContentView, a line of likers and a comment list. The
 * constructor builds five hidden comment slots plus a trailing "more" label in the comment
 * container. setValue binds a post, and the recursive setComment fills those slots with comments
 * and their nested replies. Clicks are routed back to the hosting SearchFlowerActivity or
 * SearchFlowerFriendActivity, reading the post from view tags that setValue writes, so setValue
 * must run before any click is handled.
 */
package com.elrara.call.patch.search.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.contact.ui.FriendDetailActivity;
import com.elrara.call.patch.search.ui.SearchFlowerActivity;
import com.elrara.call.patch.search.ui.SearchFlowerAddActivity;
import com.elrara.call.patch.search.ui.SearchFlowerFriendActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.InfoListModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.BaseServerHeadRelativeItem;
import com.elrara.call.widget.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;

public class SearchFlowerDistanceView extends BaseServerHeadRelativeItem implements View.OnClickListener {
    private static final String TAG = "SearchFlowerDistanceView";

    private SearchFlowerDistanceContentView mSearchFlowerDistanceContentView;
    private RoundImageView headImageView;
    private TextView pinglun;
    private ServerPicHeadTask mServerPicHeadTask;
    private TextView nickName, time, zan_person, distance;
    private TextView zan;
    private ImageView pinlun;
    private UserInfoModel mUserInfoModel;
    private ImageView share, delete;
    /**
     * Number of comment slots built in the constructor; top-level comments and their nested
     * replies all share these slots.
     */
    private static final int MAX_COMMENTS = 5;
    private LinearLayout comment;
    private LinearLayout line;
    private TextView more;
    /**
     * Index in the top-level comment list where the "more" expansion starts; setComment sets it to
     * the number of top-level entries already placed in the fixed slots.
     */
    private int mMoreStart = MAX_COMMENTS;

    /**
     * Formats with at most one decimal, so 1534 m divided to km shows "1.5" and 850.26 m shows
     * "850.3".
     */
    DecimalFormat df = new DecimalFormat("#.#");

    public SearchFlowerDistanceView(Context context) {
        this(context, null);
    }

    public SearchFlowerDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.searchflower_distance_item, this);
        headImageView = (RoundImageView) findViewById(R.id.headImage);
        line = (LinearLayout) findViewById(R.id.line);
        setHead(headImageView);
        nickName = (TextView) findViewById(R.id.nickname);
        delete = (ImageView) findViewById(R.id.delete);
        // Delete button visibility is decided once here from the static owner flag; onClick checks
        // the flag again before deleting.
        if (SearchFlowerFriendActivity.isOwer) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        time = (TextView) findViewById(R.id.time);
        zan_person = (TextView) findViewById(R.id.pinglunperson);
        zan = (TextView) findViewById(R.id.zan);
        zan.setOnClickListener(this);
        pinlun = (ImageView) findViewById(R.id.pinglun);
        share = (ImageView) findViewById(R.id.share);
        distance = (TextView) findViewById(R.id.distance);
        share.setOnClickListener(this);
        pinlun.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        nickName.setOnClickListener(this);
        delete.setOnClickListener(this);
        mSearchFlowerDistanceContentView = new SearchFlowerDistanceContentView(
                findViewById(R.id.distance_content));
        comment = (LinearLayout) findViewById(R.id.comment);

        // Each slot's view is added in order; setComment later casts each child's tag back to its
        // SearchFlowerDistanceCommentView, so every slot view must carry that tag.
        for (int i = 0; i < MAX_COMMENTS; i++) {
            SearchFlowerDistanceCommentView mSearchFlowerDistanceCommentView = new SearchFlowerDistanceCommentView(getContext());
            mSearchFlowerDistanceCommentView.setVisibility(GONE);
            comment.addView(mSearchFlowerDistanceCommentView.getView());
        }

        // The label is added last; the hide loop in setComment stops one short of the child count
        // because it expects this label to be the final child.
        more = new TextView(getContext());
        more.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(getContext(), 23)));
        more.setTextColor(getResources().getColor(R.color.contact_emountation));
        more.setGravity(Gravity.CENTER);
        more.setVisibility(GONE);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three tags are written by setComment when a top-level list has more than
                // five entries.
                List<InfoListModel.InteractList> mList = (List<InfoListModel.InteractList>) v.getTag(R.id.tag_first);
                String parentName = (String) v.getTag(R.id.tag_second);
                InfoListModel.ContentList mContentList = (InfoListModel.ContentList) v.getTag(R.id.tag_three);
                setComment(v, mContentList, parentName, mList);
            }
        });
        comment.addView(more);
    }

    public void setValue(InfoListModel.ContentList mContentList, boolean isShow) {
        share.setTag(mContentList);
        delete.setTag(mContentList);
        // A positive server distance is shown directly; otherwise the distance is computed from
        // the post's coordinates, unless both are 0 or 0.1, which shows "--".
        double distance_ = mContentList.getDistance();
        if (distance_ > 0) {
            String distance__ = "";
            String m = "m";
            // Above 1000 m the unit switches to km: 2345 gives "2.3km", 999 gives "999m".
            if (distance_ > 1000) {
                m = "km";
                distance__ = df.format(((double) distance_) / 1000);
            } else {
                distance__ = df.format(((double) distance_));
            }
            distance.setText(distance__ + m);
        } else if ((mContentList.getLng() == 0 || mContentList.getLng() == 0.1)
                && (mContentList.getLat() == 0 || mContentList.getLat() == 0.1)) {
            distance.setText("--");
        } else {
            String distance__ = "";
            // Needs SearchFlowerActivity.lng and lat to hold numeric strings, since
            // Double.parseDouble throws on anything else.
            double distance1 = AndroidUtils.getDistance(mContentList.getLng(),
                    mContentList.getLat(), Double.parseDouble(SearchFlowerActivity.lng),
                    Double.parseDouble(SearchFlowerActivity.lat));
            String m = "m";
            if (distance1 > 1000) {
                m = "km";
                distance__ = df.format(((double) distance1) / 1000);
            } else {
                distance__ = df.format(((double) distance1));
            }
            distance.setText(distance__ + m);
        }
        pinlun.setTag(mContentList);
        String date = DateUtils.callTimeMinuteHanzi(mContentList.getTime());
        time.setText(date);
        mUserInfoModel = mContentList.getUserInfoModel();
        if (mUserInfoModel != null && !TextUtils.isEmpty(mUserInfoModel.getNick())) {
            nickName.setText(mUserInfoModel.getNick());
        } else {
            nickName.setText("");
        }
        if (mUserInfoModel == null || TextUtils.isEmpty(mUserInfoModel.getImage())) {
            headImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.friend_head_detail));
        } else {
            // The avatar download is keyed by the hash of the image URL, with the default head
            // drawable as placeholder.
            mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getContext(),
                    headImageView, getHeadInterface(), mUserInfoModel.getImage().hashCode()
                            + "", mUserInfoModel.getImage(),
                    R.drawable.friend_head_detail);
        }
        mSearchFlowerDistanceContentView.setValue(mContentList);

        List<InfoListModel.InteractList> listInteract_dianzan = mContentList
                .getListInteract_dianzan();
        StringBuilder mStringBuffer = new StringBuilder();
        int count = 0;
        InfoListModel.InteractList currentInteractList = null;
        boolean iszan = false;
        // The first three likers are named in a blue font run, each followed by a comma. A liker
        // without user info is shown as "未知".
        if (listInteract_dianzan != null && listInteract_dianzan.size() > 0) {
            mStringBuffer.append("<font color=\"#4ca2eb\">");
            // Counting goes on past the third liker only to look for the current user, found by
            // comparing each liker's account with the stored number.
            for (InfoListModel.InteractList insInteractList : listInteract_dianzan) {
                UserInfoModel mUserInfoModel2 = insInteractList.getUserInfoModel();
                if (count < 3) {
                    if (mUserInfoModel2 != null)
                        mStringBuffer.append(TextUtils.htmlEncode(String.valueOf(mUserInfoModel2.getNick())));
                    else
                        mStringBuffer.append("未知");
                    mStringBuffer.append(",");
                }
                count++;
                if (mUserInfoModel2 != null
                        && mUserInfoModel2.getAccount().equals(DomicallPreference.getNum(getContext()))) {
                    currentInteractList = insInteractList;
                    iszan = true;
                }
                // Stops once the user's own like is found and three likers are counted; if the
                // user never liked, the whole list is scanned.
                if (iszan && (count >= 3)) {
                    break;
                }
            }
            mStringBuffer.append("</font>");
            // With three or more counted likers the ellipsis follows the blue names, e.g. four
            // likers give "A,B,C," then "...".
            if (count >= 3) {
                mStringBuffer.append("...");
            }
            zan_person.setText(Html.fromHtml(mStringBuffer.toString()));
            mStringBuffer.setLength(0);
        } else
            zan_person.setText("");

        // Finding the user's own like turns the button into the unlike state ("取消赞"); otherwise it
        // shows "赞" with the empty heart icon.
        if (currentInteractList != null) {
            zan.setText("取消赞");
            Drawable mDrawable = getResources().getDrawable(R.drawable.flower_distance_zan_xin);
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
            zan.setCompoundDrawables(mDrawable, null, null, null);
        } else {
            zan.setText("赞");
            Drawable mDrawable = getResources().getDrawable(R.drawable.flower_distance_zan_xin_no);
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
            zan.setCompoundDrawablePadding(AndroidUtils.dip2px(getContext(), 5));
            zan.setCompoundDrawables(mDrawable, null, null, null);
        }
        // onClick reads both tags and passes the user's own like entry, null when not liked, to
        // the host's zanOrCancel.
        zan.setTag(R.id.tag_first, mContentList);
        zan.setTag(R.id.tag_second, currentInteractList);

        List<InfoListModel.InteractList> listInteract_pinlun = mContentList
                .getListInteract_pinlun();
        // Starts at slot 0 with an empty parent name, which marks the top-level call.
        setComment(mContentList, 0, "", listInteract_pinlun);
        if (isShow) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Places entries of the list into the shared slots from slot count onward, recursing into each
     * entry's replies, and returns the next free slot so the caller continues after those replies.
     * Example: three comments where the first has two replies put comment one in slot 0, the
     * replies in slots 1–2 and comments two and three in slots 3–4, returning 5.
     */
    private int setComment(InfoListModel.ContentList mContentList, int count, String parentName, List<InfoListModel.InteractList> listInteract_pinlun) {
        if (listInteract_pinlun != null && listInteract_pinlun.size() > 0) {
            comment.setVisibility(View.VISIBLE);
            int i = 0;
            // Stops after five entries of this list or when all five slots are used, whichever
            // comes first.
            for (; i < MAX_COMMENTS && count < MAX_COMMENTS; i++) {
                View v = comment.getChildAt(count);
                SearchFlowerDistanceCommentView tempCom = (SearchFlowerDistanceCommentView) v.getTag();
                if (i >= listInteract_pinlun.size() || count >= MAX_COMMENTS) {
                    break;
                }
                tempCom.setVisibility(View.VISIBLE);
                InfoListModel.InteractList mInteractList = listInteract_pinlun.get(i);
                count++;
                tempCom.setValue(mInteractList, parentName);
                tempCom.setTag(mContentList);
                tempCom.setOnClickListener(this);
                LogUtils.debug(TAG, "[setComment] " + (mInteractList.getInteractLists() != null ? mInteractList.getInteractLists().size() : 0));
                if (mInteractList.getInteractLists() != null && mInteractList.getInteractLists().size() > 0)
                    count = setComment(mContentList, count, mInteractList.getUserInfoModel().getNick(), mInteractList.getInteractLists());
            }
            // Number of entries of this list placed; if the first comment's four replies fill
            // slots 1–4, only one top-level entry fits and shown is 1.
            int shown = i;
            // Hides every slot from count up to, but not including, the last child, which also
            // hides extra slots left by an earlier expansion when the item is rebound.
            for (i = count; i < comment.getChildCount() - 1; i++) {
                SearchFlowerDistanceCommentView tempCom = (SearchFlowerDistanceCommentView) comment.getChildAt(i).getTag();
                tempCom.setVisibility(GONE);
            }
            // Nested calls run this check too, but the top-level call runs it last, so the
            // top-level list size decides the final state of "more" and mMoreStart.
            if (listInteract_pinlun.size() > MAX_COMMENTS) {
                // The label shows the total entry count of this list, e.g. 8.
                more.setText(String.format(getResources().getString(R.string.flower_more_pinlu), "" + listInteract_pinlun.size()));
                more.setTag(R.id.tag_first, listInteract_pinlun);
                more.setTag(R.id.tag_second, parentName);
                more.setTag(R.id.tag_three, mContentList);
                mMoreStart = shown;
                more.setVisibility(VISIBLE);
            } else
                more.setVisibility(GONE);
        } else {
            // An empty reply list leaves the container as is; only an empty top-level list, marked
            // by the empty parent name, hides it.
            if (TextUtils.isEmpty(parentName))
                comment.setVisibility(GONE);
        }
        return count;
    }

    /**
     * Expands the top-level list from the first entry not yet shown. Slots left from an earlier expansion
     * are reused, and new ones are appended. Replies of these extra entries are not shown.
     */
    private void setComment(View view, InfoListModel.ContentList mContentList, String parentName, List<InfoListModel.InteractList> interactLists) {
        // Removing the label first leaves only slot views in childCount, so slot indexes below it
        // map to existing slots.
        comment.removeView(view);
        int childCount = comment.getChildCount();
        for (int i = mMoreStart; i < interactLists.size(); i++) {
            SearchFlowerDistanceCommentView tempCom;
            // The first extra entry goes to slot 5, right after the fixed slots; with mMoreStart 5
            // and eight comments, entries 5–7 fill slots 5–7.
            int slot = MAX_COMMENTS + i - mMoreStart;
            // Slots past the fixed five can remain from an earlier expansion when the item is
            // rebound; those are reused, otherwise a new slot is appended.
            if (slot < childCount) {
                View v = comment.getChildAt(slot);
                v.setVisibility(View.VISIBLE);
                tempCom = (SearchFlowerDistanceCommentView) v.getTag();
            } else {
                tempCom = new SearchFlowerDistanceCommentView(getContext());
                comment.addView(tempCom.getView());
            }
            InfoListModel.InteractList mInteractList = interactLists.get(i);
            tempCom.setValue(mInteractList, parentName);
            tempCom.setTag(mContentList);
            tempCom.setOnClickListener(this);
        }
        // Re-adding the hidden label keeps it the last child, which the hide loop in the other
        // setComment relies on.
        view.setVisibility(GONE);
        comment.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Every non-share id is dispatched below; any id not matched falls through to the
        // comment-slot case.
        int id = v.getId();
        if (id != R.id.share) {
            if (id == R.id.zan) {
                InfoListModel.InteractList currentInteractList = (InfoListModel.InteractList) zan.getTag(R.id.tag_second);
                InfoListModel.ContentList mContentList = (InfoListModel.ContentList) zan.getTag(R.id.tag_first);
                // Only these two host activities are handled; in any other context the click does
                // nothing.
                if (getContext() instanceof SearchFlowerActivity) {
                    ((SearchFlowerActivity) getContext()).zanOrCancel(currentInteractList, mContentList);
                } else if (getContext() instanceof SearchFlowerFriendActivity) {
                    ((SearchFlowerFriendActivity) getContext()).zanOrCancel(currentInteractList, mContentList);
                }
            } else if (id == R.id.pinglun) {
                InfoListModel.ContentList mContentList = (InfoListModel.ContentList) pinlun.getTag();
                if (getContext() instanceof SearchFlowerActivity) {
                    ((SearchFlowerActivity) getContext()).showContentEditText(null, mContentList);
                } else if (getContext() instanceof SearchFlowerFriendActivity) {
                    ((SearchFlowerFriendActivity) getContext()).showContentEditText(null, mContentList);
                }
            } else if(id == R.id.headImage || id == R.id.nickname) {
                // Viewers who are neither friend nor owner, per the static flags of
                // SearchFlowerFriendActivity, get the poster's feed page; otherwise the friend
                // detail page opens and the current activity finishes. The poster is the one bound
                // by the latest setValue.
                if (!(SearchFlowerFriendActivity.isFriend || SearchFlowerFriendActivity.isOwer)) {
                    Intent _Intent = new Intent(getContext(), SearchFlowerFriendActivity.class);
                    _Intent.putExtra("userInfo", mUserInfoModel);
                    getContext().startActivity(_Intent);
                } else {
                    FriendInfoModel mFriendInfoModel = new FriendInfoModel();
                    mFriendInfoModel.setAccount(mUserInfoModel.getAccount());
                    mFriendInfoModel.setSign(mUserInfoModel.getSign());
                    mFriendInfoModel.setName(mUserInfoModel.getNick());
                    // 跳转到联系人详细信息页面
                    Intent intent = new Intent(getContext(), FriendDetailActivity.class);
                    intent.putExtra("friendinfo", mFriendInfoModel);
                    getContext().startActivity(intent);
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            } else if (id == R.id.delete) {
                // Deleting needs both the owner flag and a SearchFlowerFriendActivity host; the
                // post comes from the tag set in setValue.
                if (SearchFlowerFriendActivity.isOwer && getContext() instanceof SearchFlowerFriendActivity) {
                    ((SearchFlowerFriendActivity) getContext()).delete((InfoListModel.ContentList) delete.getTag());
                }
            } else {
                // A comment slot's tag is its SearchFlowerDistanceCommentView, and that view's own
                // tag is the post set in setComment.
                SearchFlowerDistanceCommentView searchFlowerDistanceCommentView = (SearchFlowerDistanceCommentView) v.getTag();
                // Unless isHuifu is true, opens the editor to reply to the tapped comment.
                if (!searchFlowerDistanceCommentView.isHuifu()) {
                    InfoListModel.ContentList mContentList = (InfoListModel.ContentList) searchFlowerDistanceCommentView.getTag();
                    if (getContext() instanceof SearchFlowerActivity) {
                        ((SearchFlowerActivity) getContext()).showContentEditText(searchFlowerDistanceCommentView.getInteractList(), mContentList);
                    } else if (getContext() instanceof SearchFlowerFriendActivity) {
                        ((SearchFlowerFriendActivity) getContext()).showContentEditText(searchFlowerDistanceCommentView.getInteractList(), mContentList);
                    }
                }
            }
        } else {
            InfoListModel.ContentList mContentList = (InfoListModel.ContentList) share.getTag();
            // For an action value of 2 the parent content is shared instead of the post itself;
            // empty content shows a toast and nothing is opened.
            if (mContentList.getAction() == 2)// 转发
                mContentList = mContentList.getParentContent();
            if (TextUtils.isEmpty(mContentList.getContent())) {
                Toast.makeText(getContext(), "转载的内容不能为空", Toast.LENGTH_LONG).show();
            } else {
                // The context must be an Activity, since the result is requested from it with
                // request code 100.
                Intent _Intent = new Intent(getContext(), SearchFlowerAddActivity.class);
                _Intent.putExtra("extera_content_share", mContentList);
                ((Activity) getContext()).startActivityForResult(_Intent,100);
            }
        }
    }
}
