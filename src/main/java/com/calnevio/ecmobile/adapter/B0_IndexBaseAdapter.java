/*
 * Binds a list of SIMPLEGOODS to goods_list_item rows, showing each item's picture, name and
 * price. getView inflates a row only when no recycled view is passed, keeps its child views in a
 * ViewHolder stored as the row's tag, and then fills every field from simplegoodsList at that
 * position. Pictures load through one static ImageLoader shared by all instances of the adapter,
 * which is initialised on first use if nothing else has done it.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.protocol.SIMPLEGOODS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class B0_IndexBaseAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater layoutInfalter;
	public ArrayList<SIMPLEGOODS> simplegoodsList;
	private static ImageLoader imageloader = ImageLoader.getInstance();

	public B0_IndexBaseAdapter(Context mContext,
			ArrayList<SIMPLEGOODS> simplegoodsList) {
		this.mContext = mContext;
		this.simplegoodsList = simplegoodsList;
		layoutInfalter = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return simplegoodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return simplegoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return simplegoodsList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInfalter
					.inflate(R.layout.goods_list_item, null);
			viewHolder.item_img_iv = (ImageView) convertView
					.findViewById(R.id.item_img_iv);
			viewHolder.item_price_tv = (TextView) convertView
					.findViewById(R.id.item_price_tv);
			viewHolder.item_title_tv = (TextView) convertView
					.findViewById(R.id.item_title_tv);
			viewHolder.sellcount_tv = (TextView) convertView
					.findViewById(R.id.sellcount_tv);
			// The check runs once per newly inflated row and initialises the shared loader with
			// default settings only while it is still uninitialised, so a second init never runs
			// from here.
			if (!imageloader.isInited()) {
				imageloader.init(ImageLoaderConfiguration
						.createDefault(mContext));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The picture falls back from thumb to small to url and takes the first non-empty one.
		// When all three are empty, img stays null and the img_empty drawable is shown. Each
		// item's img must be non-null, since its fields are read directly.
		String img = null;
		if (!MyUtils.isEmpty(simplegoodsList.get(position).img.thumb)) {
			img = simplegoodsList.get(position).img.thumb;
		} else if (!MyUtils.isEmpty(simplegoodsList.get(position).img.small)) {
			img = simplegoodsList.get(position).img.small;
		} else if (!MyUtils.isEmpty(simplegoodsList.get(position).img.url)) {
			img = simplegoodsList.get(position).img.url;
		}
		viewHolder.item_img_iv.setTag(img);
		if (img == null) {
			viewHolder.item_img_iv.setImageResource(R.drawable.img_empty);
		} else {
			if (viewHolder.item_img_iv.getTag().toString().equals(img)) {
				imageloader.displayImage(img, viewHolder.item_img_iv,
						EcmobileApp.options);
			}
		}

		// A null name shows the fixed "no such goods" text, and an empty or missing shop_price
		// shows a zero price instead of a blank label.
		if (simplegoodsList.get(position).name != null) {
			viewHolder.item_title_tv.setText(simplegoodsList.get(position).name);
		} else {
			viewHolder.item_title_tv.setText("没有该商品");
		}
		if (!MyUtils.isEmpty(simplegoodsList.get(position).shop_price)) {
			viewHolder.item_price_tv.setText("价格:"
					+ simplegoodsList.get(position).shop_price);
		} else {
			viewHolder.item_price_tv.setText("价格: 0元");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView item_img_iv;
		TextView sellcount_tv;
		TextView item_title_tv;
		TextView item_price_tv;
	}
}
