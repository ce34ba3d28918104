package com.calnevio.ecmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.protocol.SESSION;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class SigninTest extends ServerTestBase {
	private A0_SigninActivity signin(String mobile, String password) {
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
	public void wrongPasswordIsToldAndNothingIsKept() throws Exception {
		A0_SigninActivity screen = signin("13800000002", "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", ""));
		assertTrue(Store.sessions.length() == 0);
	}
}
