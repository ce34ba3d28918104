/*
 * Shows collected goods as rows with a picture, name, price and sales count. The views are
 * inflated from mine_favorite_sp_item and cached in a ViewHolder kept in the row's tag. The
 * constructor calls init with a default configuration on the shared ImageLoader each time an
 * adapter is built, without checking isInited. getView then writes each field only when its value
 * is present. A null field leaves that view's current content untouched, apart from the image,
 * which falls back to a placeholder drawable.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.protocol.COLLECT_LIST;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * <p/>
 * 收藏页面
 *
 */
public class E5_CollectionGoodsAdapter extends BaseAdapter{

	private Context context;
	public ArrayList<COLLECT_LIST> list;
	private ArrayList<String> items = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	public Handler parentHandler;

	public E5_CollectionGoodsAdapter(Context context,
			ArrayList<COLLECT_LIST> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Runs on every construction, against the singleton returned by getInstance.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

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
		// The item id is simply the row position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mine_favorite_sp_item, null);
			holder.item_img_iv = (ImageView) convertView
					.findViewById(R.id.item_img_iv);
			holder.item_price_tv = (TextView) convertView
					.findViewById(R.id.item_price_tv);
			holder.item_title_tv = (TextView) convertView
					.findViewById(R.id.item_title_tv);
			holder.item_distance_tv = (TextView) convertView
					.findViewById(R.id.item_distance_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 // Only a null thumb selects img_empty. An empty string is still handed to displayImage
		 // with EcmobileApp.options.
		 if (list.get(position).img.thumb != null) {
			imageLoader.displayImage(list.get(position).img.thumb,
			holder.item_img_iv,EcmobileApp.options);
		} else {
			holder.item_img_iv.setImageResource(R.drawable.img_empty);
		}
		// A null name or shop_price leaves the view's existing text as it is.
		if (list.get(position).name != null) {
			holder.item_title_tv.setText(list.get(position).name);
		}
		if(list.get(position).shop_price != null){
			holder.item_price_tv.setText(list.get(position).shop_price);
		}
		// The literal text "null" is treated as missing too. For example, "12" shows as 销量：12,
		// while "null" writes nothing.
		if(list.get(position).selled_count != null&&
				!list.get(position).selled_count.equals("null")){
			holder.item_distance_tv.setText("销量："+list.get(position).selled_count);
		}
		return convertView;
	}

	/**
	 * Holds the row's views between binds. item_price_tv and item_distance_tv are private but
	 * still reachable from the enclosing adapter.
	 */
	class ViewHolder {

		public ImageView item_img_iv;

		public TextView item_title_tv;

		private TextView item_price_tv;

		private TextView item_distance_tv;

		private RelativeLayout rl;
	}

}
