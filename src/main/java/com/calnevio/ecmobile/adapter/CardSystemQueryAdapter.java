/*
 * Fills card_sys_list_item rows from a list of SYSTEM_QUERY records, one row per record, for a
 * card transaction query. Each row shows the transaction time, amount and merchant name, and hides
 * its status view. Row views are inflated only when no recycled view is given, and their children
 * are cached in a ViewHolder set as the tag.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.protocol.SYSTEM_QUERY;

import java.util.ArrayList;

public class CardSystemQueryAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;

	public ArrayList<SYSTEM_QUERY> system_query;
	public CardSystemQueryAdapter(Context context , ArrayList<SYSTEM_QUERY> system_query)
	{ 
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
    	if(convertView == null)
    	{
    		viewHolder = new ViewHolder();
    		convertView = inflater.inflate(R.layout.card_sys_list_item, null);
        	viewHolder.balance_sys_tv = (TextView)convertView.findViewById(R.id.balance_sys_tv);
        	viewHolder.card_sys_tv = (TextView)convertView.findViewById(R.id.card_sys_tv);
        	viewHolder.status_sys_tv = (TextView)convertView.findViewById(R.id.status_sys_tv);
        	viewHolder.status = (TextView)convertView.findViewById(R.id.status);
        	convertView.setTag(viewHolder);
    	}
    	else
    	{
    		viewHolder = (ViewHolder)convertView.getTag();
    	}
    	
    	// With date D and time T the first label reads "交易时间: D T", and money 12.5 reads "交易金额:
    	// 12.5元". The fields are joined by string concatenation, so a null field shows as the text
    	// "null".
    	viewHolder.card_sys_tv.setText("交易时间: " + system_query.get(position).date + " " + system_query.get(position).time);
    	viewHolder.status_sys_tv.setText("交易金额: " + system_query.get(position).money + "元");
    	viewHolder.balance_sys_tv.setText("商户名称: " + system_query.get(position).merch);
    	// The status view belongs to the shared layout and is hidden on every row this adapter
    	// binds.
    	viewHolder.status.setVisibility(View.GONE);
        return convertView;    
    }

    class ViewHolder
    {
    	TextView status;
    	TextView balance_sys_tv;
    	TextView card_sys_tv;
    	TextView status_sys_tv;
    }
}
