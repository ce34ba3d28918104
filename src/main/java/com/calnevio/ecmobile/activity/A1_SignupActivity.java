/*
 * Registers a new account by phone number in two stages. Tapping the code button fetches a token
 * from /token_aes, the token reply triggers sendSMS to /user/mobile_send, and a successful send
 * starts a countdown on the button and keeps the response cookies. Tapping register validates the
 * form and, only once those cookies exist, hands number, password, typed code and cookies to
 * RegisterModel.signup. Replies from both models arrive in OnMessageResponse and are routed by the
 * URL's suffix. The countdown is driven by a Timer that posts ticks to myHandler, which updates
 * the button.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.model.RegisterModel;
import com.calnevio.ecmobile.protocol.FIELD;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class A1_SignupActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	public static Map<Integer, EditText> edit = null;
	private RegisterModel registerModel;
	private TextView register;
	private ImageView back;
	private String mobileNumber, code;
	private String passwordStr;
	private String passwordRepeatStr;
	private EditText userMobile;
	/**
	 * Set from the /user/mobile_send reply; signup refuses to run while this is null, so the SMS
	 * step must succeed first, and the same cookies go with the signup request.
	 */
	private List<Cookie> cookies;
	private EditText identifyCode;
	private TextView sendVerifyCode;
	
	/**
	 * Static, so it is shared by every instance of this screen; the tick handler, the 11012 error
	 * branch and onStop each cancel it and set it back to null.
	 */
	private static Timer myTimer = null;
	private static final int SENDCODE = 1;
	
	private EditText password;
	private EditText passwordRepeat;
	private RelativeLayout yhxy_rl;
	/**
	 * Created lazily on the first code request and reused for the token and SMS calls;
	 * registerModel carries only signup, but both report to this activity.
	 */
	private DefaultModel loadModel = null;
	 private ArrayList<String> items = new ArrayList<String>();
	 private ArrayList<FIELD> fields = new ArrayList<FIELD>();
	private boolean flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_register);		
		resource = this.getBaseContext().getResources();
		back = (ImageView) findViewById(R.id.register_back);		
		register = (TextView) findViewById(R.id.register_register);
		userMobile= (EditText) findViewById(R.id.mobile_et);
		identifyCode= (EditText) findViewById(R.id.verify_et);			
		sendVerifyCode = (TextView) findViewById(R.id.verify_code_tv);
		sendVerifyCode.setOnClickListener(this);		
		password = (EditText) findViewById(R.id.register_password1);
		passwordRepeat = (EditText) findViewById(R.id.register_password2);
		yhxy_rl = (RelativeLayout) findViewById(R.id.yhxy_rl);
		yhxy_rl.setOnClickListener(this);
		back.setOnClickListener(this);
		register.setOnClickListener(this);	
		registerModel = new RegisterModel(this);
		registerModel.addResponseListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_back:
			finish();
			break;
		case R.id.register_register:
			mobileNumber = userMobile.getText().toString();
			passwordStr = password.getText().toString();
			passwordRepeatStr = passwordRepeat.getText().toString();
			String user = resource.getString(R.string.user_name_cannot_be_empty);
			String pass = resource.getString(R.string.password_cannot_be_empty);
			resource.getString(R.string.fault);
			String passw = resource.getString(R.string.password_not_match);
			resource.getString(R.string.required_cannot_be_empty);
			
			// Checks run in this order and the first failure shows its message and returns; e.g. a
			// full form with a five-character password passes the code, empty-number and length-11
			// checks and stops at password_too_short.
			if(MyUtils.isEmpty(identifyCode.getText().toString())){
				Toast.makeText(A1_SignupActivity.this, "验证码为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if ("".equals(mobileNumber)) {
				ToastView toast = new ToastView(A1_SignupActivity.this,user);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (mobileNumber.length() != 11) {
				ToastView toast = new ToastView(
						A1_SignupActivity.this, resource.getString(R.string.username_too_long));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if ("".equals(passwordStr)) {
				ToastView toast = new ToastView(A1_SignupActivity.this,pass);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (passwordStr.length() < 6) {
				ToastView toast = new ToastView(
						A1_SignupActivity.this, resource.getString(R.string.password_too_short));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}else if (passwordStr.length() > 20) {
				ToastView toast = new ToastView(A1_SignupActivity.this, resource.getString(R.string.password_too_long));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}else if (!passwordStr.equals(passwordRepeatStr)) {
				ToastView toast = new ToastView(A1_SignupActivity.this,passw);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			signup();
			break;
		case  R.id.verify_code_tv:
			// The number must be non-empty, 11 characters and accepted by MyUtils.isMobileNO
			// before the token request is sent.
			if(userMobile.getText().toString()!=null&&!userMobile.getText().toString().equals("")){		
				if(userMobile.getText().toString().length()==11&&MyUtils.isMobileNO(userMobile.getText().toString())){
					if (loadModel == null) {
						loadModel = new DefaultModel(A1_SignupActivity.this);
						loadModel.addResponseListener(A1_SignupActivity.this);
					}												
					// The static DefaultModel.url is set just before each getInfomation call; the
					// reply comes back to OnMessageResponse, whose /token_aes branch continues
					// with sendSMS.
					DefaultModel.url= "/token_aes";
					loadModel.getInfomation();	
				}else{
					Toast.makeText(A1_SignupActivity.this, "手机号无效", Toast.LENGTH_SHORT).show();
				}									
			}else {
				Toast.makeText(A1_SignupActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.yhxy_rl:
			Intent i = new Intent(A1_SignupActivity.this, NewsWebActivity.class);
			i.putExtra("agreement", 1);
			startActivity(i);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
	}
	
	/**
	 * Second request of the code flow, called only with a non-empty token from /token_aes; token
	 * and mobile are wrapped into one JSON string sent under the single key "json".
	 */
	private void sendSMS(String token){
	
		try {
			if (loadModel == null) {
				loadModel = new DefaultModel(A1_SignupActivity.this);
				loadModel.addResponseListener(A1_SignupActivity.this);
			}												
			DefaultModel.url= "/user/mobile_send";		
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("mobile", userMobile.getText().toString());			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("json", json.toString());
			loadModel.params = params;
			loadModel.getInfomation();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Disables the button and schedules ticks after 100 ms and then every second; each tick only
	 * decrements waitTime on the Timer thread and posts SENDCODE, leaving view changes to
	 * myHandler.
	 */
	public void verifySend(){
		sendVerifyCode.setClickable(false);		
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				waitTime--;
				myHandler.sendEmptyMessage(SENDCODE);
			}
		}, 100, 1000);
	}
	private int waitTime = 120;	
	/**
	 * Created on the activity's thread, so handleMessage runs there. From 120 the first tick shows
	 * 119s, and the 120th tick brings waitTime to 0, which cancels the timer, re-enables the
	 * button and restores 120 for the next request.
	 */
	Handler myHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDCODE:
				if (waitTime > 0) {
					sendVerifyCode.setBackgroundResource(R.color.blue);
					sendVerifyCode.setText(waitTime+"s");
				} else {
					myTimer.cancel();
					myTimer = null;
					sendVerifyCode.setClickable(true);
					sendVerifyCode.setBackgroundResource(R.color.main_color);
					sendVerifyCode.setText("点击获取");
					waitTime = 120;
				}
				break;		
			}
			super.handleMessage(msg);
		};
	};
	
	public void signup() {
		if (flag) {
			CloseKeyBoard();
			String code=identifyCode.getText().toString();	
			// Without cookies from a successful SMS send no request is made and the user is asked
			// to send a code first.
			if(cookies==null){
				MyUtils.showShort("请发送验证码");
			}else{
				registerModel.signup(mobileNumber, passwordStr, "", fields,code,cookies);
			}
			
		}
	}


	Resources resource;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta=new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// Only replies with succeed 1 reach the per-URL branches; any failure shows error_desc,
		// and error_code 11012 also stops the countdown and re-enables the code button with
		// waitTime back at 120.
		if(mySta.succeed==1){
			if (url.endsWith("/user/signup")) {
				// Success opens the sign-in screen and finishes this one; the welcome toast is
				// shown after finish().
				Intent intent = new Intent(A1_SignupActivity.this,A0_SigninActivity.class);	
				startActivity(intent);
				finish();
				String wel = resource.getString(R.string.welcome);
				ToastView tv = new ToastView(A1_SignupActivity.this,wel);
				tv.setGravity(Gravity.CENTER, 0, 0);
				tv.show();						
			}else if(url.endsWith("/user/mobile_send")){
				verifySend();
				cookies = status.getCookies();
			}else if(url.endsWith("/token_aes")){
				// The token is read from data.token; an empty token shows an error instead of
				// requesting the SMS.
				String token=jo.optJSONObject("data").optString("token");
				if(!MyUtils.isEmpty(token)){
					sendSMS(token);
				}else{
					MyUtils.showShort("数据有误");
				}
			}
		}else{
			MyUtils.showShort(mySta.error_desc);
			if(mySta.error_code==11012){
				if(myTimer!=null){
					myTimer.cancel();
					myTimer=null;
				}
				sendVerifyCode.setClickable(true);
				sendVerifyCode.setBackgroundResource(R.color.main_color);
				sendVerifyCode.setText("点击获取");
				waitTime=120;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		if(myTimer!=null){
			// Ends the countdown as its last tick does, so the code can be asked for again on return.
			waitTime = 0;
			myHandler.removeMessages(SENDCODE);
			myHandler.handleMessage(myHandler.obtainMessage(SENDCODE));
		}
		super.onStop();
	}
	
	/**
	 * Clears focus from the mobile field and hides the keyboard using that field's window token;
	 * signup calls it before sending.
	 */
	public void CloseKeyBoard(){
		userMobile.clearFocus();
    	InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// 隐藏当前输入框的软键盘
        imm.hideSoftInputFromWindow(userMobile.getWindowToken(), 0);        
	}
	
	

}
