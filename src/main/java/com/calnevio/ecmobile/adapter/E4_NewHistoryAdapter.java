/*
 * Lists orders, each row showing order number, status, total, consignee, address and phone. Each
 * row also has a status-dependent action button and a nested ListView of the order's goods, backed
 * by a new E4_InsideOrderAdapter. Button taps do no work themselves. They build a Message with the
 * order as obj, using what 1 for "等待付款" and 3 for "等待收货", and call parentHandler.handleMessage
 * directly on the same thread. parentHandler must therefore be assigned before any button is
 * tapped. Rows whose status is empty or any other value detach re_pay from order_ll and mark it
 * with tag 1. A later bind of that view with a non-empty status puts re_pay back. Tapping a nested
 * goods item starts B2_ProductDetailActivity with that goods id.
 */
package com.calnevio.ecmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.protocol.GOODORDER;

import java.util.List;

/**
 * <p/>
 * 订单列表页面
 *
 */
public class E4_NewHistoryAdapter extends BaseAdapter {

    private Context mContext;
    public List<GOODORDER> list;
    private LayoutInflater inflater;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * Static and reassigned on every bind of a row with goods. It holds the adapter of the most
     * recently bound order for all instances, not one per row.
     */
    public static E4_InsideOrderAdapter goodsAdapter;
    /**
     * Receives the pay and confirm-receipt messages through a direct handleMessage call, so it
     * must not be null when a button is tapped.
     */
    public Handler parentHandler;

    public E4_NewHistoryAdapter(Context mContext, List<GOODORDER> list) {
        super();
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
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
        return list.size();
    }

    /**
     * A field rather than a local: it holds the holder of the row most recently passed to getView.
     */
    ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the XML root's layout parameters are ignored.
            convertView = inflater.inflate(R.layout.mine_order_list_item_new, null);
            viewHolder.order_ll = (LinearLayout) convertView.findViewById(R.id.order_ll);
            viewHolder.item_ordersn_tv = (TextView) convertView.findViewById(R.id.item_ordersn_tv);
            viewHolder.item_ordersn_status_tv = (TextView) convertView.findViewById(R.id.item_ordersn_status_tv);
            viewHolder.item_totalfee_tv = (TextView) convertView.findViewById(R.id.item_totalfee_tv);
            viewHolder.listview = (ListView) convertView.findViewById(R.id.mint_order_list);
            viewHolder.address = (TextView)convertView.findViewById(R.id.address);
            viewHolder.name = (TextView)convertView.findViewById(R.id.name);
            viewHolder.tel = (TextView)convertView.findViewById(R.id.phone);
            viewHolder.re_pay = (RelativeLayout)convertView.findViewById(R.id.re_pay);
            viewHolder.item_btn_tv = (TextView) convertView.findViewById(R.id.item_btn_tv);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // An empty status takes the else branch, which blanks the status, hides the button and
        // detaches re_pay.
        if (!MyUtils.isEmpty(list.get(position).order_status)) {
            viewHolder.item_ordersn_status_tv.setText(list.get(position).order_status);
            
            // Tag 1 means an earlier bind of this view removed re_pay. It is removed again before
            // addView so the view never still has a parent when added, and it ends up as the last
            // child of order_ll. The tag stays 1, so each later bind with a status repeats this.
            if(viewHolder.re_pay.getTag()!=null&&(Integer)viewHolder.re_pay.getTag()==1){
            	viewHolder.order_ll.removeView(viewHolder.re_pay);
            	viewHolder.order_ll.addView(viewHolder.re_pay);
            }
            // a recycled row may hold a button disabled by an earlier "确认收货" tap
            viewHolder.item_btn_tv.setEnabled(true);
            // Exact string matches pick the button. Any other status text gets no button.
            if (list.get(position).order_status.equals("等待付款")) {
                viewHolder.item_btn_tv.setText("支付");
                viewHolder.item_btn_tv.setVisibility(View.VISIBLE);
                viewHolder.item_btn_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // obj carries this row's order, chosen through the captured position at
                        // the time the listener was set.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = list.get(position);
                        // Called directly rather than sent, so the parent's handling runs
                        // synchronously inside this click.
                        parentHandler.handleMessage(msg);
                    }
                });
            }
            else if (list.get(position).order_status.equals("等待收货")) {
                viewHolder.item_btn_tv.setText("确认收货");
                viewHolder.item_btn_tv.setVisibility(View.VISIBLE);
                viewHolder.item_btn_tv.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        // Code 3 marks a confirm-receipt request for this order.
                        msg.what = 3;
                        msg.obj = list.get(position);
                        parentHandler.handleMessage(msg);
                        // Blocks a second tap until the row is bound again.
                        v.setFocusable(false);
                        v.setEnabled(false);
                    }
                });
            }
            else {
                // INVISIBLE keeps the button's space in the layout while hiding it. re_pay is
                // tagged before removal so a recycled view knows to restore it.
                viewHolder.item_btn_tv.setVisibility(View.INVISIBLE);
                viewHolder.re_pay.setTag(1);
            	viewHolder.order_ll.removeView(viewHolder.re_pay);
            }
        } else {
            // Same state as an unrecognised status, with the status text also cleared.
            viewHolder.item_btn_tv.setVisibility(View.INVISIBLE);
            viewHolder.item_ordersn_status_tv.setText("");
            viewHolder.re_pay.setTag(1);
            viewHolder.order_ll.removeView(viewHolder.re_pay);
        }
        
        // String concatenation turns a null order_sn into the text "null".
        viewHolder.item_ordersn_tv.setText("订单编号:" + list.get(position).order_sn);
        // Empty consignee, phone and address are written as "" so a recycled row never shows the
        // previous order's details.
        if(!MyUtils.isEmpty(list.get(position).address)){
        	viewHolder.address.setText(list.get(position).address);
        }else {
        	viewHolder.address.setText("");
        }
        if(!MyUtils.isEmpty(list.get(position).tel)){
        	viewHolder.tel.setText(list.get(position).tel);
        }else {
        	viewHolder.tel.setText("");
        }
        if(!MyUtils.isEmpty(list.get(position).consignee)){
        	viewHolder.name.setText(list.get(position).consignee);
        }else {
        	viewHolder.name.setText("");
        }
        // total_fee is shown as stored, after the label.
        viewHolder.item_totalfee_tv.setText("总计  " + list.get(position).total_fee);

        /* 设置ListView的Adapter */
        if (list.get(position).goods_list.size() > 0) {
            goodsAdapter = new E4_InsideOrderAdapter(mContext, list.get(position).goods_list);
            viewHolder.listview.setAdapter(goodsAdapter);
            // Runs only after this order's adapter has been set on the nested list.
            MyUtils.setListViewHeightBasedOnChildren(viewHolder.listview);
        } else {
            // a recycled row must not keep the goods of the order it showed before
            viewHolder.listview.setAdapter(null);
        }
        // A new listener replaces the old one on every bind. The captured outer position selects
        // the order, and itemPosition indexes that order's goods_list.
        viewHolder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                Intent it = new Intent(mContext, B2_ProductDetailActivity.class);
                it.putExtra("good_id", list.get(position).goods_list.get(itemPosition).goods_id);
                mContext.startActivity(it);
            }
        });
        return convertView;
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        TextView item_ordersn_tv;
        TextView item_ordersn_status_tv;
        TextView item_totalfee_tv;
        ListView listview;
        TextView item_btn_tv;
        TextView address;
        TextView name;
        TextView tel;
        LinearLayout order_ll;
        RelativeLayout re_pay;
    }
}
