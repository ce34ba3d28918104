/*
 * Lists the goods of an order at checkout, one mine_ckorder_item row each, showing the name and a
 * "unit price x count" label. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.protocol.GOODS_LIST;

import java.util.ArrayList;

public class C1_1CheckOutAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Refers to the holder of the row bound last; getView reassigns it on every call.
	 */
	ViewHolder viewHolder;
	public ArrayList<GOODS_LIST> goodslist;

	public C1_1CheckOutAdapter(Context mContext,
			ArrayList<GOODS_LIST> goodslist) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.goodslist = goodslist;
	}

	@Override
	public int getCount() {
		return goodslist.size();
	}

	@Override
	public Object getItem(int position) {
		return goodslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return goodslist.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_ckorder_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.item_title_tv);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.item_price_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GOODS_LIST goos = goodslist.get(position);
		viewHolder.title.setText(goos.goods_name);
		
		// 单价 = 小计 / 数量
		double sub=Double.parseDouble(goos.subtotal)/Integer.parseInt(goos.goods_number);
		// A subtotal of "30" with goods_number "3" shows "10.0x3". A count of "0" gives Infinity
		// from the double division, and a non-numeric string throws NumberFormatException.
		viewHolder.money.setText(sub+"x"+goos.goods_number);

		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView money;

	}

}
