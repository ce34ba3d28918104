/*
 * Binds a list of MERCHANTS to rows of the merchant_list_item layout, one row per list entry.
 * getView either reuses a recycled row through its ViewHolder tag or inflates a new one. It then
 * makes sure the shared ImageLoader has a configuration and writes the logo, name, area and, when
 * enabled, distance into the row. The list is held by reference in a public field, so callers can
 * change it and then notify the adapter.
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
import com.calnevio.ecmobile.protocol.MERCHANTS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Context mContext;
	public ArrayList<MERCHANTS> arrayList;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row most recently bound; each getView call overwrites it.
	 */
	ViewHolder viewHolder;
	/**
	 * Set only by the three-argument constructor; while false, every row's distance text is
	 * blanked even if the merchant has a distance.
	 */
	private boolean juli = false;

	public StoreListAdapter(Context c, ArrayList<MERCHANTS> arrayList) {
		this.mContext = c;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(mContext);
	}

	public StoreListAdapter(Context c, ArrayList<MERCHANTS> arrayList,
			boolean juli) {
		this.mContext = c;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(mContext);
		this.juli = juli;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return arrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MERCHANTS simple_Merchant = arrayList.get(position);

		// A new row inflates its views and caches them once in a ViewHolder tag; a recycled row
		// reads that tag, so its views still show the previous merchant until they are overwritten
		// below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.merchant_list_item, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.item_img_iv);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.item_title_tv);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.item_addr_tv);

			viewHolder.activity = (ImageView) convertView
					.findViewById(R.id.item_img_active);
			viewHolder.group = (ImageView) convertView
					.findViewById(R.id.item_img_group);
			viewHolder.promote = (ImageView) convertView
					.findViewById(R.id.item_img_promote);

			viewHolder.item_distance_tv = (TextView) convertView
					.findViewById(R.id.item_distance_tv);
			viewHolder.item_gz_tv = (TextView) convertView
					.findViewById(R.id.item_gz_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Initialise the image loader with defaults if it has no configuration yet
		try {
			// Runs on every getView, but init is called only while the loader's private
			// configuration field is still null; any reflection failure is printed and binding
			// goes on with the loader as it is.
			Field configField = ImageLoader.class.getDeclaredField(
					"configuration");
			configField.setAccessible(true);
			ImageLoaderConfiguration config = (ImageLoaderConfiguration) configField
					.get(imageLoader);
			if (config == null) {
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(mContext));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each branch below also writes a value for the null or empty case, so a recycled row
		// never keeps another merchant's logo, name, area or distance.
		if (simple_Merchant.logo_url != null) {
			imageLoader.displayImage(simple_Merchant.logo_url,
					viewHolder.img, EcmobileApp.options);
		} else {
			viewHolder.img.setImageResource(R.drawable.img_empty);
		}

		if (simple_Merchant.merchant_name != null) {
			viewHolder.title.setText(simple_Merchant.merchant_name);
		} else {
			viewHolder.title.setText("");
		}

		if (!MyUtils.isEmpty(simple_Merchant.area_name)) {
			viewHolder.address.setText(simple_Merchant.area_name);
		} else {
			viewHolder.address.setText("");
		}

		// For example, with juli enabled and a merchant juli of 3.2, the text becomes "  距我 3.2
		// 千米"; otherwise a single space is shown.
		if (simple_Merchant.juli != null && juli) {
			viewHolder.item_distance_tv.setText("  距我 " + simple_Merchant.juli
					+ " 千米");
		} else {
			viewHolder.item_distance_tv.setText(" ");
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView address;

		ImageView activity;
		ImageView group;
		ImageView promote;

		TextView item_distance_tv;
		TextView item_gz_tv;
	}

}
