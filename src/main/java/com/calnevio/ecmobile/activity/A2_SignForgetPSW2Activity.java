/*
 * Second step of the password reset: collects a new password twice and submits it together with
 * the code and uid passed in by A2_SignForgetPSWActivity. A matching password of 6 to 20
 * characters is sent to /user/get_edit_pwd. OnMessageResponse then returns to the sign-in screen
 * on success or on error code 15008.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//选密码进行更改。
public class A2_SignForgetPSW2Activity extends BaseActivity implements BusinessResponse {

	private TextView confirm_tv;
	private EditText newpwd_et = null;
	private EditText confirmpwd_et = null;
	private DefaultModel loadModel = null;
	private String newPSW = null;
	private String againPSW = null;
	private String code=null;
	private String uid=null;
	private HashMap<String, Object> params = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_getpassword2);
		initView();

	}

	private void initView() {
		MyUtils.back(this);

		// Both extras come from the verified code step; code is sent as its own key and uid inside
		// the session object.
		code = getIntent().getStringExtra("code");
		uid = getIntent().getStringExtra("uid");
		newpwd_et = (EditText) findViewById(R.id.newpwd_et);
		confirmpwd_et = (EditText) findViewById(R.id.confirmpwd_et);
		confirm_tv = (TextView) findViewById(R.id.confirm_tv);
		confirm_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both inputs are trimmed first, so " abc123 " counts as six characters and passes
				// the 6-to-20 range check below.
				newPSW = newpwd_et.getText().toString().trim();
				againPSW = confirmpwd_et.getText().toString().trim();
				if (newPSW != null && againPSW != null) {
					if (!newPSW.equals(againPSW)) {
						Toast.makeText(A2_SignForgetPSW2Activity.this, "密码不一致", Toast.LENGTH_SHORT).show();
					} else if (newPSW.length() <= 20
							&& newPSW.length() >= 6) {

						loadModel = new DefaultModel(A2_SignForgetPSW2Activity.this);
						DefaultModel.url = "/user/get_edit_pwd";
						JSONObject json = new JSONObject();
						try {
							// The object from SESSION.getInstance() is modified in place, given
							// this uid and an empty sid, before being serialized into the request.
							SESSION sio = SESSION.getInstance();
							sio.uid=uid;
							sio.sid="";
						
							json.put("code", code);
							json.put("session", sio.toJson());
							json.put("new_password", newPSW);
							json.put("comfirm_password", againPSW);	
							// Everything travels as one JSON string under the single key "json".
							params = new HashMap<String, Object>();
							params.put("json", json.toString());
							loadModel.params = params;
							loadModel.getInfomation();
							loadModel.addResponseListener(A2_SignForgetPSW2Activity.this);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(A2_SignForgetPSW2Activity.this, "请输入6到20位密码", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(A2_SignForgetPSW2Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();

				}

			}
		});
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta=new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// Only the /user/get_edit_pwd reply is handled; failures other than 15008 leave the user
		// on this screen with no message.
		if (url.endsWith("/user/get_edit_pwd")) {
			if(mySta.succeed==1){
		    	Intent i = new Intent(A2_SignForgetPSW2Activity.this, A0_SigninActivity.class);
				// back to the sign-in that opened the reset, closing the reset forms above it
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}else if(mySta.error_code==15008){
				MyUtils.showShort(mySta.error_desc);
				Intent i = new Intent(A2_SignForgetPSW2Activity.this, A0_SigninActivity.class);
				startActivity(i);
			}
		}
	}
}
