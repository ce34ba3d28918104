/*
 * Lists saved payment codes (CODE_PAY) and shows each code and merchant name, with a delete and a
 * pay button on every row. Delete opens a confirmation AlertDialog. When confirmed, it posts a
 * Message with what=1 and the entry's code_id to mHandler, and the handler's owner does the actual
 * removal. Pay starts Lifepayment02Activity with the entry's pay_type, city_id and code. The
 * constructor does not set mHandler, so the caller must assign it before any delete is confirmed.
 */
package com.calnevio.ecmobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.Lifepayment02Activity;
import com.calnevio.ecmobile.protocol.CODE_PAY;

import java.util.ArrayList;

public class LifePayment01Adapter extends BaseAdapter {
	public android.content.Context mContext;
	public LayoutInflater inflater;
	public ArrayList<CODE_PAY> paycode;
	/**
	 * Receives delete requests and must be assigned from outside before a confirm is tapped.
	 */
	public Handler mHandler;
	/**
	 * One field for all rows. It holds the dialog most recently shown so its cancel button can
	 * dismiss it.
	 */
	AlertDialog deleteDialog;
	public LifePayment01Adapter(android.content.Context c, ArrayList<CODE_PAY> arraylist) {
		mContext = c;
		paycode = arraylist;
		inflater = LayoutInflater.from(mContext);
	}
	public int getCount() {
		return paycode.size();
	}
	public Object getItem(int position) {
		return paycode.get(position);
	}
	public long getItemId(int position) {
		return paycode.size();
	}
	final class ViewHolder {
		/**  显示缴费号*/
		TextView card_sn;
		/**  显示缴费项目*/
		TextView sdm_project;
		/** 删除按钮  **/
		TextView icon_del;
		/** 去缴费按钮  **/
		TextView life_btn_pay;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its views cached in the tag, while a recycled row reuses its
		// holder.
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.life_pay_item_new, null);
			viewHolder.card_sn= (TextView) convertView.findViewById(R.id.card_sn);
			viewHolder.icon_del = (TextView) convertView.findViewById(R.id.icon_del);
			viewHolder.life_btn_pay = (TextView) convertView.findViewById(R.id.life_btn_pay);
			viewHolder.sdm_project = (TextView) convertView.findViewById(R.id.sdm_project);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty code or merchant name still writes text, so a recycled row never keeps the
		// previous entry's value.
		if(!MyUtils.isEmpty(paycode.get(position).code)){
			viewHolder.card_sn.setText(paycode.get(position).code);
		}else{
			viewHolder.card_sn.setText("null");
		}
		if(!MyUtils.isEmpty(paycode.get(position).merch_name)){
			viewHolder.sdm_project.setText(paycode.get(position).merch_name);
		}else{
			viewHolder.sdm_project.setText("null");
		}
		// Listeners are replaced on each bind and capture the final position, so they act on the
		// entry this row now shows.
		viewHolder.icon_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				deleteDialog = new AlertDialog.Builder(mContext)
				.setTitle("提示").setMessage("确认删除缴费号")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Message m = new Message();
						// what=1 marks a delete request, and obj carries code_id, not the
						// displayed code.
						m.what=1;
						m.obj=paycode.get(position).code_id;
						mHandler.sendMessage(m);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int which) {
						// The dialog is reached through the field, which was assigned by the
						// show() call in the builder chain.
						deleteDialog.dismiss();
					}
				}).show();	
			
			}
		});
		viewHolder.life_btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(mContext, Lifepayment02Activity.class);
				i.putExtra("type", paycode.get(position).pay_type);
				i.putExtra("city_id", paycode.get(position).city_id);
				// The merch_id extra is filled from the entry's code field, not from merch_name.
				i.putExtra("merch_id", paycode.get(position).code);
				mContext.startActivity(i);
			}
		});
		
		return convertView;
	}
}
