// Stand-in for the ViewPagerIndicator library's adapter of tab looks; colours, sizes and
// backgrounds are resource ids, 0 for none.
package com.viewpagerindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getBackGroundId(int index);

	int getTextColor(int index);

	int getChooseTextColor();

	int getTextSizeId(int index);

	int getCount();
}
