/*
 * Shows the signed-in user's orders, filtered by the status tab the user taps. onCreate fills the
 * tab id arrays, wires the XListView and an OrderModel, then requests every order. A tab click
 * recolours the tabs, empties the loaded orders and requests that status; flag keeps the status of
 * the last request for paging and reloading. Replies from OrderModel arrive in OnMessageResponse,
 * which sets whether paging is possible and calls setOrder to show either the empty page or the
 * adapter. Row actions in E4_NewHistoryAdapter post to messageHandler to pay for, cancel or
 * confirm receipt of an order.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.MyDialog;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.E4_NewHistoryAdapter;
import com.calnevio.ecmobile.model.OrderModel;
import com.calnevio.ecmobile.protocol.GOODORDER;
import com.calnevio.ecmobile.protocol.ORDER_INFO;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class E2_My_TopOrderActivity extends BaseActivity implements BusinessResponse,XListView.IXListViewListener,View.OnClickListener{
	private ORDER_INFO order_info;
	/**
	 * Status filter of the last request, reused by onLoadMore and by the reload after a receipt is
	 * confirmed, so both stay on the current tab.
	 */
	private String flag;
	private E4_NewHistoryAdapter tradeAdapter;
	/**
	 * Parallel tab arrays: index i of rl, tv and view_int belongs to the same tab, in the order
	 * all, await pay, await ship, shipped, finished; onClick picks entries by these positions.
	 */
	private int[] rl = null;
	private int[] tv = null;
	private int[] view_int = null;
	private OrderModel orderModel = null;
	private XListView xlistView = null;
	private RelativeLayout relativeLayout = null;
	private TextView text = null;
	private View view = null;
	private static final String AWAIT_PAY = "await_pay";
	private static final String AWAIT_SHIP = "await_ship";
	private static final String SHIPPED = "shipped";
	private static final String FINISHED = "finished";
	private static final String ALL = "";
	private View null_paView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_fragment);
		initdata();
		initview();
		getOrderList(ALL);
	}
	
	private void initdata(){
		rl = new int[]{R.id.mine_order_all_rl , R.id.mine_order_all_waitpay_rl , R.id.mine_order_all_waitship_rl , R.id.mine_order_all_waitshipped_rl , R.id.mine_order_all_finished_rl};
		tv = new int[]{R.id.mine_order_all_tv , R.id.mine_order_all_waitpay_tv , R.id.mine_order_all_waitship_tv , R.id.mine_order_all_waitshipped_tv , R.id.mine_order_all_finished_tv};
		view_int = new int[]{R.id.mine_order_all_view , R.id.mine_order_all_waitpay_view , R.id.mine_order_all_waitship_view , R.id.mine_order_all_waitshipped_view , R.id.mine_order_all_finished_view};
	}
	
	private void initview(){
		MyUtils.back(this);
		null_paView = findViewById(R.id.null_pager);
		xlistView = (XListView)findViewById(R.id.trade_list);
		xlistView.setPullLoadEnable(true);
		// Only pull-up paging is on; pull-to-refresh is off, which is why onRefresh does nothing.
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		// The id 1 given here is passed back to onRefresh and onLoadMore, and neither uses it.
		xlistView.setXListViewListener(this,1);
		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		// Every tab container sends its clicks to onClick, which tells them apart by view id.
		for(int i = 0; i < rl.length; i++){
			 relativeLayout = (RelativeLayout)findViewById(rl[i]);
			relativeLayout.setOnClickListener(this);
		}
	}
	
	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		// Asks for the next page of the current tab's status; the reply reaches OnMessageResponse.
		orderModel.getOrderMore(flag);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// The load-more footer is stopped before the status is checked, so it ends on failure
		// replies too.
		xlistView.stopLoadMore();
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if(mySta.succeed == 1){
//			获取订单列表
			if(url.endsWith("/order/list")){
				xlistView.setRefreshTime();
				// A more value of 0 turns pull-up off, so onLoadMore is not triggered past the
				// last page; any other value turns it back on.
				if(orderModel.paginated.more == 0){
					xlistView.setPullLoadEnable(false);
				}else{
					xlistView.setPullLoadEnable(true);
				}
				setOrder();
			}
//			确认收货
			else if(url.endsWith("/order/affirmReceived")){
				// After a receipt is confirmed, the list is fetched again under flag, so the order
				// shows its new state or leaves a filtered tab.
				tradeAdapter.notifyDataSetInvalidated();
				tradeAdapter.notifyDataSetChanged();
				getOrderList(flag);
				MyUtils.showShort("已确认收货");
			}

		}else{
			// On failure only the server's error_desc is shown; the list and paging state stay as
			// they were.
			MyUtils.showShort(mySta.error_desc);
		}
	}
	
//	判断列表是否有值
	public void setOrder(){
		Resources resource = getBaseContext().getResources();
		String pleaseChoose = resource.getString(R.string.no_data);
		// An empty result hides the list and shows the null_pager view instead.
		if(orderModel.order_list.size()==0){
			null_paView.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		}else{
			null_paView.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
			// The adapter is built on the first non-empty result and gets messageHandler as
			// parentHandler, so its row buttons can reach this screen; later results only swap in
			// the list and notify.
			if(tradeAdapter == null){
				tradeAdapter = new E4_NewHistoryAdapter(this , orderModel.order_list);
				xlistView.setAdapter(tradeAdapter);
				tradeAdapter.parentHandler = messageHandler;
			}else{
				tradeAdapter.list = orderModel.order_list;
				tradeAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mine_order_all_rl:
			// changeBackground also empties order_list, so the old tab's orders are gone before
			// this tab's request is sent.
			changeBackground(tv[0] , view_int[0]);
			getOrderList(ALL);
			break;
		case R.id.mine_order_all_waitpay_rl:
			changeBackground(tv[1] , view_int[1]);
			getOrderList(AWAIT_PAY);
			break;
		case R.id.mine_order_all_waitship_rl:
			changeBackground(tv[2] , view_int[2]);
			getOrderList(AWAIT_SHIP);
			break;
		case R.id.mine_order_all_waitshipped_rl:
			changeBackground(tv[3] , view_int[3]);
			getOrderList(SHIPPED);
			break;
		case R.id.mine_order_all_finished_rl:
			changeBackground(tv[4] , view_int[4]);
			getOrderList(FINISHED);
			break;
		}
	}
	
//	请求网络
	private void getOrderList(String orderStatus){
		// flag is set before the request so a later load-more or reload asks for this same status.
		flag = orderStatus;
		if(tradeAdapter != null){
			// Invalidation only runs once an adapter exists, which is after the first non-empty
			// result; the static goodsAdapter of E4_NewHistoryAdapter is invalidated along with
			// the order adapter.
			E4_NewHistoryAdapter.goodsAdapter.notifyDataSetInvalidated();
			tradeAdapter.notifyDataSetInvalidated();
		}
		orderModel.getOrder(orderStatus);
	}
	
//	点击改变背景颜色
	private void changeBackground(int textViewId , int viewId){
		// Every tab's text and underline are first reset to black, then only the chosen tab is
		// turned red (255, 0, 0).
		for(int i = 0; i < tv.length; i++){
			 text = (TextView)findViewById(tv[i]);
			 view = findViewById(view_int[i]);
			 text.setTextColor(getResources().getColor(R.color.black));
			 view.setBackgroundColor(getResources().getColor(R.color.black));
		}
		// The adapter holds this same order_list, handed to it in setOrder, so clearing it also
		// empties what the list shows.
		if(orderModel!=null && orderModel.order_list.size()>0){
			orderModel.order_list.clear();
		}
		 text = (TextView)findViewById(textViewId);
		 view = findViewById(viewId);
		 text.setTextColor(Color.rgb(255, 0, 0));
		 view.setBackgroundColor(Color.rgb(255, 0, 0));
		 // text and view are reused as scratch fields and released after each call.
		 text = null;
		 view=null;
	}
	
	/**
	 * msg.what 1 opens ToDaKaPayActivity with the order's sn and total_fee, 2 asks before
	 * cancelling, 3 confirms receipt straight away, with no dialog.
	 */
	public Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				GOODORDER order = (GOODORDER) msg.obj;
				order_info = order.order_info;
				Intent intent = new Intent(E2_My_TopOrderActivity.this , ToDaKaPayActivity.class);
				intent.putExtra("order_sn", order.order_sn);
				intent.putExtra("order_amount", order.total_fee);
				startActivity(intent);
			}else if(msg.what == 2){
				Resources resource = getBaseContext().getResources();
				String exit = resource.getString(R.string.balance_cancel_or_not);
				String exiten = resource.getString(R.string.prompt);
				final MyDialog cancelOrders=new MyDialog(E2_My_TopOrderActivity.this, exiten, exit);
				// read now: the message is recycled once handleMessage returns, before the tap
				final GOODORDER order = (GOODORDER) msg.obj;
				cancelOrders.show();
				cancelOrders.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrders.dismiss();
						order_info = order.order_info;
						// The cancel request goes out only after the user taps the positive
						// button; the negative button just closes the dialog.
						orderModel.orderCancle(order_info.order_id);
					}
				});
				cancelOrders.negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrders.dismiss();
					}
				});
			}else if(msg.what == 3){
				GOODORDER order = (GOODORDER) msg.obj;
				order_info = order.order_info;
				// A reply whose URL ends in /order/affirmReceived makes OnMessageResponse reload
				// the list under flag.
				orderModel.affirmReceived(order_info.order_id);
			}
		}
	};
}
