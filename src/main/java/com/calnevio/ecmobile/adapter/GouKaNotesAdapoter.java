/*
 * Lists GOUKANOTES records, one row each, showing name, time, status, pay type and amount. getView
 * inflates goukanotes_item only for a fresh row and caches the five views in a ViewHolder tag.
 * Every bind rewrites all five texts and the status color, so recycled rows carry nothing over.
 * Status "已处理" is drawn red and any other status gray.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.protocol.GOUKANOTES;

import java.util.ArrayList;

public class GouKaNotesAdapoter extends BaseAdapter {

	/**
	 * The list is kept as passed in, so count and rows follow its current contents.
	 */
	private ArrayList<GOUKANOTES> atArrayList;
	private Context mContext;
	private LayoutInflater inflater;

	public GouKaNotesAdapoter(ArrayList<GOUKANOTES> atArrayList, Context mContext) {
		super();
		this.atArrayList = atArrayList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return atArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return atArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return atArrayList.size();
	}

	/**
	 * A field shared by all getView calls, holding the most recently bound row's holder.
	 */
	ViewHolder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.goukanotes_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.note_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.note_time);
			viewHolder.moneyType = (TextView) convertView.findViewById(R.id.note_money);
			viewHolder.type = (TextView) convertView.findViewById(R.id.note_type);
			viewHolder.allMoney = (TextView) convertView.findViewById(R.id.note_allmoney);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// name, time and pay type are set as they are, with no empty check.
		viewHolder.name.setText(atArrayList.get(position).gouka_name);
		viewHolder.time.setText(atArrayList.get(position).add_time);
		viewHolder.type.setText(atArrayList.get(position).status);
		// status must not be null, since equals is called on it. Both branches set a color so a
		// reused row never keeps the last one.
		if(atArrayList.get(position).status.equals("已处理")){
			viewHolder.type.setTextColor(Color.RED);
		}else{
			viewHolder.type.setTextColor(Color.GRAY);
		}
		viewHolder.moneyType.setText(atArrayList.get(position).pay_type);
		// An empty allMoney empties the text, so a recycled view doesn't keep the last note's.
		if(!MyUtils.isEmpty(atArrayList.get(position).allMoney)){
			viewHolder.allMoney.setText(atArrayList.get(position).allMoney);
		}else{
			viewHolder.allMoney.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView type;
		TextView moneyType;
		TextView allMoney;
	}
}
