/*
 * Tests the order screens against the stub orders table. The tabbed order list is checked for its
 * rows, paging footer, pay and confirm-receipt buttons, cancel dialog, reused rows and empty
 * state. The order hub is checked to open a history list for each status. rows counts entries
 * without header and footer and gives -1 when the list is hidden or has no adapter. row reads
 * laid-out children, allowing for the header and the first visible position. tab taps a status tab
 * and waits for both a count and a laid-out first row.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.BeeFramework.view.MyDialog;
import com.calnevio.R;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.activity.E2_MyOrderActivity;
import com.calnevio.ecmobile.activity.E2_My_TopOrderActivity;
import com.calnevio.ecmobile.activity.E4_HistoryActivity;
import com.calnevio.ecmobile.activity.ToDaKaPayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class OrderTest extends ServerTestBase {
	private static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.trade_list);
		// Returns -1 for a hidden list as well, which is the empty state, where the list is hidden
		// and null_pager shows instead.
		return list.getAdapter() == null || !list.isShown() ? -1
				: list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown row i (from 0) of the order list. */
	private static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.trade_list);
		// getChildAt counts only laid-out children, so position i + 1 (the header is at 0) is
		// shifted by the first visible position. It gives null until the row is laid out, which
		// tab waits past.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void tab(Activity a, int id, int count) {
		a.findViewById(id).performClick();
		waitFor(() -> rows(a) == count && row(a, 0) != null);
	}

	@Test
	public void myOrdersListByTabPayConfirmReceiptNextPageAndGoodsDetail() throws Exception {
		signIn("13800000001");
		E2_My_TopOrderActivity a = Robolectric.buildActivity(E2_My_TopOrderActivity.class).setup().get();
		// The first page holds 10 orders.
		waitFor(() -> rows(a) == 10 && row(a, 0) != null);
		assertEquals("订单编号:20240610000011", text(row(a, 0), R.id.item_ordersn_tv));
		assertEquals("等待付款", text(row(a, 0), R.id.item_ordersn_status_tv));
		assertEquals("总计  ¥86.00元", text(row(a, 0), R.id.item_totalfee_tv));
		assertEquals("李明", text(row(a, 0), R.id.name));
		ListView goods = (ListView) row(a, 0).findViewById(R.id.mint_order_list);
		assertEquals("桂花糕礼盒", text(goods.getChildAt(0), R.id.item_title_tv));
		assertEquals("x2", text(goods.getChildAt(0), R.id.sellcount_tv));
		// Tapping a goods line inside an order opens the product detail for that good's id.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(B2_ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("good_id"));
		// pull up: the footer loads the second page
		ListView list = (ListView) a.findViewById(R.id.trade_list);
		// The last position is the footer; tapping its first child loads the next page, as a
		// pull-up would.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		waitFor(() -> rows(a) == 11);
		// After the last page the footer's child is hidden, so no more pages are offered.
		assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());


		tab(a, R.id.mine_order_all_waitshipped_rl, 1);
		assertEquals("等待收货", text(row(a, 0), R.id.item_ordersn_status_tv));
		assertEquals("确认收货", text(row(a, 0), R.id.item_btn_tv));
		// Confirming the only shipped order empties the tab, so null_pager shows and the store
		// marks order 9 finished.
		row(a, 0).findViewById(R.id.item_btn_tv).performClick();
		waitFor(() -> a.findViewById(R.id.null_pager).isShown());
		assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
		assertEquals("finished", Store.find(Store.table("orders"), "order_id", 9).getString("status"));
		tab(a, R.id.mine_order_all_waitpay_rl, 1);
		// The selected tab's label turns red.
		assertEquals(Color.rgb(255, 0, 0), ((TextView) a.findViewById(R.id.mine_order_all_waitpay_tv)).getCurrentTextColor());
		assertTrue(row(a, 0).findViewById(R.id.item_btn_tv).isEnabled());
		row(a, 0).findViewById(R.id.item_btn_tv).performClick();
		// The pay button passes the row's order number and amount text to the pay screen.
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(ToDaKaPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("20240610000011", pay.getStringExtra("order_sn"));
		assertEquals("¥86.00元", pay.getStringExtra("order_amount"));
		// a cancel confirmed after its message was handled
		a.messageHandler.obtainMessage(2, ((ListView) a.findViewById(R.id.trade_list)).getItemAtPosition(1)).sendToTarget();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		JSONObject order = Store.find(Store.table("orders"), "order_id", 11);
		waitFor(() -> "canceled".equals(order.optString("status")));
		// The finished tab now holds 9 orders, order 9 confirmed above among them.
		tab(a, R.id.mine_order_all_finished_rl, 9);
	}

	@Test
	public void otherStatusesHaveNoButtonStaleReceiptIsRefusedEmptyListShowsSo() throws Exception {
		signIn("13800000001");
		// Order 10 is given no goods, so the reuse check below expects the inner goods list to
		// have no adapter rather than the one from the previous order.
		Store.find(Store.table("orders"), "order_id", 10).put("goods", new JSONArray());
		E2_My_TopOrderActivity a = Robolectric.buildActivity(E2_My_TopOrderActivity.class).setup().get();
		waitFor(() -> rows(a) == 10 && row(a, 0) != null);
		// Kept from the first tab and passed as convertView below.
		View used = row(a, 0);
		tab(a, R.id.mine_order_all_waitship_rl, 1);
		assertEquals("等待发货", text(row(a, 0), R.id.item_ordersn_status_tv));
		// a row reused for it shows none of the goods of the order it held before
		ListView list = (ListView) a.findViewById(R.id.trade_list);
		assertEquals(null, ((ListView) list.getAdapter().getView(1, used, list).findViewById(R.id.mint_order_list)).getAdapter());
		// A waiting-to-ship order has no button, or its button is hidden.
		assertTrue(row(a, 0).findViewById(R.id.item_btn_tv) == null || !row(a, 0).findViewById(R.id.item_btn_tv).isShown());
		tab(a, R.id.mine_order_all_waitshipped_rl, 1);
		// The status changes on the server behind the screen, so the row still offers the button
		// but the server refuses it.
		Store.find(Store.table("orders"), "order_id", 9).put("status", "finished");
		row(a, 0).findViewById(R.id.item_btn_tv).performClick();
		waitFor(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast()));

		signIn("13800000002");
		E2_My_TopOrderActivity empty = Robolectric.buildActivity(E2_My_TopOrderActivity.class).setup().get();
		// The second user has no orders, so the empty page shows.
		waitFor(() -> empty.findViewById(R.id.null_pager).isShown());
	}

	@Test
	public void orderHubRowsOpenTheOrdersOfTheirStatus() throws Exception {
		signIn("13800000001");
		E2_MyOrderActivity hub = Robolectric.buildActivity(E2_MyOrderActivity.class).setup().get();
		int[] ids = { R.id.mine_dfk_rl, R.id.mine_dfh_rl, R.id.mine_dsh_rl, R.id.mine_ywc_rl };
		// The three arrays run in parallel: the hub row, the flag extra it must send, and the
		// history screen's title.
		String[] flags = { "await_pay", "await_ship", "shipped", "finished" };
		String[] titles = { "待付款", "待发货", "待收货", "已完成" };
		for (int i = 0; i < ids.length; i++) {
			hub.findViewById(ids[i]).performClick();
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(flags[i], next.getStringExtra("flag"));
			E4_HistoryActivity h = Robolectric.buildActivity(E4_HistoryActivity.class, next).setup().get();
			// The expected count comes from the store itself, so it follows the fixture data.
			int n = Store.where(Store.table("orders"), "status", flags[i]).size();
			waitFor(() -> rows(h) == n);
			assertEquals(titles[i], ((TextView) h.findViewById(R.id.title)).getText().toString());
		}
	}
}
