/*
 * Binds a list of regions to plain rows that show each region's name, reusing a recycled row when
 * the list supplies one. It keeps the list it was given and has no setter, so showing another list
 * needs a new adapter.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.protocol.REGIONS;

import java.util.List;

/**
 * One row per region, in list order, showing its name.
 */
public class F3_RegionPickAdapter extends BaseAdapter {

	private List<REGIONS> list;
	private LayoutInflater inflater;

	public F3_RegionPickAdapter(Context context, List<REGIONS> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.f3_region_pick_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.region_name_tv)).setText(list.get(position).name);
		return convertView;
	}
}
