/*
 * Binds group-buy entries (MYGroup) to groupbuy_list_item rows with a title, the current price, a
 * thumbnail and a countdown. The start and end strings are parsed with the pattern yyyy-MM-dd
 * HH:mm:ss. When both are present, the current time picks one of three states: not yet started,
 * ended (price turned black), or running, where the remaining milliseconds go to TimeTextView.
 * Every bind first cancels the row's old countdown and restores the price colour, so recycled rows
 * carry no stale timer or colour. The holder, current entry, parsed date, bounds and "now" are
 * instance fields overwritten on every getView call, so they only describe the row bound last.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.MyGroupBuyActivity;
import com.calnevio.ecmobile.component.TimeTextView;
import com.calnevio.ecmobile.protocol.MYGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class MYGroupBuyListAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it, and each new adapter replaces it with an inflater from
	 * its own context.
	 */
	private static LayoutInflater layoutinflater;
	private android.content.Context mContext;
	public ArrayList<MYGroup> arrayList;
	private ImageLoader imageLoader ;
	/**
	 * Scratch value for each parse result, reused for the start and then the end date.
	 */
	private Date date = null;
	/**
	 * starttime and endTime are cleared for each row, so a row with an empty date has none.
	 */
	private Long starttime = null;
	private Long endTime = null;
	/**
	 * One formatter parses the dates for all rows. A string in any other layout throws
	 * ParseException.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat df;
	public Timer timer;
	/**
	 * Holds the holder of the row being bound and is replaced on every call.
	 */
	ViewHolder viewHolder;
	MYGroup group;
	Date now;
	public MYGroupBuyListAdapter(android.content.Context c,ArrayList<MYGroup> array) {
		mContext = c;
		arrayList = array;
		layoutinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		df = (SimpleDateFormat) DateFormat.getDateInstance();
		
	}

	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int position) {
		return arrayList.get(position);
	}

	public long getItemId(int position) {

		return arrayList.size();
	}
	final class ViewHolder {
		/** 左上图片   **/
		ImageView item_img_iv;
		/** 标题 **/
		TextView item_title_tv;
		/** 当前价钱 **/
		TextView item_price_tv;
		/** 市场价钱 **/
		TextView item_ys_tv;
		/** 优惠价钱 **/
		TextView item_delprice_tv;
		/** 已参团人数 **/
		TextView item_add_tv;
		/** 距离名 **/
		TextView item_distance_tv;
		/**  倒计时  */
	    TimeTextView item_countdown;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder =  new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.groupbuy_list_item, null);
			viewHolder.item_img_iv=(ImageView) convertView.findViewById(R.id.item_img_iv);
			viewHolder.item_add_tv=(TextView) convertView.findViewById(R.id.item_add_tv);
			viewHolder.item_countdown=(TimeTextView) convertView.findViewById(R.id.item_countdown);
			viewHolder.item_delprice_tv=(TextView) convertView.findViewById(R.id.item_delprice_tv);
			viewHolder.item_distance_tv=(TextView) convertView.findViewById(R.id.item_distance_tv);
			viewHolder.item_ys_tv=(TextView) convertView.findViewById(R.id.item_ys_tv);
			viewHolder.item_title_tv=(TextView) convertView.findViewById(R.id.item_title_tv);
			viewHolder.item_price_tv=(TextView) convertView.findViewById(R.id.item_price_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}

		group = arrayList.get(position);
		// An empty name or price leaves the text a recycled row showed before.
		if(!MyUtils.isEmpty(group.group_name)){
			viewHolder.item_title_tv.setText(group.group_name);
		}
		
		if(!MyUtils.isEmpty(group.formated_cur_price)){
			viewHolder.item_price_tv.setText(group.formated_cur_price);
		}
		// No display options are passed here, so the loader's defaults apply.
		imageLoader.displayImage(group.goods_thumb, viewHolder.item_img_iv);
		// Stops the countdown left over from the entry this recycled row showed before.
		viewHolder.item_countdown.cancelCountDown();
		// Restores the normal price colour, because the ended branch below switches it to black.
		viewHolder.item_price_tv.setTextColor(mContext.getResources().getColor(R.color.card_price));
		starttime = null;
		endTime = null;
		// A ParseException skips the rest of the countdown step. Title, price and image are
		// already set by then, and the countdown is blank.
		try {
			if(!MyUtils.isEmpty(group.formated_start_date)){
				date = formatter.parse(group.formated_start_date);
				starttime = date.getTime();
			}
			if(!MyUtils.isEmpty(group.formated_end_date)){
				date = formatter.parse(group.formated_end_date);
				endTime = date.getTime();
			}
			viewHolder.item_countdown.setText("");
			now = new Date();
			// For example, with start 10:00 and end 12:00, now 11:00 takes the running branch with
			// 3,600,000 ms left. A now exactly equal to either bound matches no branch and leaves
			// the text blank.
			if(starttime!=null && endTime!=null){
				if(now.getTime()<starttime){
					viewHolder.item_countdown.setText("活动未开始");
				}else if(now.getTime() >endTime){
					viewHolder.item_countdown.setText("活动已结束");
					viewHolder.item_price_tv.setTextColor(Color.BLACK);
				}else if(now.getTime()<endTime && now.getTime() >starttime){
					// The raw end string, the activity instance and the time left in milliseconds
					// are all passed to the countdown view.
					viewHolder.item_countdown.setCuntDownTime(group.formated_end_date, MyGroupBuyActivity.instance, endTime - now.getTime());
				}
			}
		} catch (ParseException e) {
			 // The error is only logged, and the row is still returned.
			 e.printStackTrace();
		}

		return convertView;
	
	}
}
