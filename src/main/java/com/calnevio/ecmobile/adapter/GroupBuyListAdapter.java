/*
 * Shows group-buy items, each with a name, promote price, thumbnail and a TimeTextView that
 * reports the promotion's state. Each bind first clears starttime and endTime and cancels any
 * countdown still running on the recycled view. It then parses the start and end dates with the
 * "yyyy-MM-dd HH:mm:ss" formatter and compares them with one reading of the current time. Before
 * the start it shows 活动未开始, after the end 活动已结束, and between the two it starts a countdown for the
 * remaining milliseconds. The parsed values live in adapter fields (date, starttime, endTime, now)
 * rather than locals, so they only mean something within the current getView call. The countdown
 * also receives the static GroupBuyListActivity.instance.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.GroupBuyListActivity;
import com.calnevio.ecmobile.component.TimeTextView;
import com.calnevio.ecmobile.protocol.GROUP;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class GroupBuyListAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater layoutinflater;
    public ArrayList<GROUP> arrayList;
    ViewHolder viewHolder;
    /**
     * Starts null for every new adapter, so the constructor's check always passes and init runs on
     * every construction.
     */
    private ImageLoader imageLoader;
    private Context mContext;
    private Timer timer;
    private static final int STARTTIME = 1, ENDTIME = 2;
    private SimpleDateFormat df;
    private Date date = null;
    private Long starttime = null;
    private Long endTime = null;
    /**
     * Parses with the device's default time zone and locale. A string not matching this pattern
     * raises ParseException.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date now;

    public GroupBuyListAdapter(Context context, ArrayList<GROUP> realArrayList) {
        mContext = context;
        this.arrayList = realArrayList;
        layoutinflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (imageLoader == null || !imageLoader.isInited()) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.groupbuy_list_item, null);
            viewHolder.item_img_iv = (ImageView) convertView.findViewById(R.id.item_img_iv);
            viewHolder.item_add_tv = (TextView) convertView.findViewById(R.id.item_add_tv);
            viewHolder.item_countdown = (TimeTextView) convertView.findViewById(R.id.item_countdown);
            viewHolder.item_delprice_tv = (TextView) convertView.findViewById(R.id.item_delprice_tv);
            viewHolder.item_distance_tv = (TextView) convertView.findViewById(R.id.item_distance_tv);
            viewHolder.item_ys_tv = (TextView) convertView.findViewById(R.id.item_ys_tv);
            viewHolder.item_title_tv = (TextView) convertView.findViewById(R.id.item_title_tv);
            viewHolder.item_price_tv = (TextView) convertView.findViewById(R.id.item_price_tv);
            viewHolder.webview =  (WebView)convertView.findViewById(R.id.web_countdown);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GROUP group = arrayList.get(position);
        // Tags the countdown view with the row it now shows.
        viewHolder.item_countdown.setTag(position);

        /** 商品名字*/
        if (!MyUtils.isEmpty(group.name)) {
            // Name and price are written only when non-empty. Empty values leave the previous text
            // in place.
            viewHolder.item_title_tv.setText(group.name);
        }

        /** 价格*/
        if (!MyUtils.isEmpty(group.promote_price)) {
            viewHolder.item_price_tv.setText(group.promote_price);
        }

        /** 商品图片*/
        imageLoader.displayImage(group.photo.thumb, viewHolder.item_img_iv);
        // 清除上一行留下的时间
        starttime = null;
        endTime = null;
        // Stops any countdown started for the row this view showed before, so it can't keep
        // ticking under the new item.
        viewHolder.item_countdown.cancelCountDown();
        // If either date fails to parse, the ParseException is caught and the countdown stays
        // blank.
        try {
            if (!MyUtils.isEmpty(group.promote_start_date)) {
                date = formatter.parse(group.promote_start_date);
                starttime = date.getTime();
            }

            if (!MyUtils.isEmpty(group.promote_end_date)) {
                date = formatter.parse(group.promote_end_date);
                endTime = date.getTime();
            }
            /** 判断当前时候是否过期*/
            viewHolder.item_countdown.setText("");
            // Read once, so every comparison below uses the same instant.
            now = new Date();
            // Both dates are required. If either is missing, the countdown text stays blank.
            if (starttime != null && endTime != null) {
                // Comparisons are strict. With start at 1000, end at 5000 and now at 3000, the
                // countdown gets 2000 ms. A now exactly equal to start or end matches no branch
                // and leaves the text blank.
                if (now.getTime() < starttime) {
                    viewHolder.item_countdown.setText("活动未开始");
                } else if (now.getTime() > endTime) {
                    viewHolder.item_countdown.setText("活动已结束");
                } else if (now.getTime() < endTime && now.getTime() > starttime) {
                    // Passes the end date as the original string and the time left in milliseconds,
                    // along with the activity instance.
                    viewHolder.item_countdown.setCuntDownTime(group.promote_end_date, GroupBuyListActivity.instance, endTime - now.getTime());
                }
            }


        } catch (ParseException e) {
            // Only logged. The countdown keeps whatever the lines before the failed parse set.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * One holder per inflated row, reached again through the row's tag.
     */
    class ViewHolder {
        ImageView item_img_iv;
        TextView item_title_tv;
        TextView item_price_tv;
        TextView item_distance_tv;
        TextView item_delprice_tv;
        TextView item_add_tv;
        TextView item_ys_tv;
        TimeTextView item_countdown;
        WebView webview;
    }
}
