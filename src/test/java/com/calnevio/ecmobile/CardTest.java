/*
 * Robolectric tests drive the card screens against the stub server's Store. Each test signs a user
 * in, builds a screen with setup(), then fills fields and clicks buttons through the CardTestBase
 * helpers. It then waits for a toast, a started screen, a list change or a changed Store row.
 * Replies arrive asynchronously, so every check that follows a click goes through waitFor or
 * toast. Helpers bag, bind, balance, query and revise each build a fresh screen, so every call
 * starts from an empty form. Signing in as another number switches the user partway through a
 * test.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.MyToDaKaActivity;
import com.calnevio.ecmobile.activity.MyToDaKaBagActivity;
import com.calnevio.ecmobile.activity.TDKBalanceQuery2Activity;
import com.calnevio.ecmobile.activity.TDKBalanceQueryActivity;
import com.calnevio.ecmobile.activity.TDKBusinessQueryActivity;
import com.calnevio.ecmobile.activity.TDKRevisePswActivity;
import com.calnevio.ecmobile.activity.ToDaKaBindingActivity;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.protocol.CARD_ADD;
import com.calnevio.ecmobile.protocol.CARD_PSW;
import com.calnevio.ecmobile.protocol.tdkbindingRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class CardTest extends CardTestBase {
	/**
	 * Returns only after the screen's private cardModel holds a reply, so later taps already know
	 * whether the user has bound cards; before that, a tap could take the wrong branch.
	 */
	private MyToDaKaBagActivity bag() {
		MyToDaKaBagActivity bag = Robolectric.buildActivity(MyToDaKaBagActivity.class).setup().get();
		waitFor(() -> ((CardModel) field(bag, "cardModel")).cardresopnse != null);
		return bag;
	}

	@Test
	public void cardBagOpensEachEntryAndSendsCardlessUsersToBinding() throws Exception {
		signIn("13800000001");
		MyToDaKaBagActivity bag = bag();
		// ids and screens are parallel arrays: the tap on ids[i] must start the screen whose short
		// class name is screens[i].
		int[] ids = { R.id.kgl_tv, R.id.yecx_tv, R.id.xgmm_tv, R.id.zz_tv, R.id.jycx_tv, R.id.zzjl_tv, R.id.ksq_tv };
		String[] screens = { "MyToDaKaActivity", "TDKBalanceQueryActivity", "TDKRevisePswActivity", "TDKTransferActivity",
				"TDKBusinessQueryActivity", "TDKTransferQueryActivity", "E7_GOUKA" };
		for (int i = 0; i < ids.length; i++) {
			click(bag, ids[i]);
			// next() takes the started intent off the queue, so each pass sees only the screen its
			// own tap started.
			assertEquals(screens[i], next(bag));
		}

		// The second user has no bound card, so the card-only entries refuse at once instead of
		// opening a screen.
		signIn("13800000002");
		MyToDaKaBagActivity empty = bag();
		click(empty, R.id.zz_tv);
		click(empty, R.id.jycx_tv);
		toast("没有绑定卡");
		// Nothing is started right away; the binding screens checked below come later.
		assertEquals("", next(empty));
		// Each of the two taps opens the binding once, then its timer stops.
		waitFor(() -> "ToDaKaBindingActivity".equals(next(empty)));
		waitFor(() -> "ToDaKaBindingActivity".equals(next(empty)));
		// Gives a possible third start time to appear before the queue is asserted empty.
		Thread.sleep(100);
		assertEquals("", next(empty));
		// The transfer-record entry needs no card and opens straight away even for this user.
		click(empty, R.id.zzjl_tv);
		assertEquals("TDKTransferQueryActivity", next(empty));
	}

	@Test
	public void cardManagementListsTheBoundCardsAndUnbindsOne() throws Exception {
		signIn("13800000001");
		MyToDaKaActivity screen = Robolectric.buildActivity(MyToDaKaActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		// The first user has two bound cards, so the list is complete only once the adapter
		// reports 2.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("卡号:6201000000000001", text(row, R.id.card_tv));
		assertEquals("状态:正常", text(row, R.id.status_tv));
		assertEquals("有效期:2028-12-31", text(row, R.id.valid_tv));

		row.findViewById(R.id.del_tv).performClick();
		assertEquals("确认解绑？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		// Unbinding only happens after the confirmation dialog's positive button; the toast
		// confirms the server reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		toast("删除成功");
		// After the reload, the second card has moved up to row 0, and its Store binding row is
		// gone.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("卡号:6201000000000002", text(list.getAdapter().getView(0, null, list), R.id.card_tv));
		assertNull(Store.find(Store.table("card_binds"), "card_no", "6201000000000001"));

		click(screen, R.id.card_add_rl);
		assertEquals("ToDaKaBindingActivity", next(screen));
	}

	/**
	 * Builds a fresh binding screen, types the card number and password, and submits. The screen
	 * is returned so callers can check whether it finished.
	 */
	private ToDaKaBindingActivity bind(String sn, String pwd) {
		ToDaKaBindingActivity screen = Robolectric.buildActivity(ToDaKaBindingActivity.class).setup().get();
		type(screen, R.id.sn_et, sn);
		type(screen, R.id.password_et, pwd);
		click(screen, R.id.submit_tv);
		return screen;
	}

	@Test
	public void bindingACardWithItsPasswordBindsItToTheUser() throws Exception {
		signIn("13800000001");
		ToDaKaBindingActivity screen = bind("6201000000000003", "333333");
		toast("绑定成功");
		assertTrue(screen.isFinishing());
		// optString gives the uid as text; "1" is the signed-in first user, who now owns the card.
		assertEquals("1", Store.find(Store.table("card_binds"), "card_no", "6201000000000003").optString("uid"));
	}

	@Test
	public void bindingRefusesEmptyFieldsWrongPasswordsUnknownAndBoundCards() throws Exception {
		signIn("13800000002");
		// A number of one space counts as empty, and a refused screen stays open.
		assertFalse(bind(" ", "333333").isFinishing());
		toast("账号或密码不能为空");
		bind("6201000000000003", "");
		toast("账号或密码不能为空");
		// A card that exists but gets a wrong password is refused with the combined
		// card-or-password message.
		bind("6201000000000003", "111111");
		toast("卡号或密码错误");
		bind("6201000000000009", "333333");
		// The unknown-card message includes the typed number.
		toast("卡号6201000000000009不存在");
		ToDaKaBindingActivity taken = bind("6201000000000001", "111111");
		toast("该卡已被绑定");
		assertFalse(taken.isFinishing());
		// None of the attempts bound anything to the second user, and the first user's card kept
		// its binding.
		assertNull(Store.find(Store.table("card_binds"), "uid", 2));
		assertNotNull(Store.find(Store.table("card_binds"), "card_no", "6201000000000001"));
	}

	/** Queries the balance of the picked (or, with typed, the typed-in) card; returns the screen. */
	private TDKBalanceQueryActivity balance(String sn, boolean typed, String pwd) {
		return query(Robolectric.buildActivity(TDKBalanceQueryActivity.class).setup().get(), sn, typed, pwd);
	}

	/** Sends a card query screen's form for the picked (or, with typed, the typed-in) card. */
	private static <A extends Activity> A query(A screen, String sn, boolean typed, String pwd) {
		// typed enters the number through the add-card dialog; otherwise an existing spinner entry
		// is selected.
		Spinner cards = screen.findViewById(R.id.card_spinner);
		if (typed) {
			addCard(cards, sn);
		} else {
			pick(cards, sn);
		}
		// The password is typed after the card is chosen, then the form is sent.
		type(screen, R.id.password_et, pwd);
		click(screen, R.id.submit_tv);
		return screen;
	}

	@Test
	public void balanceOfABoundOrATypedInCardShowsOnTheNextScreen() throws Exception {
		signIn("13800000001");
		TDKBalanceQueryActivity screen = balance("6201000000000002", false, "222222");
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent shown = shadowOf(screen).getNextStartedActivity();
		// The bound card's balance reaches the next screen as the "balance" extra, here "80元".
		assertEquals("80元", shown.getStringExtra("balance"));
		// The result screen is built from the captured intent, so it reads the same extras the
		// query screen sent.
		TDKBalanceQuery2Activity result = Robolectric.buildActivity(TDKBalanceQuery2Activity.class, shown).setup().get();
		assertEquals("卡号：6201000000000002", text(result.getWindow().getDecorView(), R.id.cardsn_tv));
		assertEquals("余额：80元", text(result.getWindow().getDecorView(), R.id.balance_tv));
		click(result, R.id.btn_ok);
		// Pressing OK finishes the result screen.
		assertTrue(result.isFinishing());

		TDKBalanceQueryActivity typed = balance("6201000000000003", true, "333333");
		waitFor(() -> shadowOf(typed).peekNextStartedActivity() != null);
		assertEquals("6201000000000003", shadowOf(typed).getNextStartedActivity().getStringExtra("card_sn"));
		// A typed-in card is queried and passed on as "card_sn", but that first query does not
		// bind it.
		assertNull(Store.find(Store.table("card_binds"), "card_no", "6201000000000003"));
		// A user with no bound card can still type one in.
		signIn("13800000002");
		TDKBalanceQueryActivity none = balance("6201000000000003", true, "333333");
		waitFor(() -> shadowOf(none).peekNextStartedActivity() != null);
		assertEquals("6201000000000003", shadowOf(none).getNextStartedActivity().getStringExtra("card_sn"));

		// The add-card dialog keeps its 280dp width, enough for a whole card number.
		Spinner cards = typed.findViewById(R.id.card_spinner);
		// The last spinner entry is the add-card entry, and selecting it opens the dialog again.
		cards.setSelection(cards.getCount() - 1);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit) != null);
		View entry = ShadowDialog.getLatestDialog().findViewById(R.id.edit);
		// The expected width is 280 dp in pixels: at density 1.0 that is 280, and at 2.0 it is
		// 560.
		assertEquals(Math.round(280 * typed.getResources().getDisplayMetrics().density), ((View) entry.getParent()).getWidth());
	}

	@Test
	public void balanceQueryChecksTheFieldsAndThePasswordAndBindsOnAdd1() throws Exception {
		signIn("13800000001");
		balance("6201000000000001", true, "");
		// An empty password stops the query before any request is sent.
		toast("账号或者密码不能为空");
		// A number that is not 16 digits stays out; the add entry itself is no card.
		balance("620100000000000", true, "333333");
		// Both toasts come from one submit: first the length refusal, then the unknown-card reply
		// for the add entry that is still selected. The later toast is awaited first, and
		// showedToast then confirms the earlier one from the toast history.
		waitFor(() -> ShadowToast.showedToast("卡号添加通达卡不存在"));
		assertTrue(ShadowToast.showedToast("卡号必须为16位"));
		TDKBalanceQueryActivity wrong = balance("6201000000000003", true, "111111");
		toast("卡号或密码错误");
		// A wrong password starts no result screen.
		assertNull(shadowOf(wrong).getNextStartedActivity());
		// A typed-in card is queried with add_card "0"; after that the screen sends "1", which binds it.
		type(wrong, R.id.password_et, "333333");
		click(wrong, R.id.submit_tv);
		waitFor(() -> shadowOf(wrong).getNextStartedActivity() != null);
		assertNull(Store.find(Store.table("card_binds"), "card_no", "6201000000000003"));
		// The password is typed again before the second submit; that second submit is the one that
		// binds the card to user "1".
		type(wrong, R.id.password_et, "333333");
		click(wrong, R.id.submit_tv);
		waitFor(() -> shadowOf(wrong).getNextStartedActivity() != null);
		assertEquals("1", Store.find(Store.table("card_binds"), "card_no", "6201000000000003").optString("uid"));
	}

	@Test
	public void transactionsOfACardAreListedOrSaidToBeNone() throws Exception {
		signIn("13800000001");
		TDKBusinessQueryActivity screen = Robolectric.buildActivity(TDKBusinessQueryActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		query(screen, "6201000000000001", false, "111111");
		waitFor(() -> list.getAdapter() != null);
		// The first card has three transactions, listed newest first.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("交易时间: 2026-12-01 18:05:00", text(row, R.id.card_sys_tv));
		assertEquals("交易金额: 20.00元", text(row, R.id.status_sys_tv));
		assertEquals("商户名称: 转账转入", text(row, R.id.balance_sys_tv));
		// An outgoing amount appears with a minus sign.
		assertEquals("交易金额: -38.00元", text(list.getAdapter().getView(2, null, list), R.id.status_sys_tv));
		// The password field is cleared once a query has run.
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.password_et));

		query(screen, "6201000000000003", true, "333333");
		toast("近期没有订单");
		// For a card with no transactions, the list is emptied to 0 rows rather than left showing
		// the earlier card's rows.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void transactionQueryNeedsABoundCardAPasswordAndTheRightOne() throws Exception {
		signIn("13800000002");
		TDKBusinessQueryActivity none = Robolectric.buildActivity(TDKBusinessQueryActivity.class).setup().get();
		// The no-card toast already appears when the screen opens, and submitting repeats it.
		toast("没有绑定卡");
		click(none, R.id.submit_tv);
		toast("没有绑定卡");

		signIn("13800000001");
		TDKBusinessQueryActivity screen = Robolectric.buildActivity(TDKBusinessQueryActivity.class).setup().get();
		query(screen, "6201000000000002", false, "");
		toast("密码不能为空");
		query(screen, "6201000000000002", false, "111111");
		toast("卡号或密码错误");
		// Neither refusal ever set an adapter, so it is still null.
		assertNull(((ListView) screen.findViewById(R.id.listview)).getAdapter());
	}

	/**
	 * Builds a fresh password-change screen and picks or types the card. When picking, it also
	 * opens and cancels the add dialog to check that the spinner returns to the picked card. It
	 * then fills the old password, ID number, new password and confirmation, and submits.
	 */
	private TDKRevisePswActivity revise(String sn, boolean typed, String old, String id, String pwd, String again) {
		TDKRevisePswActivity screen = Robolectric.buildActivity(TDKRevisePswActivity.class).setup().get();
		Spinner cards = screen.findViewById(R.id.card_spinner);
		if (typed) {
			addCard(cards, sn);
		} else {
			pick(cards, sn);
			cancelAdd(cards);
		}
		type(screen, R.id.pwd_et, old);
		type(screen, R.id.cardid_et, id);
		type(screen, R.id.newpwd_et, pwd);
		type(screen, R.id.confirmpwd_et, again);
		click(screen, R.id.submit_tv);
		return screen;
	}

	/**
	 * The ID number that the server accepts for card 6201000000000002; the other ID used in this
	 * file is refused for that card.
	 */
	static final String ID2 = "320102198502022345";

	@Test
	public void cardRequestsReadBackWhatTheyWrite() throws Exception {
		// Round-trips each request through toJson and fromJson, including the nested CARD_ADD, and
		// checks that the written fields read back unchanged.
		CARD_PSW p = new CARD_PSW();
		p.card_pwd = "222222";
		p.new_password = "654321";
		CARD_PSW q = new CARD_PSW();
		q.fromJson(p.toJson());
		assertEquals("222222", q.card_pwd);
		assertEquals("654321", q.new_password);
		tdkbindingRequest b = new tdkbindingRequest();
		b.card_add = new CARD_ADD();
		b.card_add.card_sn = "6201000000000003";
		tdkbindingRequest r = new tdkbindingRequest();
		r.fromJson(b.toJson());
		assertEquals("6201000000000003", r.card_add.card_sn);
	}

	@Test
	public void cardPasswordChangeMakesTheOldOneFailAndTheNewOneWork() throws Exception {
		signIn("13800000001");
		TDKRevisePswActivity screen = revise("6201000000000002", false, "222222", ID2, "654321", "654321");
		toast("修改密码成功");
		assertTrue(screen.isFinishing());
		// A successful change finishes the screen and writes the new password into the card's
		// Store row.
		assertEquals("654321", card("6201000000000002").getString("password"));

		// The old password is now refused, and the new one works for the next change.
		revise("6201000000000002", false, "222222", ID2, "112233", "112233");
		toast("卡号或密码错误");
		revise("6201000000000002", false, "654321", ID2, "112233", "112233");
		toast("修改密码成功");
		assertEquals("112233", card("6201000000000002").getString("password"));
	}

	@Test
	public void cardPasswordChecksRunInTheirOrderAndTheServerChecksIdAndPassword() throws Exception {
		signIn("13800000002");
		TDKRevisePswActivity none = Robolectric.buildActivity(TDKRevisePswActivity.class).setup().get();
		// A user without a card sees one message on opening the screen and a different one on
		// submit.
		toast("没有绑定通达卡");
		click(none, R.id.submit_tv);
		toast("没有绑定卡");

		signIn("13800000001");
		String sn = "6201000000000002";
		// Each call breaks only the first check not yet passed. Here the 5-character new password
		// fails before the empty old password is even looked at.
		revise(sn, false, "", "", "12345", "654321");
		toast("密码必须为6位");
		// With a valid new password, the empty old password is refused next.
		revise(sn, false, "", "", "654321", "654321");
		toast("密码不能为空或者格式不对");
		// The ID number is checked only once the old password is present.
		revise(sn, false, "222222", "", "654321", "654321");
		toast("身份证不能为空");
		// A new password equal to the old one is refused before the confirmation is compared.
		revise(sn, false, "222222", ID2, "222222", "222222");
		toast("不能和原来密码一样");
		revise(sn, false, "222222", ID2, "654321", "654320");
		toast("两次密码不一致");
		// An ID number that passes every local check is refused by the server for this card.
		revise(sn, false, "222222", "320102198001011234", "654321", "654321");
		toast("身份证号与持卡人不符");
		// A typed-in card is first queried with the old password; a wrong one stops there.
		revise("6201000000000003", true, "222222", "320102199003033456", "654321", "654321");
		toast("卡号或密码错误");
		// No refused attempt changed either card's stored password.
		assertEquals("222222", card(sn).getString("password"));
		assertEquals("333333", card("6201000000000003").getString("password"));
	}
}
