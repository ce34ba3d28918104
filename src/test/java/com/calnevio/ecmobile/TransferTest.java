/*
 * Covers card transfers. The form checks its fields in order, the confirm screen asks the server
 * to move the money, the done screen leads back to the main screen, and the records screen lists
 * transfers, all of them or those between two picked dates. Seed user 1 has card A with balance
 * 500 and password 111111; B has 80, and two transfers already exist. The worked case moves 120.5
 * from A to B, leaving A at 379.5 and B at 200.5.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.TDKTransferActivity;
import com.calnevio.ecmobile.activity.TDKTransferConfirmActivity;
import com.calnevio.ecmobile.activity.TDKTransferOKActivity;
import com.calnevio.ecmobile.activity.TDKTransferQueryActivity;
import com.calnevio.ecmobile.adapter.CardTransferQueryAdapter;
import com.calnevio.ecmobile.protocol.CARD_TRANSFER_QUERY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class TransferTest extends CardTestBase {
	/**
	 * Card numbers from the seed data; A is the card picked as the source for user 1.
	 */
	static final String A = "6201000000000001", B = "6201000000000002";

	private TDKTransferActivity form() {
		TDKTransferActivity screen = Robolectric.buildActivity(TDKTransferActivity.class).setup().get();
		pick(screen.findViewById(R.id.card_spinner), A);
		cancelAdd(screen.findViewById(R.id.card_spinner));
		return screen;
	}

	/** Fills the form (the amount only when money is not null) and taps 下一步. */
	private void submit(TDKTransferActivity screen, String money, String pwd, String to, String again) {
		// With null the amount field keeps whatever it holds; an empty string clears it.
		if (money != null) {
			type(screen, R.id.transfermoney_et, money);
		}
		type(screen, R.id.pwd_et, pwd);
		pick(screen.findViewById(R.id.transfer_spinner), to);
		cancelAdd(screen.findViewById(R.id.transfer_spinner));
		type(screen, R.id.transfersnagain_et, again);
		click(screen, R.id.submit_tv);
	}

	private static TDKTransferConfirmActivity open(String from, String pwd, String to, String money) {
		// The extras go straight to the confirm screen, so its own checks can be fed values the
		// form would refuse.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TDKTransferConfirmActivity.class).putExtra("card_sn", from).putExtra("card_pwd", pwd).putExtra("transfer_sn", to)
				.putExtra("transfer_money", money);
		return Robolectric.buildActivity(TDKTransferConfirmActivity.class, i).setup().get();
	}

	private TDKTransferConfirmActivity confirm(String from, String pwd, String to, String money) {
		TDKTransferConfirmActivity screen = open(from, pwd, to, money);
		click(screen, R.id.submit_tv);
		return screen;
	}

	@Test
	public void transferMovesTheMoneyAndTheDoneScreenReturnsToTheMainScreen() throws Exception {
		signIn("13800000001");
		TDKTransferActivity form = form();
		type(form, R.id.pwd_et, "111111");
		click(form, R.id.all_rl);
		// With the password typed, all_rl fills the amount with A's whole balance once the server
		// replies.
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.transfermoney_et).equals("500.0"));
		submit(form, "120.5", "111111", B, B);
		Intent next = shadowOf(form).getNextStartedActivity();
		// The amount travels as the typed string, not a parsed number.
		assertEquals("120.5", next.getStringExtra("transfer_money"));

		TDKTransferConfirmActivity confirm = Robolectric.buildActivity(TDKTransferConfirmActivity.class, next).setup().get();
		View shown = confirm.getWindow().getDecorView();
		assertEquals("转出卡号：" + A, text(shown, R.id.transfer_out_tv));
		assertEquals("转入卡号：" + B, text(shown, R.id.transfer_in_tv));
		assertEquals("转出金额：120.5", text(shown, R.id.transfer_count_tv));
		click(confirm, R.id.submit_tv);
		// peek leaves the intent queued, so the done screen below can still take it with
		// getNextStartedActivity.
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		assertTrue(confirm.isFinishing());
		// 500 - 120.5 = 379.5 for A, and 80 + 120.5 = 200.5 for B.
		assertEquals(379.5, balance(A), 0.001);
		assertEquals(200.5, balance(B), 0.001);
		// The id is 3 because two transfers are seeded before this one.
		JSONObject t = Store.find(Store.table("card_transfers"), "transfer_id", 3);
		assertEquals(B, t.getString("transfer_sn"));
		assertEquals(3, Store.where(Store.table("card_logs"), "card_no", B).size());

		TDKTransferOKActivity done = Robolectric.buildActivity(TDKTransferOKActivity.class,
				shadowOf(confirm).getNextStartedActivity()).setup().get();
		assertEquals("¥120.5", text(done.getWindow().getDecorView(), R.id.ok_count));
		// Back is ignored on the done screen; only btn_ok leaves it.
		done.onBackPressed();
		assertFalse(done.isFinishing());
		click(done, R.id.btn_ok);
		assertEquals("EcmobileMainActivity", next(done));
		assertTrue(done.isFinishing());
	}

	@Test
	public void transferFormChecksRunInTheirOrder() throws Exception {
		signIn("13800000002");
		// User 2 has no card, and the screen says so as soon as it opens.
		TDKTransferActivity none = Robolectric.buildActivity(TDKTransferActivity.class).setup().get();
		toast("没有绑定通达卡");
		click(none, R.id.submit_tv);
		toast("没有绑定卡");

		signIn("13800000001");
		TDKTransferActivity form = form();
		click(form, R.id.all_rl);
		toast("请填写完整");
		// Each submit below fixes the previous fault and breaks the next check, so the toasts show
		// the order: amount, password, repeated target, matching target, then a different card.
		submit(form, "", "111111", B, B);
		toast("请输入有效金额");
		submit(form, "0", "111111", B, B);
		toast("请输入有效金额");
		submit(form, ".", "111111", B, B);
		toast("请输入有效金额");
		submit(form, "10", "", B, B);
		toast("请输入有效密码");
		submit(form, "10", "111111", B, "");
		toast("转账账号不能为空");
		submit(form, "10", "111111", B, A);
		toast("转账账号不一致");
		submit(form, "10", "111111", A, A);
		toast("转出卡和转入卡不能为同一张卡");
		// None of the refusals started the confirm screen.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void transferIsRefusedForAWrongPasswordAShortBalanceOrAnUnknownTarget() throws Exception {
		signIn("13800000001");
		// A wrong password keeps the confirm screen open.
		assertFalse(confirm(A, "222222", B, "10").isFinishing());
		toast("卡号或密码错误");
		// 80.01 is one cent over B's balance of 80.
		confirm(B, "222222", A, "80.01");
		toast("余额不足");
		confirm(A, "111111", "6201000000000009", "10");
		toast("转入卡号不存在");
		// None of the refused transfers changed a balance or added a record.
		assertEquals(500, balance(A), 0.001);
		assertEquals(80, balance(B), 0.001);
		assertEquals(2, Store.table("card_transfers").length());
	}

	@Test
	public void confirmClosesOnAMissingCardOrAmountAndSendsNothingWithoutAPassword() throws Exception {
		signIn("13800000001");
		for (String money : new String[] { null, "", "0", "-5" }) {
			// Each of these amounts makes the confirm screen close on opening, as does a null
			// target below.
			assertTrue(open(A, "111111", B, money).isFinishing());
		}
		assertTrue(open(A, "111111", null, "10").isFinishing());
		TDKTransferConfirmActivity screen = confirm(A, "", B, "10");
		toast("密码有误");
		// With an empty password no loadModel is made, so no request is sent.
		assertNull(field(screen, "loadModel"));
	}

	/** Opens the date picker from the view, picks the day and confirms it. */
	private void date(TDKTransferQueryActivity screen, int view, int year, int month, int day) {
		click(screen, view);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a month counted from zero, so 10 here is shown as month 11.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
	}

	/** The label standing before the value with this id in a record row. */
	private static String label(View row, int id) {
		// Takes the first child of the value's parent row as its label.
		return ((TextView) ((ViewGroup) row.findViewById(id).getParent()).getChildAt(0)).getText().toString();
	}

	@Test
	public void transferRecordsListAllThenThoseBetweenThePickedDates() throws Exception {
		signIn("13800000001");
		TDKTransferQueryActivity screen = Robolectric.buildActivity(TDKTransferQueryActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// Before any dates are picked, both seeded transfers are listed.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2026-12-01 18:05:00", text(row, R.id.card_sys_tv));
		assertEquals(A, text(row, R.id.status_sys_transfer_tv));
		assertEquals(B, text(row, R.id.status_sys_tv));
		assertEquals("转入卡号", label(row, R.id.status_sys_transfer_tv));
		assertEquals("转出卡号", label(row, R.id.status_sys_tv));
		// The adapter breaks log_info at its comma: "转账：20元，余额80元" becomes "转账：20元\n 余额80元", as
		// the hand-built row below shows.
		assertEquals("20.00元\n 余额80.00元", text(row, R.id.balance_sys_tv));
		CARD_TRANSFER_QUERY wide = new CARD_TRANSFER_QUERY();
		wide.log_info = "转账：20元，余额80元";
		row = new CardTransferQueryAdapter(screen, new ArrayList<>(List.of(wide))).getView(0, null, list);
		assertEquals("转账：20元\n 余额80元", text(row, R.id.balance_sys_tv));

		// Another screen's request changes the shared url; the next query still asks for transfers.
		confirm(A, "222222", B, "10");
		toast("卡号或密码错误");

		// Month 10 from zero is November, so the range is 1 to 20 November 2026, shown as below.
		date(screen, R.id.actvitiy_tfq_starttime, 2026, 10, 1);
		date(screen, R.id.activity_tfq_endtime, 2026, 10, 20);
		assertEquals("2026-11-01", text(screen.getWindow().getDecorView(), R.id.actvitiy_tfq_starttime));
		assertEquals("2026-11-20", text(screen.getWindow().getDecorView(), R.id.activity_tfq_endtime));
		click(screen, R.id.submit_tv);
		// Only one seeded transfer falls in the range; its transfer field holds B.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(B, text(list.getAdapter().getView(0, null, list), R.id.status_sys_transfer_tv));

		// A start of 21 November is after the end of 20 November, so the query is refused.
		date(screen, R.id.actvitiy_tfq_starttime, 2026, 10, 21);
		click(screen, R.id.submit_tv);
		toast("开始时间不能大于结束时间");
	}

	@Test
	public void transferRecordsNeedBothDates() throws Exception {
		signIn("13800000001");
		TDKTransferQueryActivity screen = Robolectric.buildActivity(TDKTransferQueryActivity.class).setup().get();
		click(screen, R.id.submit_tv);
		// The start date is checked first, then the end date.
		toast("请选择开始时候");
		date(screen, R.id.actvitiy_tfq_starttime, 2026, 10, 1);
		click(screen, R.id.submit_tv);
		toast("请选择结束时间");
	}
}
