/*
 * Shows the shopping cart as rows with the goods' picture, name, first attribute, price, and a
 * count that the plus and minus buttons change. A click computes the new count from goods_number
 * and passes a Message to parentHandler. That is CART_CHANGE_MODIFY with rec_id and the new count,
 * or CART_CHANGE_REMOVE with rec_id after a confirm dialog when the count is 1. The owner of
 * parentHandler acts on these messages. Tapping the picture opens the product detail screen for
 * that goods_id, and picture size follows the imageType stored in the userInfo preferences.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevio.BeeFramework.view.MyDialog;
import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.protocol.GOODS_LIST;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.util.List;

public class C0_MyShoppingCartAdapter extends BaseAdapter 
{	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private MyDialog mDialog;
	private Context context;
	/**
	 * Holds the count read by the last minus click; every row's minus listener writes this same
	 * field.
	 */
	private int num=0;
	private LayoutInflater inflater;
	private ViewHolder viewHolder=null;
	/**
	 * A single Message object, reused for every modify event from the plus and minus buttons;
	 * remove events build a new one.
	 */
	private Message msg=new Message();
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private String imageType;
	
	public List<GOODS_LIST> list;
	
	/**
	 * These values go into Message.what so parentHandler can tell a remove (arg1 = rec_id) from a
	 * modify (arg1 = rec_id, arg2 = new count).
	 */
	public static int CART_CHANGE_REMOVE = 0x01;
	public static int CART_CHANGE_MODIFY = 0x02;
	/**
	 * The owner must set this before any plus or minus click, since the listeners call it with no
	 * null check. handleMessage is called directly, so the handling runs synchronously inside the
	 * click and is not queued.
	 */
	public Handler parentHandler;
	
	public C0_MyShoppingCartAdapter(Context context, List<GOODS_LIST> list) 
	{  
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		shared=context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor=shared.edit();
		// Read once here, so a changed image setting applies only to adapters created afterwards;
		// "mind" is used when nothing is stored.
		imageType=shared.getString("imageType", "mind");
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	@Override 
	public int getCount() 
	{   
        return list.size();   
    }   

	@Override 
    public Object getItem(int item) 
	{
        return list.get(item);  
    }   
  
	@Override 
    public long getItemId(int id) 
	{   
        return id;   
    }  
	  
	@Override 
    public View getView(final int position, View convertView, ViewGroup arg2) 
    {   
		final GOODS_LIST goods = list.get(position);
		
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.c0_shopping_cart_item, null);
			
			viewHolder.item_img_iv = (ImageView)convertView.findViewById(R.id.item_img_iv);
			viewHolder.item_title_tv = (TextView)convertView.findViewById(R.id.item_title_tv);
			viewHolder.item_plus_iv = (ImageView)convertView.findViewById(R.id.item_plus_iv);
			viewHolder.item_minus_iv = (ImageView)convertView.findViewById(R.id.item_minus_iv);
			viewHolder.item_num_tv = (TextView)convertView.findViewById(R.id.item_num_tv);
			viewHolder.subtitle=(TextView) convertView.findViewById(R.id.subtitle);
			viewHolder.item_price_tv = (TextView) convertView.findViewById(R.id.item_price_tv);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.item_img_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,B2_ProductDetailActivity.class);
				it.putExtra("good_id", goods.goods_id);
        		context.startActivity(it);
			}
		});
		
		// Reads ImageLoader's private configuration field by reflection to learn whether the
		// loader is initialised, and initialises it with defaults when the field is null. Any
		// reflection failure is only printed, and binding continues.
		try {
			Field configurationField = ImageLoader.class.getDeclaredField("configuration");
			configurationField.setAccessible(true);
			ImageLoaderConfiguration configuration = (ImageLoaderConfiguration) configurationField
					.get(imageLoader);

				if (configuration == null) {
					imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only the first attribute is shown. The subtitle is hidden when it is missing or empty.
		if ( goods.goods_attr.size() > 0 ){
			viewHolder.subtitle.setTag(goods.goods_attr.get(0).value);
			if(goods.goods_attr.get(0).value.equals(viewHolder.subtitle.getTag())&&!MyUtils.isEmpty(goods.goods_attr.get(0).value)){
				viewHolder.subtitle.setVisibility(View.VISIBLE);
				viewHolder.subtitle.setText("类型:"+goods.goods_attr.get(0).value);
			}else{
				viewHolder.subtitle.setVisibility(View.GONE);
			}
		} else {
			viewHolder.subtitle.setVisibility(View.GONE);
		}
		
		// "high" always loads thumb and "low" always loads small. Any other value loads thumb when
		// the stored netType is "wifi" (also its default) and small otherwise.
		if(imageType.equals("high"))
		{
			imageLoader.displayImage(goods.img.thumb, viewHolder.item_img_iv, EcmobileApp.options);
		}
		else if(imageType.equals("low"))
		{
			imageLoader.displayImage(goods.img.small, viewHolder.item_img_iv, EcmobileApp.options);
		}
		else
		{
			if(shared.getString("netType", "wifi").equals("wifi")){
				imageLoader.displayImage(goods.img.thumb, viewHolder.item_img_iv, EcmobileApp.options);
			}else{
				imageLoader.displayImage(goods.img.small, viewHolder.item_img_iv, EcmobileApp.options);
			}
		}
		
		
		viewHolder.item_title_tv.setText(goods.goods_name);
		double price = Double.parseDouble(goods.goods_price.substring(1, goods.goods_price.length()-1));
		
		viewHolder.item_price_tv.setText(goods.goods_price);
		if(!viewHolder.item_num_tv.getText().toString().equals(goods.goods_number))
		{
			viewHolder.item_num_tv.setText(goods.goods_number);
		}
		// The tapped row's own count view; the viewHolder field belongs to the row bound last.
		final TextView num_tv = viewHolder.item_num_tv;
		viewHolder.item_plus_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The new count is goods_number plus one, so "3" shows 4 and sends
				// CART_CHANGE_MODIFY with arg2 = 4. goods_number and rec_id must be integer
				// strings, or parseInt and valueOf throw.
				int num = Integer.parseInt(goods.goods_number);
				num = num + 1;
				num_tv.setText( num +"");
				//原始值不等于新值，说明修改了。
				if(Integer.valueOf(goods.goods_number) != Integer.valueOf(num_tv.getText().toString()))
				{
					//只有这种情况才需要调用修改购物车。
					msg.what= CART_CHANGE_MODIFY;
					msg.arg1 = Integer.valueOf(goods.rec_id);
					msg.arg2 = Integer.valueOf(num_tv.getText().toString());
					parentHandler.handleMessage(msg);
				}
			}
		});
		
		viewHolder.item_minus_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				num = Integer.parseInt(goods.goods_number);
				// At a count of 1, the minus button does not lower the count. It opens a confirm
				// dialog and, on the positive button, sends CART_CHANGE_REMOVE with only arg1 set;
				// mDialog keeps the dialog so its button listeners can dismiss it.
				if(num == 1)
				{
					mDialog = new MyDialog(context,
								context.getResources().getString(R.string.shopcaritem_remove)
								, context.getResources().getString(R.string .delete_confirm));
					mDialog.show();
					mDialog.positive.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							Message msg=new Message();
							msg.what=CART_CHANGE_REMOVE;
							msg.arg1= Integer.valueOf(goods.rec_id);
							parentHandler.handleMessage(msg);
						}
					});
					mDialog.negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
				}
				else
				{
				// Above 1 the count drops by one, so 3 becomes 2 and is sent as a modify.
				num = Integer.parseInt(goods.goods_number);
				num = num - 1;
				num_tv.setText(num+"");
				
				//原始值不等于新值，说明修改了。
				if(Integer.valueOf(goods.goods_number) != Integer.valueOf(num_tv.getText().toString()))
				{
					//只有这种情况才需要修改购物车。
					msg.what= CART_CHANGE_MODIFY;
					msg.arg1 = Integer.valueOf(goods.rec_id);
					msg.arg2 = Integer.valueOf(num_tv.getText().toString());
					parentHandler.handleMessage(msg);
				}
				}
				}
		});
		
		
        return convertView;   
    }
	
    class ViewHolder
    {
    	ImageView item_img_iv;			//商品图像
		ImageView item_plus_iv;	//加号	
		ImageView item_minus_iv;		//减号	
    	
		TextView subtitle;				//商品子类型
		TextView item_title_tv;			//商品名称
		TextView item_num_tv;			//商品数量		
		TextView item_price_tv;			//商品价格

    }
}
