/*
 * Binds a list of addresses to rows, reusing each row's views through a holder kept in its tag.
 * Each row shows the consignee, the phone and a one-line address joined from province, city,
 * district and street with single spaces. The default flag decides which of two text views is
 * visible. A non-default row's link posts a message to the hosting address list activity rather
 * than changing anything itself.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.F0_AddressListActivity;
import com.calnevio.ecmobile.protocol.ADDRESS;

import java.util.ArrayList;

/**
 * Rows of the address list, in list order: consignee, phone, region and street, and either the
 * default mark or a "设为默认" link. The link sends what=1 with the address id to the list
 * screen's messageHandler, which makes it the default.
 */
public class AddressListAdapter extends BaseAdapter {

	/**
	 * Public and read live by getCount and getView, so a caller can replace it and then call
	 * notifyDataSetChanged.
	 */
	public ArrayList<ADDRESS> addressList;
	/**
	 * Kept because the click handler casts it to F0_AddressListActivity, so this adapter works
	 * only inside that activity.
	 */
	private Context context;
	private LayoutInflater inflater;

	public AddressListAdapter(Context context, ArrayList<ADDRESS> addressList) {
		this.context = context;
		this.addressList = addressList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final class ViewHolder {
		TextView consignee;
		TextView tel;
		TextView address;
		TextView isDefault;
		TextView setDefault;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.address_list_item, parent, false);
			holder = new ViewHolder();
			holder.consignee = (TextView) convertView.findViewById(R.id.address_consignee);
			holder.tel = (TextView) convertView.findViewById(R.id.address_tel);
			holder.address = (TextView) convertView.findViewById(R.id.address_detail);
			holder.isDefault = (TextView) convertView.findViewById(R.id.address_default);
			holder.setDefault = (TextView) convertView.findViewById(R.id.address_set_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ADDRESS address = addressList.get(position);
		holder.consignee.setText(address.consignee);
		holder.tel.setText(address.tel);
		// For example, parts "A", "B", "C" and street "No. 1" show as "A B C No. 1".
		holder.address.setText(address.province_name + " " + address.city_name + " "
				+ address.district_name + " " + address.address);
		// Only a value of exactly 1 counts as default; any other value shows the link.
		if (address.default_address == 1) {
			holder.isDefault.setVisibility(View.VISIBLE);
			holder.setDefault.setVisibility(View.GONE);
		} else {
			holder.isDefault.setVisibility(View.GONE);
			holder.setDefault.setVisibility(View.VISIBLE);
			// The listener is set on every bind because the row may be recycled from another
			// address; the final local fixes which id it sends.
			holder.setDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = address.id;
					((F0_AddressListActivity) context).messageHandler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}
}
