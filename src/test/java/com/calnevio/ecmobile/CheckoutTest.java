/*
 * Robolectric tests of placing an order. The cart screen opens checkout, which shows the
 * consignee, goods lines, shipping fee and total. The address list hands a chosen address back as
 * an activity result. Confirming creates an order in Store and starts the card payment screen with
 * the order's number and amount. The checkout helper waits until the goods list has an adapter or
 * any toast has appeared, because refusals arrive as toasts with no list. The group-buy and
 * refusal cases reuse that helper with different intent extras and Store edits.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.C0_ShoppingCartActivity;
import com.calnevio.ecmobile.activity.C1_CheckOutActivity;
import com.calnevio.ecmobile.activity.F0_AddressListActivity;
import com.calnevio.ecmobile.activity.ToDaKaPayActivity;
import com.calnevio.ecmobile.model.ShoppingCartModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class CheckoutTest extends ServerTestBase {
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static C1_CheckOutActivity checkout(Intent intent) {
		C1_CheckOutActivity c1 = Robolectric.buildActivity(C1_CheckOutActivity.class, intent).setup().get();
		// Either outcome ends the wait, so callers must check the toast themselves when they
		// expect a refusal.
		waitFor(() -> ((ListView) c1.findViewById(R.id.goods_lv)).getAdapter() != null || ShadowToast.getLatestToast() != null);
		return c1;
	}

	private static String line(C1_CheckOutActivity c1, int i) {
		ListView goods = (ListView) c1.findViewById(R.id.goods_lv);
		TextView title = (TextView) goods.getAdapter().getView(i, null, goods).findViewById(R.id.item_title_tv);
		TextView price = (TextView) goods.getAdapter().getView(i, null, goods).findViewById(R.id.item_price_tv);
		// Title and price text joined by a space, e.g. "盐水鸭真空装 56.0x2".
		return title.getText() + " " + price.getText();
	}

	@Test
	public void checkoutShowsTheOrderTakesTheChosenAddressAndPlacesIt() throws Exception {
		signIn("13800000001");
		C0_ShoppingCartActivity cart = Robolectric.buildActivity(C0_ShoppingCartActivity.class).setup().get();
		waitFor(() -> cart.findViewById(R.id.cart_checkout_tv).isShown());
		cart.findViewById(R.id.cart_checkout_tv).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(C1_CheckOutActivity.class.getName(), next.getComponent().getClassName());
		C1_CheckOutActivity c1 = checkout(next);
		assertEquals("李明", text(c1, R.id.balance_name));
		assertEquals("13800000001", text(c1, R.id.balance_phoneNum));
		assertEquals("  江苏省 南京 秦淮区 中山路100号", text(c1, R.id.balance_address));
		assertEquals("盐水鸭真空装 56.0x2", line(c1, 0));
		assertEquals("洗发水 750ml 45.5x1", line(c1, 1));
		// The fee arrives after the goods, and the shown total of 157.50 leaves it out.
		waitFor(() -> text(c1, R.id.fee_tv).equals("运费：¥10.00 元"));
		assertEquals("合计：157.50元", text(c1, R.id.hj_tv));

		c1.findViewById(R.id.balance_user).performClick();
		Intent pick = shadowOf(c1).getNextStartedActivity();
		// A flag of 1 opens the address list for picking an address rather than managing
		// addresses.
		assertEquals(1, pick.getIntExtra("flag", 0));
		F0_AddressListActivity list = Robolectric.buildActivity(F0_AddressListActivity.class, pick).setup().get();
		ListView addresses = (ListView) list.findViewById(R.id.address_manage_list);
		waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2);
		// Position 1 selects the second address.
		addresses.performItemClick(null, 1, 1);
		waitFor(list::isFinishing);
		// The list and checkout screens were built separately, so the list's result is handed to
		// checkout by hand.
		shadowOf(c1).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor(() -> text(c1, R.id.balance_address).equals("  江苏省 苏州 姑苏区 人民路8号"));

		c1.findViewById(R.id.confirm_tv).performClick();
		waitFor(c1::isFinishing);
		Intent pay = shadowOf(c1).getNextStartedActivity();
		assertEquals(ToDaKaPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = Store.find(Store.table("orders"), "order_sn", pay.getStringExtra("order_sn"));
		// The order amount 167.50 is the 157.50 goods total plus the 10.00 fee.
		assertEquals("167.50", pay.getStringExtra("order_amount"));
		assertEquals("await_pay", order.getString("status"));
		assertEquals(167.5, order.getDouble("order_amount"), 0.001);
		assertEquals("苏州", order.getJSONObject("consignee").getString("city_name"));
		assertEquals(2, order.getJSONArray("goods").length());
		assertEquals(0, Store.cart.length());
		// Placing the order empties both Store.cart and the ShoppingCartModel singleton's count.
		assertEquals(0, ShoppingCartModel.getInstance().goods_num);
		ToDaKaPayActivity paying = Robolectric.buildActivity(ToDaKaPayActivity.class, pay).setup().get();
		assertEquals("167.50元", text(paying, R.id.card_pay_count));
	}

	@Test
	public void groupBuyCheckoutOrdersThePendingRowsAndLeavesTheCart() throws Exception {
		signIn("13800000001");
		// Adds a pending group-buy row for uid 1: 2 units at 29.9 each.
		Store.table("group_pending").put(new JSONObject("{rec_id:1,uid:1,group_id:1,goods_id:1,goods_name:'桂花糕礼盒',"
				+ "price:29.9,goods_number:2,img:'goods1'}"));
		// The "groupbuy" extra is shown verbatim as the total, even though it is the price of a
		// single unit.
		C1_CheckOutActivity c1 = checkout(new Intent().putExtra("groupbuy", "¥29.90元"));
		assertEquals("桂花糕礼盒 29.9x2", line(c1, 0));
		assertEquals("合计：¥29.90元", text(c1, R.id.hj_tv));
		waitFor(() -> text(c1, R.id.fee_tv).equals("运费：¥10.00 元"));
		c1.findViewById(R.id.confirm_tv).performClick();
		waitFor(c1::isFinishing);
		JSONObject order = Store.find(Store.table("orders"), "order_sn", shadowOf(c1).getNextStartedActivity().getStringExtra("order_sn"));
		// The stored amount is 29.9 × 2 + 10 fee = 69.8, and only the pending rows are ordered;
		// the 2 cart rows stay.
		assertEquals(69.8, order.getDouble("order_amount"), 0.001);
		assertEquals(0, Store.table("group_pending").length());
		assertEquals(2, Store.cart.length());
	}

	@Test
	public void refusalsNoShippingNoPaymentNoAddressEmptyCart() throws Exception {
		signIn("13800000001");
		// The order count is taken first, so the end can prove that none of the refusals created
		// an order.
		int orders = Store.table("orders").length();
		// With no shipping methods and no payment methods, checkout shows both warnings;
		// showedToast searches the toast history.
		Store.db.put("shippings", new JSONArray()).put("payments", new JSONArray());
		C1_CheckOutActivity c1 = checkout(new Intent());
		assertTrue(ShadowToast.showedToast("暂时没有配送服务"));
		assertTrue(ShadowToast.showedToast("支付暂时暂停"));
		c1.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> "请选择配送方式".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming without a shipping method is refused, and the screen stays open.
		assertFalse(c1.isFinishing());

		// Reset restores the default data before the next case, so the earlier Store edits do not
		// carry over.
		Store.reset();
		ShadowToast.reset();
		signIn("13800000001");
		// Clearing the only default flag leaves checkout with no address, so the name is blank and
		// confirm is refused.
		Store.table("addresses").getJSONObject(0).put("default_address", 0);
		C1_CheckOutActivity noAddress = checkout(new Intent());
		assertEquals("", text(noAddress, R.id.balance_name));
		noAddress.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> "请先选择收货地址".equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		signIn("13800000002");
		checkout(new Intent());
		// The second user's cart is empty, so checkout refuses with a toast, which also ends the
		// helper's wait.
		assertEquals("购物车中没有商品", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, Store.table("orders").length());
	}
}
