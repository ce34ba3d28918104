/*
 * Tests the promotion list, the group-buy list and their detail screens. It covers paging and
 * refresh, countdown texts and timers (including row views reused for another row), buying into
 * the cart at the promotion price with each goods' own specification, joining a group buy through
 * a pending order and checkout, and the cases that refuse to join. Unlike GoodsTest's helpers, the
 * list helpers here unwrap the HeaderViewListAdapter, so their positions index data rows directly;
 * only clicks through the ListView still count the header. fresh resets the static page size and
 * cart count around each test.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.C0_ShoppingCartActivity;
import com.calnevio.ecmobile.activity.C1_CheckOutActivity;
import com.calnevio.ecmobile.activity.F1_MyNewAddressActivity;
import com.calnevio.ecmobile.activity.FindClassifyActivity;
import com.calnevio.ecmobile.activity.GroupBuyDetailActivity;
import com.calnevio.ecmobile.activity.GroupBuyListActivity;
import com.calnevio.ecmobile.activity.MyGroupBuyActivity;
import com.calnevio.ecmobile.activity.MyGroupBuyDetailActivity;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.model.GroupDetailModel;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.protocol.GROUP;
import com.calnevio.ecmobile.protocol.MYGroup;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class GroupBuyTest extends ServerTestBase {
	@Before
	@After
	public void fresh() {
		GoodsListModel.PAGE_COUNT = 10;
		ShoppingCartModel.getInstance().goods_num = 0;
	}

	private static BaseAdapter rows(ListView list) {
		// These lists wrap their data adapter in a HeaderViewListAdapter; unwrapping it drops the
		// header and footer, so index 0 is the first data row.
		return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
			Object o = rows(list).getItem(i);
			// Rows that are not GROUP are cast to MYGroup, so a row of any other type throws
			// ClassCastException.
			names.add(o instanceof GROUP ? ((GROUP) o).name : ((MYGroup) o).group_name);
		}
		return names;
	}

	private static TextView row(ListView list, int i, int view) {
		return (TextView) rows(list).getView(i, null, list).findViewById(view);
	}

	/** The countdown of a running row's view after it is reused for another row and two seconds pass. */
	private static String reused(ListView list, int running, int other) {
		// Builds the running row's view, then passes it as the convert view for another row and
		// lets two seconds pass on the main looper. The tests expect the other row's text, so the
		// first row's timer must stop writing into a view that has been handed to another row.
		View view = rows(list).getView(running, null, list);
		rows(list).getView(other, view, list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return ((TextView) view.findViewById(R.id.item_countdown)).getText().toString();
	}

	private static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> kind, String id) {
		// Both detail screens read the goods_id extra.
		return Robolectric.buildActivity(kind, new Intent().putExtra("goods_id", id)).setup().get();
	}

	@Test
	public void promotionsListTheirGoodsPageAndOpenADetail() throws Exception {
		// With three per page, the footer tap loads the remaining two, after which the footer is
		// hidden.
		GoodsListModel.PAGE_COUNT = 3;
		GroupBuyListActivity screen = Robolectric.buildActivity(GroupBuyListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
		waitFor(() -> names(list).size() == 3);
		GoodsTest.edge(list, true).performClick();
		waitFor(() -> names(list).size() == 5);
		assertEquals(Arrays.asList("快充数据线 1m", "洗发水 750ml", "桂花糕礼盒", "盐水鸭真空装", "矿泉水 550ml×24"), names(list));
		assertEquals("¥12.90元", row(list, 0, R.id.item_price_tv).getText().toString());
		assertEquals(View.GONE, GoodsTest.edge(list, true).getVisibility());
		// The click position counts the header, so position 3 is data row 2, the goods with id 1.
		list.performItemClick(null, 3, 0);
		assertEquals("1", GoodsTest.next(screen, GroupBuyDetailActivity.class).getStringExtra("goods_id"));
	}

	@Test
	public void countdownsTellNotStartedAndEndedAndRunOutToEnded() throws Exception {
		// Goods 1's promotion is set to end three seconds from now, in the same date format as the
		// stored dates, so its row (data row 2) counts down and then ends while the test runs.
		Store.find(Store.goods, "goods_id", 1).put("promote_end_date",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + 3000)));
		GroupBuyListActivity screen = Robolectric.buildActivity(GroupBuyListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
		waitFor(() -> names(list).size() == 5);
		assertEquals("活动未开始", row(list, 1, R.id.item_countdown).getText().toString());
		assertEquals("活动已结束", row(list, 3, R.id.item_countdown).getText().toString());
		TextView running = row(list, 2, R.id.item_countdown);
		// After one second less than a minute is left, so the days, hours and minutes all show
		// zero. Four more seconds pass the end, and the same view switches to the ended text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(running.getText().toString().startsWith("剩余0天0小时0分"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("活动已结束", running.getText().toString());
		assertEquals("活动已结束", reused(list, 0, 3));

		MyGroupBuyActivity groups = Robolectric.buildActivity(MyGroupBuyActivity.class).setup().get();
		ListView rows = (ListView) groups.findViewById(R.id.pull_refresh_list);
		waitFor(() -> names(rows).size() == 6);
		assertEquals("活动未开始", row(rows, 5, R.id.item_countdown).getText().toString());
		// Row 0's view reused for row 5 must show row 5's not-started text.
		assertEquals("活动未开始", reused(rows, 0, 5));
		GoodsTest.edge(rows, true).performClick();
		waitFor(() -> names(rows).size() == 7);
		// The second page adds a seventh row, which has already ended.
		assertEquals("活动已结束", row(rows, 6, R.id.item_countdown).getText().toString());
	}

	@Test
	public void aPromotionShowsItsDetailAndCountdownAndBuyingPutsItInTheCartAtItsPrice() throws Exception {
		signIn("13800000001");
		GroupBuyDetailActivity screen = open(GroupBuyDetailActivity.class, "7");
		waitFor(() -> text(screen, R.id.title_tv).equals("快充数据线 1m"));
		assertEquals("¥12.90元", text(screen, R.id.price_tv));
		assertEquals("已经售出890件", text(screen, R.id.ysc_tv));
		assertEquals("开始时间:2024-01-01 00:00:00", text(screen, R.id.starttime_tv));
		assertEquals("结束时间:2099-12-31 23:59:59", text(screen, R.id.endtime_tv));
		waitFor(() -> text(screen, R.id.status_tv).startsWith("剩余"));
		waitFor(() -> shadowOf((android.webkit.WebView) screen.findViewById(R.id.detail_wv)).getLastLoadDataWithBaseURL() != null);

		screen.findViewById(R.id.nowbuy).performClick();
		waitFor(() -> ShoppingCartModel.getInstance().goods_num == 1);
		assertEquals(1, Store.find(Store.cart, "goods_id", 7).getInt("goods_number"));

		C0_ShoppingCartActivity cart = Robolectric.buildActivity(C0_ShoppingCartActivity.class).setup().get();
		waitFor(() -> cart.findViewById(R.id.cart_checkout_tv).isShown());
		cart.findViewById(R.id.cart_checkout_tv).performClick();
		C1_CheckOutActivity c1 = Robolectric.buildActivity(C1_CheckOutActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		ListView goods = (ListView) c1.findViewById(R.id.goods_lv);
		waitFor(() -> goods.getAdapter() != null);
		// Row 2 of the checkout shows the promotion price times one. The total also includes the
		// account's other cart rows.
		assertEquals("12.9x1", ((TextView) goods.getAdapter().getView(2, null, goods).findViewById(R.id.item_price_tv)).getText().toString());
		assertEquals("合计：170.40元", text(c1, R.id.hj_tv));
	}

	@Test
	public void aSecondPromotionGoesInTheCartWithItsOwnSpecification() throws Exception {
		signIn("13800000001");
		for (int id : new int[] { 7, 1 }) {
			// Each goods gets one specification whose option id is the goods id followed by 01
			// (701, then 101). The check below needs the second purchase to store its own label,
			// not the first goods' label.
			Store.find(Store.goods, "goods_id", id).put("specification", new JSONArray("[{attr_type:'1',name:'规格',value:[{id:"
					+ id + "01,label:'规格" + id + "'}]}]"));
			GroupBuyDetailActivity screen = open(GroupBuyDetailActivity.class, "" + id);
			waitFor(() -> text(screen, R.id.title_tv).length() > 0);
			screen.findViewById(R.id.nowbuy).performClick();
			// Waits for the cart row before buying the next goods, so the two adds do not overlap.
			waitFor(() -> Store.find(Store.cart, "goods_id", id) != null);
		}
		assertEquals("规格1", Store.find(Store.cart, "goods_id", 1).getJSONArray("goods_attr").getJSONObject(0).getString("value"));
	}

	/** Leaves a detail screen, by back or as it is destroyed, once its countdown runs: the countdown stops. */
	private static void leave(ActivityController<? extends Activity> shown, boolean back) throws Exception {
		Activity screen = shown.get();
		// The countdown must be running before leaving, so that a timer still left running would
		// change the text.
		waitFor(() -> text(screen, R.id.status_tv).startsWith("剩余"));
		// A key the screen does not handle returns false and is left to the system.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		if (back) {
			screen.onBackPressed();
		} else {
			shown.pause().stop().destroy();
		}
		String left = text(screen, R.id.status_tv);
		// Both real time and the main looper are moved past one second, so a countdown still
		// running would have had time to update the text.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, text(screen, R.id.status_tv));
	}

	@Test
	public void leftDetailsStopTheirCountdownAndLeaveOtherKeysToTheSystem() throws Exception {
		for (boolean back : new boolean[] { true, false }) {
			// Each detail screen is left once by back and once by being destroyed.
			leave(Robolectric.buildActivity(GroupBuyDetailActivity.class, new Intent().putExtra("goods_id", "7")).setup(), back);
			leave(Robolectric.buildActivity(MyGroupBuyDetailActivity.class, new Intent().putExtra("goods_id", "2")).setup(), back);
		}
		// The model is used directly: group 2's detail carries goods id 7.
		GroupDetailModel group = new GroupDetailModel(RuntimeEnvironment.getApplication());
		group.fetchGroupDetail(2);
		waitFor(() -> group.groupDetail.group_name != null);
		assertEquals("7", group.groupDetail.goods_id);
	}

	@Test
	public void groupBuysListPageRefreshAndOpenADetail() throws Exception {
		MyGroupBuyActivity screen = Robolectric.buildActivity(MyGroupBuyActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.pull_refresh_list);
		waitFor(() -> names(list).size() == 6);
		assertEquals("桂花糕礼盒 团购价", names(list).get(0));
		assertEquals("¥25.00元", row(list, 0, R.id.item_price_tv).getText().toString());
		GoodsTest.edge(list, true).performClick();
		waitFor(() -> names(list).size() == 7);
		assertEquals(View.GONE, GoodsTest.edge(list, true).getVisibility());
		Robolectric.buildActivity(FindClassifyActivity.class).setup();
		GoodsTest.edge(list, false).performClick();
		// The header refresh goes back to the first six rows and shows the footer again.
		waitFor(() -> names(list).size() == 6 && GoodsTest.edge(list, true).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) GoodsTest.edge(list, false)).getText().toString().startsWith("下拉或点击刷新"));
		// Position 2 is data row 1 after the header, whose goods id is "2".
		list.performItemClick(null, 2, 0);
		assertEquals("2", GoodsTest.next(screen, MyGroupBuyDetailActivity.class).getStringExtra("goods_id"));
	}

	@Test
	public void joiningARunningGroupBuyMakesThePendingOrderAndTheCheckoutOrdersIt() throws Exception {
		signIn("13800000001");
		MyGroupBuyDetailActivity screen = open(MyGroupBuyDetailActivity.class, "2");
		waitFor(() -> text(screen, R.id.title_tv).equals("快充数据线 两条装"));
		assertEquals("¥22.00元", text(screen, R.id.price_tv));
		assertEquals("已经订购:128件", text(screen, R.id.ysc_tv));
		assertEquals("立即购买", text(screen, R.id.nowbuy));
		screen.findViewById(R.id.nowbuy).performClick();
		// Joining writes one row to the stub server's group_pending table, for uid 1 at the group
		// price 22.0.
		JSONArray pending = Store.table("group_pending");
		waitFor(() -> pending.length() == 1);
		assertEquals(22.0, Store.find(pending, "uid", 1).getDouble("price"), 0);
		Intent checkout = null;
		// The checkout starts only after the pending order's reply, so the test polls until a
		// started activity appears.
		while (checkout == null) {
			waitFor(() -> true);
			checkout = shadowOf(screen).getNextStartedActivity();
		}
		assertEquals(C1_CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
		// The checkout intent carries the formatted group price under the groupbuy extra.
		assertEquals("¥22.00元", checkout.getStringExtra("groupbuy"));

		JSONArray orders = Store.table("orders");
		int before = orders.length();
		C1_CheckOutActivity c1 = Robolectric.buildActivity(C1_CheckOutActivity.class, checkout).setup().get();
		// Confirming is done only after the checkout shows the address holder's name, that is,
		// after its address has loaded.
		waitFor(() -> text(c1, R.id.balance_name).equals("李明"));
		c1.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> orders.length() == before + 1);
		// Placing the order adds one order and empties group_pending.
		assertEquals(0, pending.length());
	}

	@Test
	public void signedOutAddresslessAndEndedGroupBuysAreNotJoined() throws Exception {
		// Signed out, both kinds of detail screen start sign-in when buying.
		MyGroupBuyDetailActivity screen = open(MyGroupBuyDetailActivity.class, "2");
		waitFor(() -> text(screen, R.id.title_tv).length() > 0);
		screen.findViewById(R.id.nowbuy).performClick();
		GoodsTest.next(screen, A0_SigninActivity.class);
		GroupBuyDetailActivity promotion = open(GroupBuyDetailActivity.class, "7");
		waitFor(() -> text(promotion, R.id.title_tv).length() > 0);
		promotion.findViewById(R.id.nowbuy).performClick();
		GoodsTest.next(promotion, A0_SigninActivity.class);

		signIn("13800000002");
		MyGroupBuyDetailActivity addressless = open(MyGroupBuyDetailActivity.class, "2");
		waitFor(() -> text(addressless, R.id.title_tv).length() > 0);
		addressless.findViewById(R.id.nowbuy).performClick();
		// This account has no address, so after the reply the detail screen starts the new-address
		// screen; peek waits without taking the intent.
		waitFor(() -> shadowOf(addressless).peekNextStartedActivity() != null);
		GoodsTest.next(addressless, F1_MyNewAddressActivity.class);

		signIn("13800000001");
		MyGroupBuyDetailActivity early = open(MyGroupBuyDetailActivity.class, "6");
		waitFor(() -> text(early, R.id.title_tv).length() > 0);
		early.findViewById(R.id.nowbuy).performClick();
		// Group 6 has not started, so buying only shows the not-started toast.
		waitFor(() -> "活动未开始".equals(ShadowToast.getTextOfLatestToast()));
		MyGroupBuyDetailActivity ended = open(MyGroupBuyDetailActivity.class, "7");
		waitFor(() -> text(ended, R.id.nowbuy).equals("活动已结束"));
		ended.findViewById(R.id.nowbuy).performClick();
		waitFor(() -> true);
		// The ended group's button shows the ended text and starts nothing. No pending row and no
		// cart row for goods 7 appear.
		assertNull(shadowOf(ended).getNextStartedActivity());
		assertEquals(0, Store.table("group_pending").length());
		assertNull(Store.find(Store.cart, "goods_id", 7));
	}
}
