/*
 * Binds the goods of one order to list rows, each showing the item's picture, name, price and
 * quantity. getView inflates orderlist_inside_item only for a fresh row and keeps its four views
 * in a ViewHolder stored as the row's tag. Every call then refills those views from
 * simplegoodsList at the requested position. The static ImageLoader shared by all instances gets a
 * default configuration the first time any row is inflated, and every displayImage call comes
 * after that point.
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
import com.calnevio.ecmobile.protocol.ORDER_GOODS_LIST;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * <p/>
 * 订单列表页面
 *
 */
public class E4_InsideOrderAdapter extends BaseAdapter {

    private Context mContext;
    public ArrayList<ORDER_GOODS_LIST> simplegoodsList;
    /**
     * One ImageLoader singleton held statically, so every instance of this adapter shares it and
     * its configuration.
     */
    private static ImageLoader imageloader = ImageLoader.getInstance();
    private LayoutInflater layoutInfalter;

    public E4_InsideOrderAdapter(Context mContext, ArrayList<ORDER_GOODS_LIST> simplegoodsList) {
        this.mContext = mContext;
        this.simplegoodsList = simplegoodsList;
        layoutInfalter = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count is read from the list each time, so items added to or removed from
        // simplegoodsList show up once the list view asks again.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = layoutInfalter.inflate(R.layout.orderlist_inside_item, null);
            viewHolder.item_img_iv = (ImageView) convertView.findViewById(R.id.item_img_iv);
            viewHolder.item_price_tv = (TextView) convertView.findViewById(R.id.item_price_tv);
            viewHolder.item_title_tv = (TextView) convertView.findViewById(R.id.item_title_tv);
            viewHolder.sellcount_tv = (TextView) convertView.findViewById(R.id.sellcount_tv);
            // The isInited check means the shared loader gets a configuration only once, on the
            // first inflation of any row.
            if (!imageloader.isInited()) {
                imageloader.init(ImageLoaderConfiguration.createDefault(mContext));
            }
            // The holder travels with the view through its tag, so a recycled row skips the four
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The first non-empty of thumb, small and url is used. For example, an empty thumb with a
        // set small gives small. If all three are empty, imgUrl stays null and is still passed on.
        String imgUrl = null;
        if (!MyUtils.isEmpty(simplegoodsList.get(position).img.thumb)) {
            imgUrl = simplegoodsList.get(position).img.thumb;
        } else if (!MyUtils.isEmpty(simplegoodsList.get(position).img.small)) {
            imgUrl = simplegoodsList.get(position).img.small;
        } else if (!MyUtils.isEmpty(simplegoodsList.get(position).img.url)) {
            imgUrl = simplegoodsList.get(position).img.url;
        }

        // The display uses the options held in EcmobileApp.options.
        imageloader.displayImage(imgUrl, viewHolder.item_img_iv, EcmobileApp.options);

        /* 购物名称、价格、库存 */
        if (simplegoodsList.get(position).name != null) {
            // A name is always written, either the item's own or the placeholder text, so a
            // recycled row never keeps an earlier item's title.
            viewHolder.item_title_tv.setText(simplegoodsList.get(position).name);
        } else {
            viewHolder.item_title_tv.setText("没有该商品");
        }
        if (!MyUtils.isEmpty(simplegoodsList.get(position).formated_shop_price)) {
            // The formatted price follows the label as it is; an empty one falls back to a fixed
            // zero-price text.
            viewHolder.item_price_tv.setText("价格:" + simplegoodsList.get(position).formated_shop_price);
        } else {
            viewHolder.item_price_tv.setText("价格: 0元");
        }
        // Quantity is shown as "x" and goods_number, so 3 gives "x3".
        viewHolder.sellcount_tv.setText("x" + simplegoodsList.get(position).goods_number);
        return convertView;
    }

    /**
     * Caches the row's views between binds. It is static because it needs no reference to the
     * adapter.
     */
    static class ViewHolder {
        ImageView item_img_iv;
        TextView item_title_tv;
        TextView item_price_tv;
        TextView sellcount_tv;
    }


}
