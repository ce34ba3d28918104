/*
 * Uses the view-holder pattern for list rows: a new row is built, given its holder and tagged
 * once, and a recycled row reuses that holder, so subclasses only have to bind data. dataList is
 * public and is read directly by getCount and getItem, so a caller may swap it and then notify the
 * adapter.
 */
package com.calnevio.BeeFramework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over dataList. Rows are made by createCellView, get a holder from
 * createCellHolder, and are filled by bindData; subclasses may instead override getView.
 */
public abstract class BeeBaseAdapter extends BaseAdapter
{
	protected Context mContext;
	protected LayoutInflater mInflater;
	public ArrayList dataList;

	public BeeBaseAdapter(Context c, ArrayList dataList)
	{
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.dataList = dataList;
	}

	/** The views of one row, kept in the row's tag. */
	public static class BeeCellHolder
	{
	}

	protected abstract View createCellView();

	protected abstract BeeCellHolder createCellHolder(View cellView);

	protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder holder);

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids follow positions rather than items when dataList
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View cellView, ViewGroup parent)
	{
		BeeCellHolder holder;
		if (cellView == null)
		{
			cellView = createCellView();
			holder = createCellHolder(cellView);
			cellView.setTag(holder);
		}
		else
		{
			// A recycled row carries the holder that getView set when it built the row.
			holder = (BeeCellHolder) cellView.getTag();
		}
		return bindData(position, cellView, parent, holder);
	}
}
