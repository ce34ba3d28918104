/*
 * Tests the profile tab of the main screen against the StubServer in three cases. When signed out,
 * every row leads to sign-in, and signing in puts the mobile number in the name field. When signed
 * in, each row opens its own screen, and a pull on the list reloads the name; the pull still ends
 * when the reload fails. The account-info screen shows the user, and signing out returns the tab
 * to its signed-out text. openProfile stores the controller in main, and name, comeBack and
 * pullDown all read that field, so they only work after it.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.C0_ShoppingCartActivity;
import com.calnevio.ecmobile.activity.E1_UserInfo;
import com.calnevio.ecmobile.activity.E2_My_TopOrderActivity;
import com.calnevio.ecmobile.activity.E3_ChangePssword;
import com.calnevio.ecmobile.activity.E7_GOUKA;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.activity.F0_AddressListActivity;
import com.calnevio.ecmobile.activity.GouKaNotesActivity;
import com.calnevio.ecmobile.activity.MyToDaKaBagActivity;
import com.calnevio.ecmobile.activity.NewsWebActivity;
import com.calnevio.ecmobile.fragment.E5_CollectionFavoriteFragment;
import com.calnevio.ecmobile.protocol.SESSION;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

public class ProfileTest extends ServerTestBase {
	/**
	 * The order matters: the signed-in test pairs ROWS[i] with screens[i], so a new row needs its
	 * screen at the same index there.
	 */
	private static final int[] ROWS = { R.id.profile_head_address_manage, R.id.mine_login_rl, R.id.mine_wdgwc_rl,
			R.id.mine_wdzd_rl, R.id.mine_wdkb_rl, R.id.mine_wdsc_rl, R.id.mine_buycard_rl };
	private ActivityController<EcmobileMainActivity> main;

	/** Starts the app and opens the profile tab. */
	private void openProfile() {
		main = Robolectric.buildActivity(EcmobileMainActivity.class).setup();
		main.get().findViewById(R.id.tab_profile).performClick();
		// A condition that is already true makes waitFor idle the main looper once, so work posted
		// by the tab click runs before any view is read.
		waitFor(() -> true);
	}

	/** Leaves the main screen and comes back to it, as after another screen closes. */
	private void comeBack() {
		// The tests expect the name field to change after this call, so the profile's refresh
		// hangs on the pause and resume pair, not on a fresh start.
		main.pause().resume();
	}

	private String name() {
		return ((TextView) main.get().findViewById(R.id.mine_name_tv)).getText().toString();
	}

	private Intent tap(Activity screen, int row) {
		screen.findViewById(row).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each tap sees only
		// what its own click started; it gives null if the click started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Pulls the list down (a tap on its own header) and waits for the pull to end. */
	private void pullDown() {
		ListView list = (ListView) main.get().findViewById(R.id.profile_list);
		// The header is the first child of the adapter's view for position 0. While the pull runs,
		// its text starts with the refreshing prefix the wait below checks for.
		TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		waitForReplies(); // the start's own reloads land first
		header.performClick();
		waitFor(() -> !header.getText().toString().startsWith("正在刷新"));
	}

	@Test
	public void signedOutEveryRowOpensSigninAndSigningInShowsTheName() throws Exception {
		openProfile();
		assertEquals("点击此处登录", name());
		pullDown(); // nothing to reload, and the pull ends
		Intent toSignin = null;
		for (int row : ROWS) {
			// toSignin keeps the last row's intent, so the sign-in screen below is built from an
			// intent a row really fired.
			toSignin = tap(main.get(), row);
			assertEquals(A0_SigninActivity.class.getName(), toSignin.getComponent().getClassName());
		}
		A0_SigninActivity signin = Robolectric.buildActivity(A0_SigninActivity.class, toSignin).setup().get();
		((EditText) signin.findViewById(R.id.mobile_et)).setText("13800000001");
		((EditText) signin.findViewById(R.id.password_et)).setText("123456");
		signin.findViewById(R.id.signin_tv).performClick();
		// The screen finishes only once the server's reply comes back, so the test must wait
		// rather than assert.
		waitFor(signin::isFinishing);
		comeBack();
		// The reload after resume is asynchronous, so the name is polled instead of read once.
		waitFor(() -> name().equals("13800000001"));
	}

	@Test
	public void signedInEachRowOpensItsScreenAndPullDownReloadsTheName() throws Exception {
		signIn("13800000001");
		openProfile();
		waitFor(() -> name().equals("13800000001"));
		Class<?>[] screens = { F0_AddressListActivity.class, E1_UserInfo.class, C0_ShoppingCartActivity.class,
				E2_My_TopOrderActivity.class, MyToDaKaBagActivity.class, E5_CollectionFavoriteFragment.class,
				E7_GOUKA.class };
		for (int i = 0; i < ROWS.length; i++) {
			assertEquals(screens[i].getName(), tap(main.get(), ROWS[i]).getComponent().getClassName());
		}
		Intent notes = tap(main.get(), R.id.mine_buycard_notes_rl);
		assertEquals(GouKaNotesActivity.class.getName(), notes.getComponent().getClassName());
		assertEquals("1", notes.getStringExtra("app_or"));
		Intent about = tap(main.get(), R.id.about_todaka);
		assertEquals(NewsWebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("1", about.getStringExtra("article_id"));

		// Renaming the seed user on the server, so the pull below can only pass if it reloads from
		// the server.
		Store.find(Store.users, "id", 1).put("name", "李明");
		pullDown();
		assertEquals("李明", name());
		Store.reset(); // the server forgets the session: the reload fails and the pull still ends
		pullDown();
		// The failed reload is only visible as this toast; the name assertion above is not
		// repeated because the old name may stay.
		assertEquals("请先登录", SigninTest.toast());
	}

	@Test
	public void accountInfoShowsTheUserAndSignOutLeavesTheProfileSignedOut() throws Exception {
		signIn("13800000001");
		openProfile();
		// The info screen is built from the intent the login row fired, as in the app.
		E1_UserInfo info = Robolectric.buildActivity(E1_UserInfo.class, tap(main.get(), R.id.mine_login_rl)).setup().get();
		waitFor(() -> ((TextView) info.findViewById(R.id.info_name_tv)).getText().toString().equals("13800000001"));
		assertEquals("1", ((TextView) info.findViewById(R.id.info_rankname_tv)).getText().toString());
		// The expected count comes from the collects rows with uid 1, so it follows the seed data
		// rather than a fixed number.
		assertEquals(String.valueOf(Store.where(Store.collects, "uid", 1).size()),
				((TextView) info.findViewById(R.id.info_collectnum_tv)).getText().toString());
		assertEquals(E3_ChangePssword.class.getName(), tap(info, R.id.passwprd_change_rl).getComponent().getClassName());

		assertEquals(A0_SigninActivity.class.getName(), tap(info, R.id.relogin_tv).getComponent().getClassName());
		assertNull(SESSION.getInstance().sid);
		// The default "?" makes this fail if the key were removed rather than set to an empty
		// string.
		assertEquals("", info.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", "?"));
		comeBack();
		assertEquals("点击此处登录", name());
		// After sign-out, a row that needs a user leads to sign-in again.
		assertEquals(A0_SigninActivity.class.getName(), tap(main.get(), R.id.mine_wdgwc_rl).getComponent().getClassName());
	}
}
