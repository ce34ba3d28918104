// Stand-in for the ViewPagerIndicator library's PageIndicator interface: a view that shows which page of a ViewPager is current.
package com.external.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Unlike the library's PageIndicator, this does not extend ViewPager.OnPageChangeListener.
 */
public interface PageIndicator
{
	public void setViewPager(ViewPager view);

	public void setCurrentItem(int item);

	public void notifyDataSetChanged();
}
