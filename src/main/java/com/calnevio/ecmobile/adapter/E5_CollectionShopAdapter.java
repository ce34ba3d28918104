/*
 * Binds favourite shop entries to rows and loads each picture through the shared image loader with
 * the app's display options. It holds the list the caller gives it. Rows reuse their views through
 * a holder kept in the view's tag.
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
import com.calnevio.ecmobile.protocol.COLLECT_MERCHANT_LIST;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 收藏的商家: one row per favourite shop, with its picture and name.
 */
public class E5_CollectionShopAdapter extends BaseAdapter {

	/**
	 * Public so the owning fragment can swap in the model's current list before calling
	 * notifyDataSetChanged.
	 */
	public ArrayList<COLLECT_MERCHANT_LIST> list;
	/**
	 * Obtained from the loader's singleton; the loader has to be configured before any row with a
	 * picture is shown.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	public E5_CollectionShopAdapter(Context context, ArrayList<COLLECT_MERCHANT_LIST> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mine_favorite_sp_item, null);
			holder.item_img_iv = (ImageView) convertView.findViewById(R.id.item_img_iv);
			holder.item_title_tv = (TextView) convertView.findViewById(R.id.item_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		COLLECT_MERCHANT_LIST shop = list.get(position);
		// An empty or missing thumb shows the placeholder; setting it explicitly also clears a
		// picture left by a recycled row.
		if (!MyUtils.isEmpty(shop.thumb)) {
			imageLoader.displayImage(shop.thumb, holder.item_img_iv, EcmobileApp.options);
		} else {
			holder.item_img_iv.setImageResource(R.drawable.img_empty);
		}
		holder.item_title_tv.setText(shop.name);
		return convertView;
	}

	class ViewHolder {
		ImageView item_img_iv;
		TextView item_title_tv;
	}
}
