/*
 * Starts the StubServer once per test class, then clears its store and the SESSION singleton
 * before each test and drains replies after it. waitFor is the polling loop every test relies on.
 * It idles Robolectric's main looper so callbacks posted from network threads run, then checks the
 * condition. signIn puts a session both on the server and in the app's state, so tests can skip
 * the sign-in screen.
 */
package com.calnevio.ecmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.androidquery.callback.AbstractAjaxCallback;
import com.calnevio.ecmobile.protocol.SESSION;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Runs a test under Robolectric against the stand-in server, started once and reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetServer() {
		Store.reset();
		// SESSION is process-wide, so without this a sign-in from the previous test would carry
		// over.
		SESSION.getInstance().uid = null;
		SESSION.getInstance().sid = null;
	}

	@After
	public void drainReplies() {
		waitForReplies(); // a reply still on its way would land in the next test
	}

	/** Idles the main looper until the condition holds: replies come back on another thread. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 30 seconds. The condition is checked after each idle, so one that
		// already holds returns after a single idle.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in server");
			}
			try {
				// The 20 ms pause between polls gives the reply thread time to run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles until no request is in flight, so a late reply can't undo what the test does next. */
	public static void waitForReplies() {
		waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
		// A second idle runs callbacks the last reply posted after the active count reached zero.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs the seed user in on the server and in the app, as the sign-in screen leaves it. */
	public static JSONObject signIn(String name) throws Exception {
		JSONObject user = Store.find(Store.users, "name", name);
		String sid = Store.signIn(user);
		String uid = user.getString("id");
		SESSION.getInstance().uid = uid;
		SESSION.getInstance().sid = sid;
		// commit writes synchronously, so the app reads these values at once; they match the keys
		// the sign-in screen leaves.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).putString("sid", sid).putString("username", name)
				.putString("email", user.optString("email")).commit();
		return user;
	}
}
