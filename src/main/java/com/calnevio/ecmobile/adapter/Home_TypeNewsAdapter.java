/*
 * Binds a list of TYPENEWS entries to rows built from home_typenews_item and keeps each row's
 * child views in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. Each
 * bind fills the short title and description and loads the image through the shared ImageLoader.
 * It also uses is_open to style the row: "1" makes it enabled and white with the badge hidden, and
 * "0" disables it, greys it and shows the badge. Clicking the row's container opens
 * NewsWebActivity for that entry. Only the two-argument constructor sets the list and inflater
 * that the other methods read, and it also initializes the ImageLoader.
 */
package com.calnevio.ecmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.NewsWebActivity;
import com.calnevio.ecmobile.protocol.TYPENEWS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class Home_TypeNewsAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	private ArrayList<TYPENEWS> arrayList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Singleton loader, so every instance of this adapter shares it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Overwritten on each bind with the entry being drawn, which is why the click handler reads
	 * the list by position instead of this field.
	 */
	TYPENEWS typeNews = null;
	  	public Home_TypeNewsAdapter(){
	      	
	      }
	public Home_TypeNewsAdapter(Context c, ArrayList<TYPENEWS> dataList) {
		this.mContext = c;
		this.arrayList = dataList;
		inflater = LayoutInflater.from(mContext);
		imageLoader.init(ImageLoaderConfiguration.createDefault(c));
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

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	final class ViewHolder {
		TextView endTitle;
		ImageView chapter;
		TextView title;
		LinearLayout ll;
		ImageView img;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled convertView already carries its ViewHolder in its tag, so only a new row is
		// inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_typenews_item, null);
			viewHolder.endTitle = (TextView) convertView.findViewById(R.id.item_add_tv);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_title_tv);
			viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.item_img_iv);
			viewHolder.chapter = (ImageView) convertView.findViewById(R.id.home_type_yjs);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		typeNews = arrayList.get(position);
		// With a null short_title, a recycled row keeps the title it last showed.
		if(typeNews.short_title!=null){
			viewHolder.title.setText(typeNews.short_title);
		}
		viewHolder.endTitle.setText(typeNews.description);
		// is_open must not be null, because equals is called on it. A value other than "1" or "0"
		// leaves the colours, enabled state and badge as the recycled row had them.
		if(typeNews.is_open.equals("1")){
			viewHolder.endTitle.setTextColor(Color.rgb(255, 0, 0));
			viewHolder.ll.setFocusable(true);
			viewHolder.ll.setEnabled(true);
			viewHolder.chapter.setVisibility(View.GONE);
			viewHolder.ll.setBackgroundColor(mContext.getResources().
					getColor(R.color.white));
		}else if(typeNews.is_open.equals("0")){
			viewHolder.ll.setFocusable(false);
			viewHolder.ll.setEnabled(false);
			viewHolder.chapter.setVisibility(View.VISIBLE);
			viewHolder.ll.setBackgroundColor(Color.rgb(245, 245, 245));
		}
		
		// An image load starts only when file_url has content; otherwise a reused row drops the
		// picture of its last entry.
		if(!MyUtils.isEmpty(typeNews.file_url)){
			imageLoader.displayImage(typeNews.file_url, viewHolder.img, EcmobileApp.options);
		}else{
			// Cancelling first stops an earlier load still running for this reused view from
			// replacing the placeholder.
			imageLoader.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageResource(R.drawable.img_empty);
		}
		// A new listener replaces the old one on every bind, and it captures the final position,
		// so a recycled row opens the entry it now shows.
		viewHolder.ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, NewsWebActivity.class);
				// Values are read from the list when the click happens, not when the row was
				// bound.
				intent.putExtra("article_id", arrayList.get(position).id);
				intent.putExtra("title", arrayList.get(position).title);
				intent.putExtra("short_title", arrayList.get(position).short_title);
				mContext.startActivity(intent);
					
			}
			
		});
		return convertView;
	}
}
