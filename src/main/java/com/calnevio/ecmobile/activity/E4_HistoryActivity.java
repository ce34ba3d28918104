/*
 * Loads the first page through OrderModel in onCreate and further pages when the list is pulled
 * up. Each reply arrives in OnMessageResponse, which resets the load-more footer and shows either
 * the list or the empty page. Row buttons in E4_NewHistoryAdapter post messages to messageHandler,
 * which opens payment or asks the server to confirm receipt; a confirmed receipt reloads the list.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.E4_NewHistoryAdapter;
import com.calnevio.ecmobile.model.OrderModel;
import com.calnevio.ecmobile.protocol.GOODORDER;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The orders of one status, named by the String extra "flag" (await_pay, await_ship, shipped or
 * finished). It lists them as E2_My_TopOrderActivity does, without the tabs.
 */
public class E4_HistoryActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {
	private String flag;
	private OrderModel orderModel;
	private E4_NewHistoryAdapter tradeAdapter;
	private XListView xlistView;
	private View null_pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e4_history);
		flag = getIntent().getStringExtra("flag");
		if (flag == null) {
			// A missing extra becomes "", so the equals calls below cannot throw and the title
			// stays as it is in the layout.
			flag = "";
		}
		MyUtils.back(this);
		TextView title = (TextView) findViewById(R.id.title);
		if (flag.equals("await_pay")) {
			title.setText("待付款");
		} else if (flag.equals("await_ship")) {
			title.setText("待发货");
		} else if (flag.equals("shipped")) {
			title.setText("待收货");
		} else if (flag.equals("finished")) {
			title.setText("已完成");
		}
		null_pager = findViewById(R.id.null_pager);
		xlistView = (XListView) findViewById(R.id.trade_list);
		xlistView.setPullLoadEnable(true);
		// Only load-more is used; onRefresh is empty.
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		// 1 is the id handed back to onRefresh and onLoadMore.
		xlistView.setXListViewListener(this, 1);

		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
		// flag is sent as given, "" included.
		orderModel.getOrder(flag);
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		orderModel.getOrderMore(flag);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Stopped before the status is read, so a failed reply also ends the footer's loading
		// state.
		xlistView.stopLoadMore();
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/order/list")) {
				xlistView.setRefreshTime();
				// more of 0 marks the last page, so the load-more footer is turned off.
				xlistView.setPullLoadEnable(orderModel.paginated.more != 0);
				setOrder();
			} else if (url.endsWith("/order/affirmReceived")) {
				// Reloads the first page, so the list shows the order's new state.
				orderModel.getOrder(flag);
				MyUtils.showShort("已确认收货");
			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}

	private void setOrder() {
		// An empty result shows null_pager in place of the list.
		if (orderModel.order_list.size() == 0) {
			null_pager.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		} else {
			null_pager.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
			if (tradeAdapter == null) {
				tradeAdapter = new E4_NewHistoryAdapter(this, orderModel.order_list);
				// The adapter posts its row actions to this screen's handler.
				tradeAdapter.parentHandler = messageHandler;
				xlistView.setAdapter(tradeAdapter);
			} else {
				// The adapter is reused across pages; its list is set again before it is notified.
				tradeAdapter.list = orderModel.order_list;
				tradeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Row buttons of E4_NewHistoryAdapter: what 1 pays the order, what 3 confirms receipt.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both actions expect the row's GOODORDER in obj.
			GOODORDER order = (GOODORDER) msg.obj;
			if (msg.what == 1) {
				Intent intent = new Intent(E4_HistoryActivity.this, ToDaKaPayActivity.class);
				intent.putExtra("order_sn", order.order_sn);
				// total_fee is passed on under the name order_amount.
				intent.putExtra("order_amount", order.total_fee);
				startActivity(intent);
			} else if (msg.what == 3) {
				// Receipt is confirmed by the order_id inside order_info, not by order_sn.
				orderModel.affirmReceived(order.order_info.order_id);
			}
		}
	};
}
