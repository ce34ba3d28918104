/*
 * First step of the password reset: proves the user controls a phone number before
 * A2_SignForgetPSW2Activity sets the new password. The code button requests a token from
 * /token_aes, whose reply triggers sendSMS to /user/get_pwd_send; a successful send keeps the
 * response cookies and starts a countdown on the button. The next button then posts the number and
 * typed code with those cookies to /user/get_pwd_yz, and that reply yields the code and uid passed
 * to the next screen. All replies are routed by URL suffix in OnMessageResponse.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class A2_SignForgetPSWActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private EditText mobile_et = null;
	private EditText verify_et = null;
	private TextView next_tv = null;
	private TextView verify_code_tv = null;
	protected Timer myTimer;
	private String mobilenumber = null;
	private String verifycode = null;

	protected  int waitTime = 120;
	HashMap<String, Object> params = null;

	protected DefaultModel loadModel;

	/**
	 * Null until /user/get_pwd_send succeeds; the next button refuses to verify without them, and
	 * they are sent with the verification request.
	 */
	private List<Cookie> cookies = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_getpassword1);
		initView();
		
	}

	private void initView() {
		MyUtils.back(this);
		mobile_et = (EditText) findViewById(R.id.mobile_et);
		verify_et = (EditText) findViewById(R.id.verify_et);
		next_tv = (TextView) findViewById(R.id.next_tv);
		verify_code_tv = (TextView) findViewById(R.id.verify_code_tv);
		verify_code_tv.setOnClickListener(this);

		next_tv.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Both fields are read on every click, so each branch sees the current input.
		mobilenumber = mobile_et.getText().toString();
		verifycode = verify_et.getText().toString();
		switch (v.getId()) {
		case R.id.verify_code_tv:
			// The raw text must be 11 characters while MyUtils.isMobileNO sees the trimmed text,
			// so a number with surrounding spaces fails the length check.
			if (mobilenumber.length() == 11&& !MyUtils.isEmpty(mobilenumber) && MyUtils.isMobileNO(mobilenumber.trim())) {
				if (loadModel == null) {
					loadModel = new DefaultModel(A2_SignForgetPSWActivity.this);
					loadModel.addResponseListener(A2_SignForgetPSWActivity.this);
				}
				DefaultModel.url = "/token_aes";
				loadModel.getInfomation();

			} else {
				Toast.makeText(A2_SignForgetPSWActivity.this, "手机号有误", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.next_tv:
			verifycode = verify_et.getText().toString();
			if (mobilenumber!=null&&mobilenumber.length()==11) {
				// the server checks the typed code against the one it texted
				if(!MyUtils.isEmpty(verifycode)&&cookies!=null){
					// A new model replaces loadModel on each verify and gets its listener after
					// the call; later token and SMS requests reuse this instance, since sendSMS
					// only creates one when loadModel is null.
					loadModel = new DefaultModel(A2_SignForgetPSWActivity.this);					
					DefaultModel.url = "/user/get_pwd_yz";
					params = new HashMap<String, Object>();
					params.put("mobile", mobilenumber);
					params.put("sms_verifycode", verifycode);
					loadModel.params = params;
					// Unlike the token and SMS calls, this one passes the saved cookies to
					// getInfomation.
					loadModel.getInfomation(cookies);
					loadModel.addResponseListener(A2_SignForgetPSWActivity.this);
				}else{
					Toast.makeText(A2_SignForgetPSWActivity.this, "验证码不对", Toast.LENGTH_SHORT).show();
				}				
			}else{
				Toast.makeText(A2_SignForgetPSWActivity.this, "手机号码格式不对", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:

			break;
		}

	}

	/**
	 * Called only with a non-empty token from /token_aes; mobile and token are sent as separate
	 * plain parameters rather than one JSON string.
	 */
	private void sendSMS(String token){
		
		if (loadModel == null) {
			loadModel = new DefaultModel(A2_SignForgetPSWActivity.this);
			loadModel.addResponseListener(A2_SignForgetPSWActivity.this);
		}
		DefaultModel.url = "/user/get_pwd_send";
		params = new HashMap<String, Object>();
		params.put("mobile", mobilenumber);
		params.put("token", token);
		loadModel.params = params;
		loadModel.getInfomation();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/user/get_pwd_send")) {
				cookies = status.getCookies();
				verifySend();
			} else if (url.endsWith("/user/get_pwd_yz")) {
				// The code and uid are parsed from the static DefaultModel.str text rather than
				// from jo; text that is not valid JSON throws JSONException out of this method.
				JSONObject json = new JSONObject(DefaultModel.str);
				if (json != null) {
					Intent i = new Intent(A2_SignForgetPSWActivity.this, A2_SignForgetPSW2Activity.class);
					String code = json.optString("code");
					String uid = json.optString("uid");
					if (code != null) {
						i.putExtra("code", code);
						i.putExtra("uid", uid);
						startActivity(i);
					}else{
						Toast.makeText(A2_SignForgetPSWActivity.this, "验证出错", Toast.LENGTH_SHORT).show();
					}

				}

			}else if(url.endsWith("/token_aes")){
				// An empty data.token shows an error and no SMS is requested.
				String token=jo.optJSONObject("data").optString("token");
				if(!MyUtils.isEmpty(token)){
					sendSMS(token);
				}else{
					MyUtils.showShort("数据有误");
				}
			}
		}else{
			// Any failure only shows error_desc; a running countdown keeps going.
			MyUtils.showShort(mySta.error_desc);
		}
	}
	
	/**
	 * Disables the button and schedules ticks after 100 ms and then every second; the Timer thread
	 * only decrements waitTime and posts SENDCODE, leaving view updates to myHandler.
	 */
	public void verifySend(){
		verify_code_tv.setClickable(false);		
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				waitTime--;
				myHandler.sendEmptyMessage(SENDCODE);
			}
		}, 100, 1000);
	}
	
	private static final int SENDCODE = 1;


	/**
	 * Runs on the activity's thread, which created it. The first countdown runs from 120, showing
	 * 119s on the first tick; at 0 the timer is cancelled and the button re-enabled, and waitTime
	 * is reset to 90, so later countdowns start from 90.
	 */
	Handler myHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDCODE:
				if (waitTime > 0) {
					verify_code_tv.setBackgroundResource(R.color.blue);
					verify_code_tv.setText(waitTime+"s");
				} else {
					myTimer.cancel();
					myTimer = null;
					verify_code_tv.setClickable(true);
					verify_code_tv.setBackgroundResource(R.color.main_color);
					verify_code_tv.setText("点击获取");
					waitTime = 90;
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
}
