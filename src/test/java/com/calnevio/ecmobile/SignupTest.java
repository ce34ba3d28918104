/*
 * Tests sign-up. Asking for a code starts a countdown on the button, and the server keeps the code
 * in its sms table, where the test reads it to sign up and then sign in. The screen's own checks
 * run in a fixed order, and the server refuses a wrong code or an already registered mobile.
 * Leaving the screen and coming back resets the code button. The helpers all use the screen field,
 * which each test sets first.
 */
package com.calnevio.ecmobile;

import static com.calnevio.ecmobile.SigninTest.nextToast;
import static com.calnevio.ecmobile.SigninTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.A1_SignupActivity;
import com.calnevio.ecmobile.activity.NewsWebActivity;
import com.calnevio.ecmobile.model.DefaultModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

public class SignupTest extends ServerTestBase {
	/**
	 * Must be set before type, codeButton or textedCode is called.
	 */
	private A1_SignupActivity screen;

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private TextView codeButton() {
		return (TextView) screen.findViewById(R.id.verify_code_tv);
	}

	/** Asks for a code for the mobile; gives the code the server texted, once the countdown runs. */
	private String textedCode(String mobile) throws Exception {
		type(R.id.mobile_et, mobile);
		codeButton().performClick();
		// The countdown label is digits followed by "s" (for example "59s"), and matches needs the
		// whole text to fit that.
		waitFor(() -> codeButton().getText().toString().matches("\\d+s"));
		assertFalse(codeButton().isClickable());
		// While counting, the button is not clickable and has the blue background.
		assertEquals(screen.getResources().getColor(R.color.blue), ((ColorDrawable) codeButton().getBackground()).getColor());
		assertNull(DefaultModel.str); // the reply carries no code: the server checks the typed one
		// The code is read from the server's sms row for this mobile, as the reply gives none.
		return Store.find(Store.table("sms"), "mobile", mobile).getString("code");
	}

	@Test
	public void newMobileSignsUpWithTheTextedCodeAndThenSignsIn() throws Exception {
		A0_SigninActivity signin = Robolectric.buildActivity(A0_SigninActivity.class).setup().get();
		signin.findViewById(R.id.register_tv).performClick();
		// The sign-up screen is built from the intent the register link fired.
		screen = Robolectric.buildActivity(A1_SignupActivity.class, shadowOf(signin).getNextStartedActivity()).setup().get();
		type(R.id.verify_et, textedCode("13700000007"));
		type(R.id.register_password1, "qwe123");
		type(R.id.register_password2, "qwe123");
		screen.findViewById(R.id.register_register).performClick();
		waitFor(screen::isFinishing);
		// The toast is read once the screen has finished.
		assertEquals("注册成功，欢迎", toast());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(A0_SigninActivity.class.getName(), next.getComponent().getClassName());
		// The password is stored as typed.
		assertEquals("qwe123", Store.find(Store.users, "name", "13700000007").getString("password"));
		A0_SigninActivity again = SigninTest.signin("13700000007", "qwe123");
		waitFor(again::isFinishing);
	}

	@Test
	public void checksRunInOrderAndTheServerRefusesAWrongCodeOrARegisteredMobile() throws Exception {
		screen = Robolectric.buildActivity(A1_SignupActivity.class).setup().get();
		// Each row is valid up to the field it breaks, so each toast shows the earlier checks
		// passed and proves their order. The third row has a 10-digit mobile and fails on length;
		// the last row passes every local check but no code was asked for.
		String[][] cases = { // code, mobile, password, repeat, told
				{ "", "13700000007", "qwe123", "qwe123", "验证码为空" },
				{ "1", "", "qwe123", "qwe123", "用户名不能为空" },
				{ "1", "1370000000", "qwe123", "qwe123", "请输入11位手机号" },
				{ "1", "13700000007", "", "", "密码不能为空" },
				{ "1", "13700000007", "qwe12", "qwe12", "密码不能少于6位" },
				{ "1", "13700000007", "qwe123qwe123qwe123qwe", "qwe123qwe123qwe123qwe", "密码不能超过20位" },
				{ "1", "13700000007", "qwe123", "qwe124", "两次密码输入不一致" },
				{ "1", "13700000007", "qwe123", "qwe123", "请发送验证码" } };
		for (String[] c : cases) {
			type(R.id.verify_et, c[0]);
			type(R.id.mobile_et, c[1]);
			type(R.id.register_password1, c[2]);
			type(R.id.register_password2, c[3]);
			screen.findViewById(R.id.register_register).performClick();
			// toast() rather than nextToast: these checks answer within the click.
			assertEquals(c[4], toast());
		}
		type(R.id.mobile_et, "");
		codeButton().performClick();
		assertEquals("手机号为空", toast());
		type(R.id.mobile_et, "12700000007");
		codeButton().performClick();
		// Like the empty mobile, this is refused without waiting for the server.
		assertEquals("手机号无效", toast());
		type(R.id.mobile_et, "13800000001");
		codeButton().performClick();
		// This refusal comes from the server. No countdown starts, so the button stays clickable.
		assertEquals("该手机号已注册", nextToast());
		assertTrue(codeButton().isClickable());

		// Prefixing "0" makes the typed code differ from the texted one.
		type(R.id.verify_et, "0" + textedCode("13700000007"));
		screen.findViewById(R.id.register_register).performClick();
		assertEquals("验证码错误", nextToast());
		// After a wrong code the button is reset, so a new code can be asked for.
		assertEquals("点击获取", codeButton().getText().toString());
		assertTrue(codeButton().isClickable());
		// No user was created for the refused mobile.
		assertNull(Store.find(Store.users, "name", "13700000007"));
	}

	@Test
	public void agreementRowOpensTheAgreementArticleAndTheCodeCanBeAskedForOnReturn() throws Exception {
		ActivityController<A1_SignupActivity> controller = Robolectric.buildActivity(A1_SignupActivity.class).setup();
		screen = controller.get();
		textedCode("13700000007");
		screen.findViewById(R.id.yhxy_rl).performClick();
		// The full lifecycle of leaving for the article and coming back; returning resets the
		// countdown.
		controller.pause().stop().restart().start().resume();
		assertEquals("点击获取", codeButton().getText().toString());
		assertTrue(codeButton().isClickable());
		// The intent fired by the agreement row is still queued, since nothing read it yet.
		Intent toArticle = shadowOf(screen).getNextStartedActivity();
		NewsWebActivity article = Robolectric.buildActivity(NewsWebActivity.class, toArticle).setup().get();
		assertEquals("用户协议", ((TextView) article.findViewById(R.id.web_title)).getText().toString());
		// The expected content is article 6's, and the web view gets it only after the server
		// replies.
		String text = Store.find(Store.table("articles"), "article_id", 6).getString("content");
		WebView web = (WebView) article.findViewById(R.id.webViewUrl);
		waitFor(() -> text.equals(shadowOf(web).getLastLoadDataWithBaseURL().data));
	}
}
