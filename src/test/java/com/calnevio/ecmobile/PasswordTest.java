/*
 * Tests password reset with a texted code, password change for a signed-in user, and the order and
 * wording of the input checks. type and send fill the EditTexts and tap a button. CHANGE and RESET
 * list the fields of the change and reset forms in the order send fills them. started waits for a
 * screen to start another and takes that Intent off its queue. Passwords are read straight from
 * Store.users to confirm what the server kept. The form's own checks are read with toast, and the
 * server's refusals with nextToast.
 */
package com.calnevio.ecmobile;

import static com.calnevio.ecmobile.SigninTest.nextToast;
import static com.calnevio.ecmobile.SigninTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.A2_SignForgetPSW2Activity;
import com.calnevio.ecmobile.activity.A2_SignForgetPSWActivity;
import com.calnevio.ecmobile.activity.E3_ChangePssword;
import com.calnevio.ecmobile.activity.EcmobileMainActivity;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.SESSION;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

public class PasswordTest extends ServerTestBase {
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the texts into the fields in turn and taps the button. */
	private static void send(Activity screen, int button, int[] fields, String... texts) {
		// texts needs at least as many entries as fields; any extra texts are ignored.
		for (int i = 0; i < fields.length; i++) {
			type(screen, fields[i], texts[i]);
		}
		screen.findViewById(button).performClick();
	}

	private static final int[] CHANGE = { R.id.oldpwd_et, R.id.newpwd_et, R.id.confirmpwd_et };
	private static final int[] RESET = { R.id.newpwd_et, R.id.confirmpwd_et };

	private static Intent started(Activity screen) {
		// Peeking does not consume the Intent, so the wait is safe to repeat.
		// getNextStartedActivity then removes it, so the next call sees the next screen.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String password(String mobile) throws Exception {
		// The users table keys accounts by mobile number in its name column.
		return Store.find(Store.users, "name", mobile).getString("password");
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCodeAndOnlyTheNewOneSignsIn() throws Exception {
		ActivityController<EcmobileMainActivity> main = Robolectric.buildActivity(EcmobileMainActivity.class).setup();
		main.get().findViewById(R.id.tab_profile).performClick();
		waitFor(() -> true);
		shadowOf(main.get()).clearNextStartedActivities(); // the location permission's request
		main.get().findViewById(R.id.mine_login_rl).performClick();
		A0_SigninActivity signin = Robolectric.buildActivity(A0_SigninActivity.class, started(main.get())).setup().get();
		signin.findViewById(R.id.forget_tv).performClick();
		A2_SignForgetPSWActivity step1 = Robolectric.buildActivity(A2_SignForgetPSWActivity.class, started(signin)).setup().get();
		type(step1, R.id.mobile_et, "13800000002");
		TextView codeButton = (TextView) step1.findViewById(R.id.verify_code_tv);
		codeButton.performClick();
		// A countdown text of digits and "s" shows that the code request succeeded.
		waitFor(() -> codeButton.getText().toString().matches("\\d+s"));
		send(step1, R.id.next_tv, new int[] { R.id.verify_et },
				Store.find(Store.table("sms"), "mobile", "13800000002").getString("code"));
		Intent toStep2 = started(step1);
		// Step 2 is told which account to reset through the uid extra.
		assertEquals("2", toStep2.getStringExtra("uid"));
		A2_SignForgetPSW2Activity step2 = Robolectric.buildActivity(A2_SignForgetPSW2Activity.class, toStep2).setup().get();
		send(step2, R.id.confirm_tv, RESET, "new456", "new456");
		Intent back = started(step2);
		assertEquals(A0_SigninActivity.class.getName(), back.getComponent().getClassName());
		// the first sign-in comes back and the reset forms above it close
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("new456", password("13800000002"));
		int[] signinFields = { R.id.mobile_et, R.id.password_et };
		// The old password no longer signs in.
		send(signin, R.id.signin_tv, signinFields, "13800000002", "abc123");
		assertEquals("用户名或密码错误", nextToast());
		send(signin, R.id.signin_tv, signinFields, "13800000002", "new456");
		waitFor(signin::isFinishing);
		// Pausing and resuming lets the profile tab show the newly signed-in name.
		main.pause().resume();
		waitFor(() -> "13800000002".equals(((TextView) main.get().findViewById(R.id.mine_name_tv)).getText().toString()));
	}

	@Test
	public void signedInUserChangesThePasswordAndSignsInWithTheNewOne() throws Exception {
		signIn("13800000001");
		E3_ChangePssword screen = Robolectric.buildActivity(E3_ChangePssword.class).setup().get();
		// The old password must equal the fixture password of the signed-in user.
		send(screen, R.id.confirm_tv, CHANGE, "123456", "654321", "654321");
		waitFor(screen::isFinishing);
		assertEquals(A0_SigninActivity.class.getName(), started(screen).getComponent().getClassName());
		// Changing the password signs the user out: the session uid is null and the stored uid is
		// an empty string.
		assertNull(SESSION.getInstance().uid);
		assertEquals("", screen.getSharedPreferences("userInfo", 0).getString("uid", null));
		assertEquals("654321", password("13800000001"));
		A0_SigninActivity again = SigninTest.signin("13800000001", "654321");
		waitFor(again::isFinishing);
	}

	@Test
	public void checksRunInOrderAndTheServerRefusesAWrongOldPasswordAnUnknownMobileOrAStaleCode() throws Exception {
		signIn("13800000001");
		E3_ChangePssword change = Robolectric.buildActivity(E3_ChangePssword.class).setup().get();
		// Each case fails exactly one check and passes the ones before it, which pins their order:
		// empty old password, then the new length of 6 to 20 (5 and 21 characters both fail), then
		// new equal to old, then a confirm mismatch.
		String[][] cases = { // old, new, confirm, told
				{ "", "654321", "654321", "旧密码不能为空" },
				{ "123456", "65432", "65432", "密码在6-20位" },
				{ "123456", "654321654321654321654", "654321654321654321654", "密码在6-20位" },
				{ "123456", "123456", "123456", "新密码和老密码一样" },
				{ "123456", "654321", "654320", "密码输入不一致" } };
		for (String[] c : cases) {
			send(change, R.id.confirm_tv, CHANGE, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// Passes every local check, so only the server can refuse the wrong old password, and the
		// screen stays open.
		send(change, R.id.confirm_tv, CHANGE, "123457", "654321", "654321");
		assertEquals("旧密码错误", nextToast());
		assertFalse(change.isFinishing());

		A2_SignForgetPSWActivity step1 = Robolectric.buildActivity(A2_SignForgetPSWActivity.class).setup().get();
		// A ten-digit mobile is refused before any request, with a different message on each
		// button.
		send(step1, R.id.verify_code_tv, new int[] { R.id.mobile_et }, "1380000000");
		assertEquals("手机号有误", toast());
		send(step1, R.id.next_tv, new int[] { R.id.mobile_et }, "1380000000");
		assertEquals("手机号码格式不对", toast());
		// Before any code is requested, a typed code is refused locally.
		send(step1, R.id.next_tv, new int[] { R.id.mobile_et, R.id.verify_et }, "13800000001", "123456");
		assertEquals("验证码不对", toast());
		// The server refuses to text a code to an unregistered mobile.
		send(step1, R.id.verify_code_tv, new int[] { R.id.mobile_et }, "13700000007");
		assertEquals("该手机号未注册", nextToast());
		send(step1, R.id.verify_code_tv, new int[] { R.id.mobile_et }, "13800000001");
		waitFor(() -> ((TextView) step1.findViewById(R.id.verify_code_tv)).getText().toString().matches("\\d+s"));
		assertNull(DefaultModel.str); // the reply carries no code: the server checks the typed one
		send(step1, R.id.next_tv, new int[] { R.id.verify_et }, "000000");
		assertEquals("验证码错误", nextToast());

		// Step 2 is started directly with a code the server will not accept.
		Intent stale = new Intent().putExtra("code", "stale").putExtra("uid", "1");
		A2_SignForgetPSW2Activity step2 = Robolectric.buildActivity(A2_SignForgetPSW2Activity.class, stale).setup().get();
		// The mismatch check runs before the length check.
		send(step2, R.id.confirm_tv, RESET, "new456", "new457");
		assertEquals("密码不一致", toast());
		send(step2, R.id.confirm_tv, RESET, "new45", "new45");
		assertEquals("请输入6到20位密码", toast());
		send(step2, R.id.confirm_tv, RESET, "new456", "new456");
		assertEquals("验证已失效，请重新找回密码", nextToast());
		// The stale code sends the user back to sign-in and leaves the password unchanged.
		assertEquals(A0_SigninActivity.class.getName(), started(step2).getComponent().getClassName());
		assertEquals("123456", password("13800000001"));
	}
}
