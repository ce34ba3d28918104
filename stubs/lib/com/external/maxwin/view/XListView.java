// Stand-in for the XListView pull-to-refresh list library (com.external.maxwin): a ListView with a tap/pull refresh header and a tap-to-load footer.
package com.external.maxwin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row 0 is always this list's own header (added before any other header), so item positions
 * start at 1. A tap on the header, or pulling down past the top, asks the listener to refresh;
 * a tap on the footer asks it to load more. Header and footer are not list items: they never
 * reach the OnItemClickListener.
 */
public class XListView extends ListView
{
	public interface IXListViewListener
	{
		public void onRefresh(int id);

		public void onLoadMore(int id);
	}

	private IXListViewListener mListener;
	private int mId;
	private TextView mHeaderText, mFooterText;
	private boolean mPullRefresh = true, mRefreshing;
	private String mRefreshTime;
	private ListAdapter mAdapter;
	/**
	 * Resetting the footer on every adapter data change is this stub's own; the library's footer
	 * resets only through stopLoadMore.
	 */
	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			stopLoadMore();
		}
	};

	public XListView(Context context)
	{
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mHeaderText = row(context, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startRefresh();
			}
		});
		mFooterText = row(context, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every tap asks again, even if an earlier load was never stopped.
				mFooterText.setText("正在加载…");
				if (mListener != null)
				{
					mListener.onLoadMore(mId);
				}
			}
		});
		addHeaderView((View) mHeaderText.getParent(), null, false);
		addFooterView((View) mFooterText.getParent(), null, false);
		setPullLoadEnable(false);
		updateHeader();
		stopLoadMore();
	}

	/** A row whose label hides with the row collapsing to no height. */
	private TextView row(Context context, OnClickListener click)
	{
		LinearLayout frame = new LinearLayout(context);
		TextView text = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setGravity(Gravity.CENTER);
		text.setOnClickListener(click);
		frame.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return text;
	}

	public void setXListViewListener(IXListViewListener listener, int id)
	{
		mListener = listener;
		mId = id;
	}

	public void setPullRefreshEnable(boolean enable)
	{
		mPullRefresh = enable;
		mHeaderText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable)
	{
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
	}

	/** Notes now as the time of the last refresh, shown in the header. */
	public void setRefreshTime()
	{
		mRefreshTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		updateHeader();
	}

	public void stopRefresh()
	{
		mRefreshing = false;
		updateHeader();
	}

	public void stopLoadMore()
	{
		mFooterText.setText("点击加载更多");
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null)
		{
			adapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
	}

	/** A drag past the top of the list starts a refresh. */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		// Any touch drag at the top starts a refresh at once, where the library stretches its
		// header with the pull and refreshes only when a pull past the header's height is
		// released.
		if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0)
		{
			startRefresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}

	private void startRefresh()
	{
		if (mPullRefresh && !mRefreshing)
		{
			mRefreshing = true;
			updateHeader();
			if (mListener != null)
			{
				mListener.onRefresh(mId);
			}
		}
	}

	private void updateHeader()
	{
		String text = mRefreshing ? "正在刷新…" : "下拉或点击刷新";
		mHeaderText.setText(mRefreshTime == null ? text : text + "\n最后更新：" + mRefreshTime);
	}
}
