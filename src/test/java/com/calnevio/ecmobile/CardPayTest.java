/*
 * Exercises buying prepaid cards and paying an order with several cards, end to end through the
 * screens and the stub Store. A card purchase is checked through the stored application and the
 * record list. An order payment is checked through the share boxes the pay screen fills, the
 * balances and order status in the Store, and the refusal toasts. Card B starts with 80 and card A
 * with 500, so an order of 86 takes 80 from B and the remaining 6 from A.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.E7_GOUKA;
import com.calnevio.ecmobile.activity.GouKaNotesActivity;
import com.calnevio.ecmobile.activity.ToDaKaPayActivity;
import com.calnevio.ecmobile.activity.ToDaPayOkActivity;
import com.calnevio.ecmobile.protocol.GOUKA;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** A tall screen: the pay screen reads its amount boxes from the rows on screen. */
@Config(qualifiers = "h1000dp")
public class CardPayTest extends CardTestBase {
	/**
	 * Fills the purchase form with two denominations, chooses bank payment and submits; the
	 * strings go in as given, so empty ones exercise the form's checks.
	 */
	private E7_GOUKA apply(String name, String title, String tel, String n100, String n500) {
		E7_GOUKA screen = Robolectric.buildActivity(E7_GOUKA.class).setup().get();
		type(screen, R.id.card_name, name);
		type(screen, R.id.card_fptt, title);
		type(screen, R.id.card_tel, tel);
		type(screen, R.id.value100, n100);
		type(screen, R.id.value500, n500);
		click(screen, R.id.gouka_pay_bank);
		click(screen, R.id.submit_apply);
		return screen;
	}

	@Test
	public void buyingCardsRecordsTheApplication() throws Exception {
		signIn("13800000001");
		E7_GOUKA screen = apply("王芳", "南京某公司", "13900001111", "2", "1");
		click(screen, R.id.submit_apply); // a second tap before the reply: each reply is reported
		waitForReplies();
		// Both replies produce a toast, and the screen finishes after the success.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("购卡成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		JSONObject g = Store.find(Store.table("gouka"), "gouka_name", "王芳");
		assertEquals("1", g.getString("user_id"));
		assertEquals("网银", g.getString("pay_type"));
		assertEquals("未处理", g.getString("status"));
		assertEquals("13900001111", g.getString("tel"));
		// Quantities are kept per denomination, with untouched ones stored as 0: here 2 of 100 and
		// 1 of 500.
		assertEquals("{\"100\":2,\"200\":0,\"500\":1,\"1000\":0,\"5000\":0}", g.getJSONObject("number").toString());
	}

	@Test
	public void buyingCardsChecksRunInTheirOrder() throws Exception {
		signIn("13800000001");
		// Each call reaches the next check in line: empty name, no quantity (empty and 0), a
		// 10-digit phone, then an 11-digit one starting with 12.
		apply("", "南京某公司", "1390000111", "", "0");
		toast("填写不能为空");
		apply("王芳", "南京某公司", "1390000111", "", "0");
		toast("请填写有效购买数量");
		apply("王芳", "南京某公司", "1390000111", "", "1");
		toast("手机号码格式不对");
		apply("王芳", "南京某公司", "12900001111", "3", "");
		toast("手机号码格式不对");
		// The table still holds a single row, so none of the four applications was sent.
		assertEquals(1, Store.table("gouka").length());
	}

	@Test
	public void cardPurchaseRecordsAreListedOrTheProfileRowShowsTheQrPicture() throws Exception {
		signIn("13800000001");
		ActivityController<E7_GOUKA> form = Robolectric.buildActivity(E7_GOUKA.class).setup();
		E7_GOUKA buy = form.get();
		type(buy, R.id.card_name, "王芳");
		click(buy, R.id.gouka_pay_bank);
		click(buy, R.id.mine_buycard_notes_rl);
		form.pause().stop().restart().start().resume(); // back from the notes: the form is kept
		assertFalse(buy.isFinishing());
		assertEquals("王芳", text(buy.getWindow().getDecorView(), R.id.card_name));
		// Choosing bank payment sets the form's private gouka.fkfs to "2".
		assertEquals("2", ((GOUKA) field(buy, "gouka")).fkfs);
		Intent i = shadowOf(buy).getNextStartedActivity();
		GouKaNotesActivity notes = Robolectric.buildActivity(GouKaNotesActivity.class, i).setup().get();
		View shown = notes.getWindow().getDecorView();
		assertEquals("查询卡记录", text(shown, R.id.title));
		ListView list = notes.findViewById(R.id.xlist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("李明", text(row, R.id.note_name));
		assertEquals("2026-11-15 14:20:00", text(row, R.id.note_time));
		assertEquals("网银", text(row, R.id.note_money));
		// Row 1 lists each denomination with its count, trailing space included, and 已处理 shows in
		// red.
		assertEquals("100元[5张] 500元[2张] ", text(row, R.id.note_allmoney));
		assertEquals("已处理", text(row, R.id.note_type));
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.note_type)).getCurrentTextColor());

		// The "app_or" extra of "1" turns the notes screen into a QR picture page with no list.
		Intent qr = new Intent(RuntimeEnvironment.getApplication(), GouKaNotesActivity.class).putExtra("app_or", "1");
		GouKaNotesActivity app = Robolectric.buildActivity(GouKaNotesActivity.class, qr).setup().get();
		waitFor(() -> true);
		assertEquals("app二维码", text(app.getWindow().getDecorView(), R.id.title));
		assertEquals(View.VISIBLE, app.findViewById(R.id.img).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.xlist).getVisibility());
		assertNull(((ListView) app.findViewById(R.id.xlist)).getAdapter());
	}

	/**
	 * The order number the pay screen receives and the two card numbers it pays with.
	 */
	static final String ORDER = "20240610000011", A = "6201000000000001", B = "6201000000000002";

	private ToDaKaPayActivity pay(String amount) {
		// order_amount goes in as display text that the screen reads itself, so "¥86.00元" shows as
		// 86.00元 and "" closes the screen.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ToDaKaPayActivity.class).putExtra("order_sn", ORDER)
				.putExtra("order_amount", amount);
		return Robolectric.buildActivity(ToDaKaPayActivity.class, i).setup().get();
	}

	/** Lets the screen lay out its rows and run its delayed refill. */
	private static void settle() {
		// Five steps of 20 ms, 100 ms of looper time in all.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Picks the card, types its password and taps 使用; waits for the rows to be this many. */
	private void use(ToDaKaPayActivity screen, String sn, String pwd, int rows) {
		pick(screen.findViewById(R.id.card_sn_sp), sn);
		type(screen, R.id.card_pwd, pwd);
		click(screen, R.id.card_pay_use);
		ListView list = screen.findViewById(R.id.card_list);
		// Settling inside the wait lets layout catch up on each poll, since getChildCount counts
		// only the rows on screen.
		waitFor(() -> {
			settle();
			return list.getChildCount() == rows;
		});
		settle();
	}

	private static String box(ToDaKaPayActivity screen, int row) {
		// getChildAt counts visible rows, not adapter positions, so this relies on all rows
		// fitting on screen.
		return ((EditText) ((ListView) screen.findViewById(R.id.card_list)).getChildAt(row).findViewById(R.id.card_use))
				.getText().toString();
	}

	private static JSONObject order() {
		return Store.find(Store.db.optJSONArray("orders"), "order_sn", ORDER);
	}

	@Test
	public void payingAnOrderWithTwoCardsTakesEachShareAndMarksItPaid() throws Exception {
		signIn("13800000001");
		ToDaKaPayActivity screen = pay("¥86.00元");
		View shown = screen.getWindow().getDecorView();
		assertEquals("86.00元", text(shown, R.id.card_pay_count));
		use(screen, B, "222222", 1);
		// B alone fills its whole balance, 80, of the 86.
		assertEquals("80", box(screen, 0));
		use(screen, A, "111111", 2);
		// A gets only what is left, 86 − 80 = 6.0, and the use button then locks with 余额足够.
		assertEquals("6.0", box(screen, 1));
		assertEquals("余额足够", text(shown, R.id.card_pay_use));
		assertFalse(shown.findViewById(R.id.card_pay_use).isEnabled());
		assertTrue(text(shown, R.id.card_pay_tips).startsWith("共使用2 张通达卡"));

		click(screen, R.id.card_pay_btn);
		// The button shows progress until the result screen is started.
		assertEquals("支付中...", text(shown, R.id.card_pay_btn));
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("await_ship", order().getString("status"));
		// B is emptied from 80, and A goes from 500 to 494.
		assertEquals(0, balance(B), 0.001);
		assertEquals(494, balance(A), 0.001);
		assertEquals(3, Store.where(Store.table("card_logs"), "merch", "通达商城").size());

		ToDaPayOkActivity done = Robolectric.buildActivity(ToDaPayOkActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("¥ 86.0", text(done.getWindow().getDecorView(), R.id.ok_count));
		click(done, R.id.btn_ok);
		// Tapping OK goes on to the product list.
		assertEquals("B1_ProductListActivity", next(done));
	}

	@Test
	public void sharesWithCentsAddUpToTheOrder() throws Exception {
		signIn("13800000001");
		// The Store's order amount is raised to 86.1 to match the amount passed to the screen.
		order().put("order_amount", 86.1);
		ToDaKaPayActivity screen = pay("86.10");
		use(screen, B, "222222", 1);
		use(screen, A, "111111", 2);
		ListView list = screen.findViewById(R.id.card_list);
		((EditText) list.getChildAt(0).findViewById(R.id.card_use)).setText("0.2");
		((EditText) list.getChildAt(1).findViewById(R.id.card_use)).setText("85.9");
		click(screen, R.id.card_pay_btn);
		waitFor(() -> "await_ship".equals(order().optString("status")));
		assertEquals(79.8, balance(B), 0.001);
	}

	/** A short screen: the card list shows one row at a time. */
	@Test
	@Config(qualifiers = "h480dp")
	public void amountsTypedInAScrolledListStayWithTheirCards() throws Exception {
		signIn("13800000001");
		ToDaKaPayActivity screen = pay("86.00");
		use(screen, B, "222222", 1);
		pick(screen.findViewById(R.id.card_sn_sp), A);
		type(screen, R.id.card_pwd, "111111");
		click(screen, R.id.card_pay_use);
		ListView list = screen.findViewById(R.id.card_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// With one row visible, selecting position 1 makes card A's row child 0, so the 6 typed
		// there must go to A, not to B's slot.
		list.setSelection(1);
		settle();
		assertEquals(1, list.getFirstVisiblePosition());
		((EditText) list.getChildAt(0).findViewById(R.id.card_use)).setText("6");
		click(screen, R.id.card_pay_btn);
		waitFor(() -> "await_ship".equals(order().optString("status")));
		// A is charged exactly 6, from 500 to 494.
		assertEquals(494, balance(A), 0.001);
	}

	@Test
	public void cardPaymentRefusesEmptyAndZeroCardsTheSameCardWrongSumsAndShortBalances() throws Exception {
		signIn("13800000001");
		// An empty amount closes the pay screen at once.
		assertTrue(pay("").isFinishing());
		ToDaKaPayActivity screen = pay("86.00");
		View shown = screen.getWindow().getDecorView();
		click(screen, R.id.card_pay_btn);
		toast("请填写完整");
		click(screen, R.id.card_pay_use);
		toast("密码不能为空");
		// A zero balance is refused when the card is added.
		card(A).put("balance", 0);
		pick(screen.findViewById(R.id.card_sn_sp), A);
		type(screen, R.id.card_pwd, "111111");
		click(screen, R.id.card_pay_use);
		toast("余额为0不能添加");
		use(screen, B, "222222", 1);
		// Adding B a second time is refused, and the list stays at one row.
		use(screen, B, "222222", 1);
		toast("不能添加同一张卡");
		// B's 80 alone cannot cover 86, so the sum check fails.
		click(screen, R.id.card_pay_btn);
		toast("金额不对");

		card(A).put("balance", 500);
		use(screen, A, "111111", 2);
		EditText second = ((ListView) screen.findViewById(R.id.card_list)).getChildAt(1).findViewById(R.id.card_use);
		EditText first = ((ListView) screen.findViewById(R.id.card_list)).getChildAt(0).findViewById(R.id.card_use);
		// 81 + 5 = 86 matches the order, but 81 is more than B's 80.
		first.setText("81");
		second.setText("5");
		click(screen, R.id.card_pay_btn);
		toast("卡号" + B + "余额不足");

		first.setText("80");
		second.setText("6");
		// The password is checked again at payment, not only when the card was added.
		card(B).put("password", "999999");
		click(screen, R.id.card_pay_btn);
		toast("卡号或密码错误");
		// With B's balance cut to 70 after it was added, its 80 share is also refused at payment.
		card(B).put("password", "222222").put("balance", 70);
		click(screen, R.id.card_pay_btn);
		toast("卡号" + B + "余额不足");
		// Every refusal leaves the button, the order status and A's balance as they were.
		assertEquals("确认支付", text(shown, R.id.card_pay_btn));
		assertEquals("await_pay", order().getString("status"));
		assertEquals(500, balance(A), 0.001);
	}
}
