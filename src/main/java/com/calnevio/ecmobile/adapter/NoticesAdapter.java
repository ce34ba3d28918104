/*
 * Binds notices to rows with three text fields, reusing each row's views through a holder stored
 * in its tag. It only shows data. The list it receives is held as given, so items added to it
 * appear after notifyDataSetChanged.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.protocol.Notices;

import java.util.ArrayList;

/**
 * Rows of the notice list: title, short title and date. The list's item click opens the notice.
 */
public class NoticesAdapter extends BaseAdapter {

	private ArrayList<Notices> list;
	private LayoutInflater inflater;

	public NoticesAdapter(Context context, ArrayList<Notices> list) {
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

	/**
	 * Built once per inflated row; a recycled row returns it from getTag, which saves the three
	 * lookups.
	 */
	final class ViewHolder {
		TextView title;
		TextView shortTitle;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notices_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.notices_title);
			holder.shortTitle = (TextView) convertView.findViewById(R.id.notices_short_title);
			holder.time = (TextView) convertView.findViewById(R.id.notices_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notices notice = list.get(position);
		holder.title.setText(notice.title);
		holder.shortTitle.setText(notice.short_title);
		// add_time is shown as the string the notice carries, with no formatting here.
		holder.time.setText(notice.add_time);
		return convertView;
	}
}
