// Stand-in for the ViewPagerIndicator library's CirclePageIndicator: one dot per pager page, the current one filled.
package com.external.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * It leaves the pager's one OnPageChangeListener to the app: it reads pager.getCurrentItem() when
 * it draws, and redraws before any frame in which the pager's page differs from the one drawn.
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewTreeObserver.OnPreDrawListener
{
	private ViewPager mViewPager;
	private boolean mCentered;
	private int mDrawnPage = -1;
	private final float mRadius;
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context)
	{
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		// XML attributes are ignored: dots are always white with a 4dp radius, where the library
		// reads colours and radius from styled attributes.
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mFill.setColor(0xFFFFFFFF);
		mStroke.setColor(0xFFFFFFFF);
		mStroke.setStyle(Paint.Style.STROKE);
		mStroke.setStrokeWidth(mRadius / 3);
	}

	public void setCentered(boolean centered)
	{
		mCentered = centered;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view)
	{
		// Accepts a pager without an adapter and draws no dots, where the library throws
		// IllegalStateException.
		mViewPager = view;
		notifyDataSetChanged();
	}

	@Override
	public void setCurrentItem(int item)
	{
		// With no pager bound this only redraws, where the library throws IllegalStateException.
		if (mViewPager != null)
		{
			mViewPager.setCurrentItem(item);
		}
		invalidate();
	}

	@Override
	public void notifyDataSetChanged()
	{
		requestLayout();
		invalidate();
	}

	private int count()
	{
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int n = count();
		int width = (int) (getPaddingLeft() + getPaddingRight() + n * 2 * mRadius + Math.max(n - 1, 0) * 2 * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int n = count();
		mDrawnPage = mViewPager == null ? -1 : mViewPager.getCurrentItem();
		float step = 4 * mRadius;
		float left = getPaddingLeft() + mRadius;
		if (mCentered)
		{
			left = (getWidth() - (n - 1) * step) / 2;
		}
		float y = getPaddingTop() + mRadius;
		for (int i = 0; i < n; i++)
		{
			canvas.drawCircle(left + i * step, y, mRadius, i == mDrawnPage ? mFill : mStroke);
		}
	}

	@Override
	public boolean onPreDraw()
	{
		if (mViewPager != null && mViewPager.getCurrentItem() != mDrawnPage)
		{
			invalidate();
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}
}
