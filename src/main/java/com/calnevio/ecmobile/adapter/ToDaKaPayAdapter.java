/*
 * Shows CARD_PAY entries as rows of card_pay_item, each with a serial number, an amount text, an
 * editable use amount and a delete icon. Row events are not handled here; each is turned into a
 * Message sent to adapterHandler, which the owner must assign before any row is edited or deleted.
 * A message with what 1 carries the row position in obj, and what 2 signals that a positive amount
 * was typed, without the value.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.protocol.CARD_PAY;

import java.util.ArrayList;

public class ToDaKaPayAdapter extends BaseAdapter{
	
	public ArrayList<CARD_PAY> paylist;
	private Context mContext;
	private LayoutInflater inflater;
	VieHolder viewHolder = null;
	public double mychangeamount; //填写使用金额的值
	/**
	 * Receiver of every row event; both listeners send to it without a null check.
	 */
	public Handler adapterHandler;
	public ToDaKaPayAdapter(Context mContext, ArrayList<CARD_PAY> paylist) {
		super();
		this.mContext = mContext;
		inflater= LayoutInflater.from(mContext);
		this.paylist = paylist;
	}

	@Override
	public int getCount() {
		return paylist.size();
	}

	@Override
	public Object getItem(int position) {
		return paylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return paylist.size();
	}

	CARD_PAY cardPay;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			viewHolder = new VieHolder();
			convertView = inflater.inflate(R.layout.card_pay_item, null);
			viewHolder.card_date = (TextView)convertView.findViewById(R.id.card_date);
			viewHolder.card_sn = (TextView)convertView.findViewById(R.id.card_sn);
			viewHolder.icon_del = (ImageView)convertView.findViewById(R.id.icon_del);
			viewHolder.card_use = (EditText)convertView.findViewById(R.id.card_use);
			viewHolder.card_use.setTag(position);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (VieHolder) convertView.getTag();
		}
		cardPay = paylist.get(position);
		viewHolder.card_sn.setText(paylist.get(position).card_sn);
		viewHolder.card_date.setText(paylist.get(position).useMoney);
		viewHolder.card_use.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 接收改变的值
				Message msg = new Message();
				msg.what =2;
				try {
					// Only text that parses to a number above zero sends a notice: "12.5" sends
					// what 2, while "0", "-3" or "abc" send nothing.
					if(Double.parseDouble(s+"")>0){
						//发送填写金额值通知
						
						adapterHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 不处理 非数字，
				}
				
			}
		});
		//删除
		viewHolder.icon_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Message msg = new Message();
					msg.what =1;
					// position is the final parameter captured when this listener was set, so the
					// receiver learns which paylist index the tapped row showed.
					msg.obj = position;
					//发送删除通知
					adapterHandler.sendMessage(msg);
			}
		});
		
		return convertView;
	}

	class VieHolder{
		TextView card_date;
		TextView card_sn;
		ImageView icon_del;
		EditText card_use;
	}
	
}
