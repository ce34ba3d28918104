/*
 * Fills card_transferquery_item rows from CARD_TRANSFER_QUERY records for a card transfer history
 * list. Each row shows the log time, transfer serial and card number, each with a fallback text or
 * a blank when empty. It also splits log_info into two lines. Views are cached in a ViewHolder
 * kept as the row's tag.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.protocol.CARD_TRANSFER_QUERY;

import java.util.ArrayList;

public class CardTransferQueryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;

	public ArrayList<CARD_TRANSFER_QUERY> system_query;

	public CardTransferQueryAdapter(Context context,
			ArrayList<CARD_TRANSFER_QUERY> system_query) { 
		this.mContext = context;
		this.system_query = system_query;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return system_query.size();
	}

	@Override
	public Object getItem(int item) {
		return system_query.get(item);
	}

	@Override
	public long getItemId(int id) {
		return system_query.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.card_transferquery_item, null);
			viewHolder.balance_sys_tv = (TextView) convertView
					.findViewById(R.id.balance_sys_tv);
			viewHolder.card_sys_tv = (TextView) convertView
					.findViewById(R.id.card_sys_tv);
			viewHolder.status_sys_tv = (TextView) convertView
					.findViewById(R.id.status_sys_tv);
			viewHolder.status_sys_transfer_tv = (TextView) convertView
					.findViewById(R.id.status_sys_transfer_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing time shows "时间不详" and a missing transfer_sn shows "卡号不详". An empty card_sn
		// sets the text to "", so a recycled row shows no leftover number.
		if (!MyUtils.isEmpty(system_query.get(position).log_time)) {
			viewHolder.card_sys_tv.setText(system_query.get(position).log_time);
		} else {
			viewHolder.card_sys_tv.setText("时间不详");
		}
		if (!MyUtils.isEmpty(system_query.get(position).transfer_sn)) {
			viewHolder.status_sys_transfer_tv.setText(system_query
					.get(position).transfer_sn);
		} else {
			viewHolder.status_sys_transfer_tv.setText("卡号不详");
		}

		if (!MyUtils.isEmpty(system_query.get(position).card_sn)) {
			viewHolder.status_sys_tv.setText(system_query.get(position).card_sn);
		} else {
			viewHolder.status_sys_tv.setText("");
		}
		// 取第一个冒号后的内容（没有冒号时取全部），按全角逗号拆成金额和变更两部分
		String str=system_query.get(position).log_info.substring(system_query.get(position).log_info.indexOf(":")+1);
		String money=null;
		String cardchange=null;
		// When the text has no full-width comma, split returns one part, reading index 1 throws,
		// and the catch shows the whole remainder. For "A，B", money is "A", cardchange is "B", and
		// the label shows A and B on two lines. If either part is empty, this call sets no label
		// text.
		try {
			money=str.split("，")[0];
			cardchange=str.split("，")[1];
		} catch (Exception e) {
			viewHolder.balance_sys_tv.setText(str);
		}
		
		if(!MyUtils.isEmpty(money)&&!MyUtils.isEmpty(cardchange)){
			viewHolder.balance_sys_tv.setText(money+"\n "+cardchange);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView balance_sys_tv;
		TextView card_sys_tv;
		TextView status_sys_tv;
		TextView status_sys_transfer_tv;
	}
}
