/*
 * A compound view that inflates bottom_item_view into itself, with a background container, an
 * icon, a title and a count badge. Both setImageResource overloads clear the container background
 * and reset the title colour. A highlight from setChooseItemBg must therefore come after them.
 */
package com.elrara.call.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.ui.R;

public class BottomItemView extends LinearLayout {

    private RelativeLayout bottombg;

    private ImageView bottomItemImage;

    private TextView bottomItemTitle;

    private TextView recommed_count;

    public BottomItemView(Context context) {
        this(context, null);
    }

    public BottomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bottom_item_view, this, true);
        initView();
        // Index 0 is the first attribute of the BottomIndicator styleable. The one-argument
        // constructor passes null attrs.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomIndicator);
        setImageResource(mTypedArray.getDrawable(0));
        mTypedArray.recycle();
    }

    private void initView() {
        bottombg = (RelativeLayout) findViewById(R.id.bottom_bg);
        bottomItemImage = (ImageView) findViewById(R.id.bottom_item_image);
        bottomItemTitle = (TextView) findViewById(R.id.bottom_item_Text);
        recommed_count = (TextView) findViewById(R.id.recommed_count);
    }

    /**
     * Sets the drawable as the icon's background, while the int overload sets the icon's image
     * bitmap.
     */
    public void setImageResource(Drawable mDrawable) {
        bottombg.setBackgroundResource(0);
        bottomItemTitle.setTextColor(getResources().getColor(R.color.main_buttom_item));
        bottomItemImage.setBackgroundDrawable(mDrawable);
    }

    /**
     * Zero or a negative count hides the badge with GONE, so it takes no space.
     */
    public void setCount(int count) {
        if (count > 0) {
            recommed_count.setVisibility(View.VISIBLE);
            recommed_count.setText("" + count);
        } else {
            recommed_count.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setImageResource, it leaves the title colour and the container background unchanged.
     */
    public void setImageDrawale(Drawable mDrawable) {
        bottomItemImage.setBackgroundDrawable(mDrawable);
    }

    public void setImageResource(int resId) {
        bottombg.setBackgroundResource(0);
        bottomItemTitle.setTextColor(getResources().getColor(R.color.main_buttom_item));
        // Takes the icon's current drawing-cache snapshot before the new image is set. The
        // snapshot is recycled once the new bitmap is in place.
        bottomItemImage.setDrawingCacheEnabled(true);
        Bitmap mBitmap = bottomItemImage.getDrawingCache();
        bottomItemImage.setDrawingCacheEnabled(false);
        Options mOptions = new Options();
        mOptions.inPurgeable = true;
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decoded at full ARGB_8888 colour from the resource.
        Bitmap src = BitmapFactory.decodeResource(getResources(), resId, mOptions);
        bottomItemImage.setImageBitmap(src);

        if (mBitmap != null && !mBitmap.isRecycled()) {
            // 建议在生命周期结束后释放，生命周期未结束但短期间内不在需要也可以释放。
            mBitmap.recycle();
        }

    }

    /**
     * Changes only the title colour; the icon stays the same.
     */
    public void setChooseItemBg() {
        bottomItemTitle.setTextColor(getResources().getColor(R.color.main_buttom_item1));
    }

    public void setTitle(String text) {
        bottomItemTitle.setText(text);
    }

}
