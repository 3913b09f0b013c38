/*
 * Builds one BottomItemView per entry in the image ID array and hands those same views back from
 * getView, so each tab of the bottom bar is a single long-lived object. The image IDs only fix how
 * many tabs there are; the icons are set by setFocus, which gives the chosen tab its check icon
 * and the others their move icons. The middle tab (index 2) also depends on the dial state, which
 * comes from the instance isDial flag and the static isKeyBoardShow flag through setDial and
 * setDialStatus. setMsgCount drives the badge on the first tab.
 */
package com.elrara.call.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.main.widget.BottomItemView;
import com.elrara.call.ui.R;

public class MainAdapter extends BaseAdapter {
    private static final String TAG = "MainAdapter";

    private Context context;

    private Integer[] imgeIDs;

    private BottomItemView[] bottomViews;

    /**
     * Static, so it is shared by every adapter instance; setDialStatus and isDial() read it. It
     * starts as true.
     */
    public static boolean isKeyBoardShow = true;

    /**
     * Changed only through setDial(int, boolean).
     */
    private boolean isDial = false;

    public MainAdapter(Context mContext, Integer[] imageIDs, int width) {
        this.context = mContext;
        this.imgeIDs = imageIDs;
        initInmages(width);
    }

    /**
     * Titles are looked up by the same index as the view, so the bottomTitle array must have at
     * least as many entries as imgeIDs.
     */
    private void initInmages(int width) {
        bottomViews = new BottomItemView[imgeIDs.length];
        for (int i = 0; i < imgeIDs.length; i++) {
            bottomViews[i] = new BottomItemView(context);
            bottomViews[i].setTitle(context.getResources().getStringArray(R.array.bottomTitle)[i]);
        }

    }

    public void setCount(int count) {
    }

    /**
     * The count goes to the first tab's badge; zero or a negative count hides it.
     */
    public void setMsgCount(int count) {
        bottomViews[0].setCount(count);
    }

    /**
     * Touches views 0 to 4, so the adapter needs at least five items. Every setImageResource
     * resets the title colour, so setChooseItemBg runs last. Example: selectedID 3 sets tabs 0 and
     * 1 to move, tab 2 to move1, tab 3 to check and tab 4 to move, then highlights tab 3's title.
     * Any other value changes nothing.
     */
    public void setFocus(int selectedID) {
        switch (selectedID) {
            case 0:
                ((BottomItemView) bottomViews[0]).setImageResource(R.drawable.menu_icon_02_check);
                ((BottomItemView) bottomViews[1]).setImageResource(R.drawable.menu_icon_01_move);

                setDial();
                ((BottomItemView) bottomViews[3]).setImageResource(R.drawable.menu_icon_05_move);
                ((BottomItemView) bottomViews[4]).setImageResource(R.drawable.menu_icon_04_move);
                ((BottomItemView) bottomViews[0]).setChooseItemBg();
                break;
            case 1:
                ((BottomItemView) bottomViews[0]).setImageResource(R.drawable.menu_icon_02_move);
                ((BottomItemView) bottomViews[1]).setImageResource(R.drawable.menu_icon_01_check);
                setDial();
                ((BottomItemView) bottomViews[3]).setImageResource(R.drawable.menu_icon_05_move);
                ((BottomItemView) bottomViews[4]).setImageResource(R.drawable.menu_icon_04_move);
                ((BottomItemView) bottomViews[1]).setChooseItemBg();
                break;
            case 2:
                ((BottomItemView) bottomViews[0]).setImageResource(R.drawable.menu_icon_02_move);
                ((BottomItemView) bottomViews[1]).setImageResource(R.drawable.menu_icon_01_move);
                ((BottomItemView) bottomViews[2]).setImageResource(R.drawable.menu_icon_02_check1);
                // May replace the check1 icon just set with the dial icon when the dial flag and
                // the keyboard flag are both true.
                setDialStatus(selectedID);
                ((BottomItemView) bottomViews[3]).setImageResource(R.drawable.menu_icon_05_move);
                ((BottomItemView) bottomViews[4]).setImageResource(R.drawable.menu_icon_04_move);
                ((BottomItemView) bottomViews[2]).setChooseItemBg();
                break;
            case 3:
                ((BottomItemView) bottomViews[0]).setImageResource(R.drawable.menu_icon_02_move);
                ((BottomItemView) bottomViews[1]).setImageResource(R.drawable.menu_icon_01_move);
                setDial();
                ((BottomItemView) bottomViews[3]).setImageResource(R.drawable.menu_icon_05_check);
                ((BottomItemView) bottomViews[4]).setImageResource(R.drawable.menu_icon_04_move);
                ((BottomItemView) bottomViews[3]).setChooseItemBg();
                break;
            case 4:
                ((BottomItemView) bottomViews[0]).setImageResource(R.drawable.menu_icon_02_move);
                ((BottomItemView) bottomViews[1]).setImageResource(R.drawable.menu_icon_01_move);
                setDial();
                ((BottomItemView) bottomViews[3]).setImageResource(R.drawable.menu_icon_05_move);
                ((BottomItemView) bottomViews[4]).setImageResource(R.drawable.menu_icon_04_check);
                ((BottomItemView) bottomViews[4]).setChooseItemBg();
                break;

            default:
                break;
        }
    }

    /**
     * Matches the length of bottomViews, so getView never indexes past it.
     */
    public int getCount() {
        return imgeIDs.length;
    }

    // 获得某一位置的数据
    public Object getItem(int position) {
        return position;
    }

    // 获得唯一标识
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, and the same prebuilt view is returned for a position on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        return bottomViews[position];
    }

    /**
     * Only the dial flag and the keyboard flag both being true give the dial icon plus a
     * highlighted title, whatever the position. Every other case behaves as a normal tab. Example:
     * isDial true, keyboard hidden, position 0 gives move1 and no highlight.
     */
    public void setDialStatus(int position) {
        LogUtils.debug(TAG, "[setDial] " + isDial);
        if (isDial) { // 如果在拨号电话状态下
            LogUtils.debug(TAG, "[setDial] " + isKeyBoardShow);
            if (!isKeyBoardShow) {
                if (position == 2) {
                    ((BottomItemView) bottomViews[2]).setImageResource(R.drawable.menu_icon_02_check1);
                    ((BottomItemView) bottomViews[2]).setChooseItemBg();
                } else {
                    ((BottomItemView) bottomViews[2]).setImageResource(R.drawable.menu_icon_02_move1);
                }
            } else {
                ((BottomItemView) bottomViews[2]).setImageResource(R.drawable.main_dial_bottom_normal);
                ((BottomItemView) bottomViews[2]).setChooseItemBg();
            }
        } else {
            if (position == 2) {
                ((BottomItemView) bottomViews[2]).setImageResource(R.drawable.menu_icon_02_check1);
                ((BottomItemView) bottomViews[2]).setChooseItemBg();
            } else {
                ((BottomItemView) bottomViews[2]).setImageResource(R.drawable.menu_icon_02_move1);
            }
        }

    }

    /**
     * Resets the middle tab to its unselected icon without looking at the dial state.
     */
    private void setDial() {

        ((BottomItemView) bottomViews[2]).setImageResource(R.drawable.menu_icon_02_move1);
    }

    /**
     * Stores the flag first, because setDialStatus reads it.
     */
    public void setDial(int position, boolean isDial) {
        this.isDial = isDial;
        setDialStatus(position);
    }

    /**
     * True only while the dial flag is set and the shared keyboard flag is true.
     */
    public boolean isDial() {
        return this.isDial && isKeyBoardShow;
    }
}
