/*
 * A tap on sign-in checks the fields locally and then has SigninModel send the request. The reply
 * comes back to OnMessageResponse, which this screen registered for in onCreate and which reacts
 * only to the sign-in URL. Sign-up replaces this screen, while password reset opens on top of it.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.SigninModel;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with the mobile number and password. Success sets the session and the "userInfo"
 * prefs uid, sid, username and email, then closes the screen; the callers see the sign-in in
 * their onResume.
 */
public class A0_SigninActivity extends BaseActivity implements OnClickListener, BusinessResponse {

	private EditText mobile;
	private EditText password;
	private SigninModel signinModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0_signin);
		MyUtils.back(this);
		mobile = (EditText) findViewById(R.id.mobile_et);
		password = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.signin_tv).setOnClickListener(this);
		findViewById(R.id.register_tv).setOnClickListener(this);
		findViewById(R.id.forget_tv).setOnClickListener(this);
		signinModel = new SigninModel(this);
		signinModel.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signin_tv:
			// Only the number is trimmed; the password is sent exactly as typed.
			String name = mobile.getText().toString().trim();
			String pwd = password.getText().toString();
			// The empty checks run before any request, so blank input never reaches the server.
			if ("".equals(name)) {
				toast(getString(R.string.user_name_cannot_be_empty));
			} else if ("".equals(pwd)) {
				toast(getString(R.string.password_cannot_be_empty));
			} else {
				// Asynchronous; the outcome arrives in OnMessageResponse.
				signinModel.signin(name, pwd);
			}
			break;
		case R.id.register_tv:
			// sign-up opens a new sign-in screen when it is done, so this one closes
			startActivity(new Intent(this, A1_SignupActivity.class));
			finish();
			break;
		case R.id.forget_tv:
			// This screen stays open behind the reset screen, so the user comes back to it.
			startActivity(new Intent(this, A2_SignForgetPSWActivity.class));
			break;
		}
	}

	private void toast(String text) {
		ToastView toast = new ToastView(this, text);
		// Centred, unlike showShort, so validation messages appear mid-screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies for other URLs are ignored here.
		if (url.endsWith("/user/signin")) {
			STATUS mySta = new STATUS();
			mySta.fromJson(jo.optJSONObject("status"));
			if (mySta.succeed == 1) {
				SESSION.getInstance().uid = signinModel.session.uid;
				SESSION.getInstance().sid = signinModel.session.sid;
				editor.putString("uid", signinModel.session.uid);
				editor.putString("sid", signinModel.session.sid);
				editor.putString("username", signinModel.user.name);
				editor.putString("email", signinModel.user.email);
				// commit writes synchronously, so the values are stored before finish and before
				// the calling screen's onResume reads them.
				editor.commit();
				finish();
			} else {
				// Shows the server's error text; showShort shows nothing when it is empty.
				MyUtils.showShort(mySta.error_desc);
			}
		}
	}
}
