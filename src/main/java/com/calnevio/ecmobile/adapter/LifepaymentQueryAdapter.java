/*
 * Shows a list of ORDERS as transaction history rows. Each row has a time, an account number, an
 * amount and a transaction type, and every value is written behind its own label. Rows are
 * recycled through a ViewHolder. A reused row is blanked first, so a missing value stays empty
 * instead of showing the previous order's text.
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
import com.calnevio.ecmobile.protocol.ORDERS;

import java.util.ArrayList;

public class LifepaymentQueryAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Public and held by reference, so a caller can swap or edit it and then call
	 * notifyDataSetChanged.
	 */
	public ArrayList<ORDERS> ordersList;
	private LayoutInflater inflater ;

	public LifepaymentQueryAdapter(Context context,	ArrayList<ORDERS> orders) {
		this.mContext = context;
		this.ordersList = orders;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		return ordersList.size();
	}

	@Override
	public Object getItem(int position) {
		return ordersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ordersList.size();
	}
	final class ViewHolder {
		/**  显示交易时间*/
		public TextView time;
		/**  显示缴费户号*/
		public TextView balance_name;
		/**  显示交易金额*/
		public TextView money;
		/**  显示交易类型*/
		public TextView status;
		
	}
	@Override
	public View getView(int position, View mainView, ViewGroup parent) {
		ViewHolder viewHodler = null ;
		// Read before any inflation, so position must be inside the list.
		ORDERS myorder = ordersList.get(position);
		if(mainView == null){
			mainView = inflater.inflate(R.layout.card_sys_list_item, null);
			viewHodler = new ViewHolder();
			viewHodler.balance_name = (TextView) mainView.findViewById(R.id.balance_sys_tv);
			// The amount goes into status_sys_tv, and the transaction type goes into the view with
			// id status.
			viewHodler.money = (TextView) mainView.findViewById(R.id.status_sys_tv);
			viewHodler.time = (TextView) mainView.findViewById(R.id.card_sys_tv);
			viewHodler.status = (TextView) mainView.findViewById(R.id.status);
			mainView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHolder) mainView.getTag();
			// A reused row starts blank, as a new one does.
			viewHodler.time.setText("");
			viewHodler.balance_name.setText("");
			viewHodler.money.setText("");
			viewHodler.status.setText("");
		}
		// Each label is written only when its value has content. An empty value leaves the label
		// blank.
		if(!MyUtils.isEmpty(myorder.order_time)){
			viewHodler.time.setText("交易时间:"+myorder.order_time);
		}
		if(!MyUtils.isEmpty(myorder.busi_id)){
			viewHodler.balance_name.setText("缴费户号:"+myorder.busi_id);
		}
		if(!MyUtils.isEmpty(myorder.total_fee)){
			viewHodler.money.setText("交易金额:"+myorder.total_fee);
		}
		if(!MyUtils.isEmpty(myorder.merch_name)){
			viewHodler.status.setText("交易类型:"+myorder.merch_name);
		}
		return mainView;
	}	
}
