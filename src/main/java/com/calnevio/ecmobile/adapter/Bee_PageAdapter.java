/*
 * Serves view pager pages from a list of views it does not create. Each page is the list's view
 * itself, added to the container when needed and removed when dropped.
 */
package com.calnevio.ecmobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a list of ready-made views (banner pictures). It reads mListViews as it is now, so
 * a caller may change or replace the list and then call notifyDataSetChanged().
 */
public class Bee_PageAdapter extends PagerAdapter {

	public ArrayList<View> mListViews;

	public Bee_PageAdapter(ArrayList<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is its view, so identity is the test.
		return view == object;
	}

	/** Pages are rebuilt from the list on every change. */
	@Override
	public int getItemPosition(Object object) {
		// Because every page reports POSITION_NONE, notifyDataSetChanged destroys and re-adds all
		// current pages.
		return POSITION_NONE;
	}
}
