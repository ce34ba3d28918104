/*
 * Decides from the first touch and the moves after it whether the list takes a gesture: a drag
 * that began inside bannerView and moves more sideways than up or down is never intercepted, so
 * the banner's ViewPager keeps it.
 */
package com.calnevio.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.external.maxwin.view.XListView;

/**
 * An XListView that leaves horizontal drags starting in bannerView (a header holding a
 * ViewPager) to the banner, so the pager can be swiped.
 */
public class MyListView extends XListView
{
	public View bannerView;
	private float mDownX, mDownY;
	private boolean mInBanner;

	public MyListView(Context context)
	{
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so they compare directly with getLocationOnScreen.
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mInBanner = false;
			if (bannerView != null && bannerView.isShown())
			{
				int[] at = new int[2];
				bannerView.getLocationOnScreen(at);
				// The bounds are half-open, e.g. a banner at x 0 with width 720 covers x from 0 up
				// to but not including 720.
				mInBanner = mDownX >= at[0] && mDownX < at[0] + bannerView.getWidth() && mDownY >= at[1]
						&& mDownY < at[1] + bannerView.getHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInBanner && Math.abs(ev.getRawX() - mDownX) > Math.abs(ev.getRawY() - mDownY))
			{
				// Returning false leaves the event with the child; a mostly vertical drag falls
				// through to normal list scrolling.
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
