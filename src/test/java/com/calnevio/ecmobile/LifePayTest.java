/*
 * Tests the life-payment screens against the stub server's Store: the saved-numbers list, the city
 * and category grid, bill and phone queries, the confirm and pay steps, the payment records, the
 * city picker and the refusals. Robolectric only records started screens, so next() waits for each
 * start and builds the target from its intent. The helpers chain the steps in order: billScreen,
 * then query, then confirm, then pay. Effects on the server side are checked by reading the Store
 * tables directly, such as card balances, pending orders and saved codes. Toasts are matched by
 * text and then cleared, so each expected message must be new.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.activity.LifePayment01Activity;
import com.calnevio.ecmobile.activity.LifePaymentActivity;
import com.calnevio.ecmobile.activity.Lifepayment02Activity;
import com.calnevio.ecmobile.activity.Lifepayment03Activity;
import com.calnevio.ecmobile.activity.Lifepayment04Activity;
import com.calnevio.ecmobile.activity.LifepaymentQueryActivity;
import com.calnevio.ecmobile.activity.SelfpayCityActivity;
import com.calnevio.ecmobile.activity.ToDaPayOkActivity;
import com.calnevio.ecmobile.protocol.SESSION;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class LifePayTest extends ServerTestBase {
	/** Waits until the screen starts another one, then opens that one with the intent it gave. */
	static <T extends Activity> T next(Activity from, Class<T> kind) throws Exception {
		// An array is used so the lambda can store the intent it pops.
		Intent[] started = new Intent[1];
		// The screen may start the next one only after an asynchronous reply.
		// getNextStartedActivity removes the intent it returns, so the intent is saved inside the
		// condition itself.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(kind.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(kind, started[0]).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast stops a later call with the same text from matching this one.
		ShadowToast.reset();
	}

	/** The bill screen of that category in 南京, once its payees came. */
	static Lifepayment02Activity billScreen(String type) {
		// "220" is the city id that the tests treat as 南京 throughout.
		Intent i = new Intent().putExtra("type", type).putExtra("city_id", "220");
		Lifepayment02Activity screen = Robolectric.buildActivity(Lifepayment02Activity.class, i).setup().get();
		View sdm = screen.findViewById(R.id.sdm_sp);
		// Phone categories lay out phone_sp instead of sdm_sp; whichever spinner exists holds the
		// payees, and its adapter is only set once they have loaded.
		Spinner payees = (Spinner) (sdm != null ? sdm : screen.findViewById(R.id.phone_sp));
		waitFor(() -> payees.getAdapter() != null);
		return screen;
	}

	/** Queries the number on the bill screen of that category in 南京 and opens the confirm screen. */
	static Lifepayment03Activity query(String type, String number) throws Exception {
		Lifepayment02Activity screen = billScreen(type);
		// Only the phone layout has sdm_phone, and it uses a different number field and submit
		// button.
		boolean phone = screen.findViewById(R.id.sdm_phone) != null;
		((EditText) screen.findViewById(phone ? R.id.sdm_phone : R.id.sdm_number)).setText(number);
		screen.findViewById(phone ? R.id.phone_pay : R.id.btn_life_query).performClick();
		return next(screen, Lifepayment03Activity.class);
	}

	static Lifepayment04Activity confirm(Lifepayment03Activity screen) throws Exception {
		screen.findViewById(R.id.ok).performClick();
		return next(screen, Lifepayment04Activity.class);
	}

	/**
	 * The card is an index into pay_sp; index 2 is the add-card entry, so only 0 and 1 are real
	 * cards.
	 */
	static void pay(Lifepayment04Activity screen, int card, String password) {
		((Spinner) screen.findViewById(R.id.pay_sp)).setSelection(card);
		((EditText) screen.findViewById(R.id.pay_pass)).setText(password);
		screen.findViewById(R.id.btn_life_pay).performClick();
	}

	static View firstRow(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
		// Builds row 0 directly from the adapter, so its text can be read without relying on
		// layout.
		return view.getAdapter().getView(0, null, view);
	}

	@Test
	public void savedNumbersListDeleteAndLinks() throws Exception {
		signIn("13800000001");
		LifePayment01Activity screen = Robolectric.buildActivity(LifePayment01Activity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.life_list);
		// The stub holds exactly one saved number for this user.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("0100000001", text(row, R.id.card_sn));
		assertEquals("南京供电公司", text(row, R.id.sdm_project));

		row.findViewById(R.id.life_btn_pay).performClick();
		Lifepayment02Activity bill = next(screen, Lifepayment02Activity.class);
		assertEquals("缴电费", text(bill, R.id.life_title));
		assertEquals("0100000001", text(bill, R.id.sdm_number));

		// Deleting asks first; the positive button sends the delete, and the success is shown by a
		// toast, an empty list and an empty selfpay_codes table.
		row.findViewById(R.id.icon_del).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, Store.table("selfpay_codes").length());

		screen.findViewById(R.id.life_add).performClick();
		// Each link starts a screen. Back also starts the main screen rather than only finishing
		// this one.
		assertEquals(LifePaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.life_query).performClick();
		assertEquals(LifepaymentQueryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.back).performClick();
		assertEquals(EcmobileMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void citiesCategoriesAndPayees() throws Exception {
		signIn("13800000001");
		// Preselects 苏州, whose three categories have no payees, so tapping one only shows a toast.
		prefs("userInfo").edit().putString("life_choose_city_name", "苏州").commit();
		ActivityController<LifePaymentActivity> shown = Robolectric.buildActivity(LifePaymentActivity.class).setup();
		LifePaymentActivity screen = shown.get();
		Spinner cities = (Spinner) screen.findViewById(R.id.life_city_spinner);
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertEquals("苏州", cities.getSelectedItem());
		assertEquals(2, cities.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		toast("暂时没有缴费单位");

		// Choosing index 0 (南京) reloads the grid with seven categories and stores its id as the
		// chosen city.
		cities.setSelection(0);
		waitFor(() -> grid.getAdapter().getCount() == 7);
		assertEquals("220", prefs("userInfo").getString("life_choose_city_id", ""));
		// Grid items are maps holding a label and a drawable id.
		Map<String, Object> elec = (Map<String, Object>) grid.getAdapter().getItem(1);
		assertEquals("电费", elec.get("textItem"));
		assertEquals(R.drawable.icon_dian, elec.get("imageItem"));
		grid.performItemClick(null, 1, 1);
		Lifepayment02Activity bill = next(screen, Lifepayment02Activity.class);
		assertEquals("缴电费", text(bill, R.id.life_title));
		assertEquals("220", bill.getIntent().getStringExtra("city_id"));
		// Back from the category, the picked city stays.
		Object types = grid.getAdapter();
		shown.pause().resume();
		waitFor(() -> grid.getAdapter() != types);
		assertEquals("南京", cities.getSelectedItem());
		assertEquals("南京", prefs("userInfo").getString("life_choose_city_name", ""));

		// With life_choose_city_name removed, the screen falls back to chooseCityName, which is
		// set here to a city the stub does not serve.
		prefs("userInfo").edit().remove("life_choose_city_name").putString("chooseCityName", "无锡").commit();
		// Created only: once shown, 南京 is selected and the reload on resume drops the unserved entry.
		screen = Robolectric.buildActivity(LifePaymentActivity.class).create().get();
		// Creating the screen with an unserved fallback city gives one message.
		toast("该城市暂未开通");
		((Spinner) screen.findViewById(R.id.life_city_spinner)).setSelection(2);
		// Selecting the unserved entry at index 2 gives a differently worded message.
		toast("该城市暂没开通");
	}

	@Test
	public void billQueryAndPhoneTopUpKeepingThePhone() throws Exception {
		signIn("13800000001");
		Lifepayment02Activity screen = billScreen("water");
		assertEquals("南京水务集团", ((Spinner) screen.findViewById(R.id.sdm_sp)).getSelectedItem());
		((EditText) screen.findViewById(R.id.sdm_number)).setText("2000000001");
		screen.findViewById(R.id.btn_life_query).performClick();
		Lifepayment03Activity bill = next(screen, Lifepayment03Activity.class);
		assertEquals("after_query", bill.getIntent().getStringExtra("query"));
		// resopnse is a static field holding the last query reply, so it can be read after the
		// bill screen has moved on.
		assertEquals("36.50", Lifepayment02Activity.resopnse.tot_amt);

		Lifepayment02Activity phone = billScreen("cmcc");
		assertEquals("移动", text(phone, R.id.life_title));
		assertEquals("江苏移动", ((Spinner) phone.findViewById(R.id.phone_sp)).getSelectedItem());
		((EditText) phone.findViewById(R.id.sdm_phone)).setText("13800000001");
		phone.findViewById(R.id.phone_100).performClick();
		phone.findViewById(R.id.phone_pay).performClick();
		Lifepayment03Activity topUp = next(phone, Lifepayment03Activity.class);
		assertEquals("移动缴费", text(topUp, R.id.title));
		assertEquals("缴费号码:13800000001", text(topUp, R.id.money));
		assertEquals("账户余额:12.30元", text(topUp, R.id.name));
		assertEquals("充值金额:50.00元", text(topUp, R.id.address));
		// The phone number typed for one carrier is kept and prefilled on another carrier's
		// screen.
		assertEquals("13800000001", text(billScreen("cucc"), R.id.sdm_phone));
	}

	@Test
	public void confirmMakesThePendingOrderAndSavesTheNumber() throws Exception {
		signIn("13800000001");
		Lifepayment03Activity screen = query("water", "2000000001");
		assertEquals("缴水费", text(screen, R.id.title));
		assertEquals("您需要交纳的欠费金额为:36.50元", text(screen, R.id.money));
		assertEquals("用户姓名：*明", text(screen, R.id.name));
		assertEquals("用户地址：南京市玄武区中山路18号", text(screen, R.id.address));
		// The save choice is only shown for a number that is not saved yet.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.radioGroup).getVisibility());
		screen.findViewById(R.id.ok).performClick();
		Lifepayment04Activity pay = next(screen, Lifepayment04Activity.class);
		// The 36.50 bill plus a fee of 2.
		assertEquals("应付金额：36.50 元  + 2 元", text(pay, R.id.pay_count));
		Adapter cards = ((Spinner) pay.findViewById(R.id.pay_sp)).getAdapter();
		assertEquals("6201000000000001", cards.getItem(0));
		assertEquals("添加通达卡", cards.getItem(2));
		JSONObject order = Store.table("selfpay_pending").getJSONObject(0);
		assertEquals("2000000001", order.getString("busi_id"));
		assertEquals(36.5, order.getDouble("tot_amt"), 0);
		// Index 1, because the new code is added after the number already saved for this user.
		assertEquals("2000000001", Store.table("selfpay_codes").getJSONObject(1).getString("code"));
	}

	@Test
	public void payingTakesTheBillAndFeeFromTheCard() throws Exception {
		signIn("13800000001");
		Lifepayment04Activity screen = confirm(query("water", "2000000001"));
		pay(screen, 0, "111111");
		ToDaPayOkActivity done = next(screen, ToDaPayOkActivity.class);
		// 36.5 plus the 2 fee gives 38.5, and the card drops from 500 to 461.5.
		assertEquals("¥ 38.5", text(done, R.id.ok_count));
		assertEquals(461.5, Store.find(Store.table("cards"), "card_no", "6201000000000001").getDouble("balance"), 0);
		JSONArray logs = Store.table("card_logs");
		JSONObject log = logs.getJSONObject(logs.length() - 1);
		assertEquals("6201000000000001 -38.5 南京水务集团", log.get("card_no") + " " + log.get("amount") + " " + log.get("merch"));
		// Paying zeroes the bill's amount due and removes the pending order.
		assertEquals(0, Store.find(Store.table("selfpay_bills"), "busi_id", "2000000001").getDouble("tot_amt"), 0);
		assertEquals(0, Store.table("selfpay_pending").length());

		View record = firstRow(Robolectric.buildActivity(LifepaymentQueryActivity.class).setup().get(), R.id.life_pay_query_lv);
		assertEquals("缴费户号:2000000001", text(record, R.id.balance_sys_tv));
		assertEquals("交易金额:38.50元", text(record, R.id.status_sys_tv));
		ListView saved = (ListView) Robolectric.buildActivity(LifePayment01Activity.class).setup().get().findViewById(R.id.life_list);
		waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 2);
		// The newly saved number appears after the existing one, in row 1.
		assertEquals("2000000001", text(saved.getAdapter().getView(1, null, saved), R.id.card_sn));

		Lifepayment04Activity topUp = confirm(query("cmcc", "13800000001"));
		pay(topUp, 0, "111111");
		// The card drops a further 32, from 461.5 to 429.5, while the phone balance reaches 42.3.
		// That is 30 more than the 12.30 shown earlier, which fits the same fee of 2.
		assertEquals("¥ 32.0", text(next(topUp, ToDaPayOkActivity.class), R.id.ok_count));
		assertEquals(42.3, Store.find(Store.table("selfpay_bills"), "busi_id", "13800000001").getDouble("balance_amt"), 0);
		assertEquals(429.5, Store.find(Store.table("cards"), "card_no", "6201000000000001").getDouble("balance"), 0);
	}

	@Test
	public void paymentRecords() throws Exception {
		signIn("13800000001");
		View record = firstRow(Robolectric.buildActivity(LifepaymentQueryActivity.class).setup().get(), R.id.life_pay_query_lv);
		assertEquals("交易时间:2026-11-20 10:15:00", text(record, R.id.card_sys_tv));
		assertEquals("缴费户号:13800000001", text(record, R.id.balance_sys_tv));
		assertEquals("交易金额:52.00元", text(record, R.id.status_sys_tv));
		assertEquals("交易类型:江苏移动", text(record, R.id.status));

		// A row reused for an order with no payee name shows none; an error reply lists nothing.
		Store.table("selfpay_orders").put(new JSONObject("{uid:1,order_time:'2026-12-01 09:00:00',busi_id:'2000000001',total_fee:38.5}"));
		ListView list = (ListView) Robolectric.buildActivity(LifepaymentQueryActivity.class).setup().get().findViewById(R.id.life_pay_query_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 0 is drawn into the recycled view of row 1, whose status text had been set. An order
		// with no payee name must blank that text rather than keep it.
		assertEquals("", text(list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list), R.id.status));
		// With no session id, the stub answers with an error. The wait is for the loading dialog
		// to close, after which the list must stay empty.
		SESSION.getInstance().sid = null;
		ListView none = (ListView) Robolectric.buildActivity(LifepaymentQueryActivity.class).setup().get().findViewById(R.id.life_pay_query_lv);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, none.getAdapter().getCount());
	}

	@Test
	public void cityPickerReturnsTheCity() throws Exception {
		SelfpayCityActivity screen = Robolectric.buildActivity(SelfpayCityActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.address_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("苏州", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		list.performItemClick(null, 1, 1);
		// Picking position 1 finishes the picker with RESULT_OK and puts the city's name and id in
		// the result.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals("苏州 3410", picked.getStringExtra("city_name") + " " + picked.getStringExtra("city_id"));
	}

	@Test
	public void emptyOrUnknownNumbersWrongPasswordAndShortBalanceAreRefused() throws Exception {
		signIn("13800000001");
		Lifepayment02Activity bill = billScreen("elec");
		bill.findViewById(R.id.btn_life_query).performClick();
		toast("请输入缴费号");
		((EditText) bill.findViewById(R.id.sdm_number)).setText("0100000009");
		bill.findViewById(R.id.btn_life_query).performClick();
		toast("缴费号不存在");
		// ct is a phone category, so an empty phone field is refused before any request is made.
		billScreen("ct").findViewById(R.id.phone_pay).performClick();
		toast("手机号码不能为空");

		Lifepayment03Activity gas = query("gas", "1000000001");
		Lifepayment04Activity screen = confirm(gas);
		// Card 1 with an empty password; the next two attempts use a wrong password and then one
		// that is right but hits a short balance.
		pay(screen, 1, "");
		toast("卡号或者密码不能为空");
		pay(screen, 1, "111111");
		toast("卡号或密码错误");
		pay(screen, 1, "222222");
		toast("卡里余额不足");
		// After all three refusals the button keeps its text, no screen starts, card 1 keeps its
		// 80 and only the seeded order exists.
		assertEquals("支付订单", text(screen, R.id.btn_life_pay));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(80, Store.find(Store.table("cards"), "card_no", "6201000000000002").getDouble("balance"), 0);
		assertEquals(1, Store.table("selfpay_orders").length());
		// A fresh pay screen from the same confirm screen succeeds with card 0, which adds the
		// second order.
		pay(confirm(gas), 0, "111111");
		waitFor(() -> Store.db.optJSONArray("selfpay_orders").length() == 2);
	}

	@Test
	public void numbersAreSavedOnlyWhenChosenAndOnce() throws Exception {
		signIn("13800000001");
		Lifepayment03Activity screen = query("water", "2000000001");
		((RadioGroup) screen.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		confirm(screen);
		assertEquals(1, Store.table("selfpay_codes").length());
		confirm(query("cmcc", "13800000001"));
		confirm(query("water", "2000000001"));
		// Each new number is saved once; confirming water a second time adds no duplicate, so the
		// count is 3.
		assertEquals(3, Store.table("selfpay_codes").length());
		assertEquals("13800000001 2000000001", Store.table("selfpay_codes").getJSONObject(1).get("code") + " "
				+ Store.table("selfpay_codes").getJSONObject(2).get("code"));
		// A number that is already saved hides the save choice.
		assertEquals(View.GONE, query("elec", "0100000001").findViewById(R.id.radioGroup).getVisibility());
		// A merch_id extra prefills the phone field on a phone category.
		Intent i = new Intent().putExtra("type", "cucc").putExtra("city_id", "220").putExtra("merch_id", "13100000001");
		assertEquals("13100000001", text(Robolectric.buildActivity(Lifepayment02Activity.class, i).setup().get(), R.id.sdm_phone));
	}
}
