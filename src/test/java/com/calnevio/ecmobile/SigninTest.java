/*
 * Covers the sign-in screen. A good sign-in saves uid, username, email and sid to the userInfo
 * prefs, sets SESSION to the same values and leaves a session in the Store. Empty fields are
 * refused on the screen, a wrong password is refused by the server, and nothing is kept in either
 * case. The toast helpers here are also used by other tests.
 */
package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.protocol.SESSION;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class SigninTest extends ServerTestBase {
	/** The text of the latest toast, a plain one or a ToastView. */
	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Robolectric gives null text for a toast built on its own view, so then the view is read
		// as a TextView.
		return text != null ? text : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Waits for a new toast and gives its text. */
	static String nextToast() {
		int shown = ShadowToast.shownToastCount();
		// Comparing counts means a toast shown before the call is never taken for the new one.
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}

	static A0_SigninActivity signin(String mobile, String password) {
		// Each call builds a fresh screen, so earlier typing or state never carries over.
		A0_SigninActivity screen = Robolectric.buildActivity(A0_SigninActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.mobile_et)).setText(mobile);
		((EditText) screen.findViewById(R.id.password_et)).setText(password);
		screen.findViewById(R.id.signin_tv).performClick();
		return screen;
	}

	@Test
	public void signinKeepsTheSessionAndTheUserAndCloses() throws Exception {
		A0_SigninActivity screen = signin("13800000002", "abc123");
		waitFor(() -> screen.isFinishing());
		SharedPreferences prefs = screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("2", prefs.getString("uid", ""));
		assertEquals("13800000002", prefs.getString("username", ""));
		assertEquals("wang.fang@example.com", prefs.getString("email", ""));
		assertEquals(prefs.getString("sid", ""), SESSION.getInstance().sid);
		assertEquals("2", SESSION.getInstance().uid);
		assertNotNull(Store.find(Store.sessions, "sid", SESSION.getInstance().sid));
	}

	@Test
	public void emptyFieldsAreRefusedAndAWrongPasswordIsToldAndNothingIsKept() throws Exception {
		signin("", "abc123");
		// No wait is needed here: the empty-field checks toast during the click itself.
		assertEquals("用户名不能为空", toast());
		signin("13800000002", "");
		assertEquals("密码不能为空", toast());
		// Two toasts in all means each refusal showed exactly one.
		assertEquals(2, ShadowToast.shownToastCount());
		A0_SigninActivity screen = signin("13800000002", "wrong");
		// The wrong password is only known once the server replies, hence nextToast.
		assertEquals("用户名或密码错误", nextToast());
		assertFalse(screen.isFinishing());
		assertEquals("", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", ""));
		// The sessions table is empty after the reset before each test, so this shows the failed
		// sign-in created none.
		assertTrue(Store.sessions.length() == 0);
	}
}
