/*
 * Changes the user's password. A tap on the confirm button reads the three fields and checks them
 * in order: old password present, new password 6 to 20 characters, different from the old one, and
 * matching the confirmation. Only then does revisePsw send the three values with the current
 * SESSION to /user/edit_pwd through a DefaultModel. OnMessageResponse handles the reply: on
 * success, or on error code 15008, it clears the session's uid and sid and the stored userInfo
 * entries, opens the sign-in screen and closes this one.
 */
package com.calnevio.ecmobile.activity;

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
import com.calnevio.ecmobile.protocol.userRevisePwd;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class E3_ChangePssword extends BaseActivity implements BusinessResponse{
	private EditText originalPSW , newPSW , oncePSW;
	private TextView send;
	/**
	 * Values captured on each tap and read by revisePsw when it builds the request.
	 */
	private String oldPSW = null;
	private String newpswStr = null;
	private String oncepswStr = null;
	private DefaultModel loadModel = null;
	HashMap<String, Object> params = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_password_change);
		initView();
	}
	private void initView(){
		MyUtils.back(this);
		originalPSW = (EditText)findViewById(R.id.oldpwd_et);
		newPSW = (EditText)findViewById(R.id.newpwd_et);
		oncePSW = (EditText)findViewById(R.id.confirmpwd_et);
		send = (TextView)findViewById(R.id.confirm_tv);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are trimmed first, so " abc123 " counts as six characters and stray
				// spaces never reach the server.
				oldPSW = originalPSW.getText().toString().trim();
				 newpswStr = newPSW.getText().toString().trim();
				 oncepswStr = oncePSW.getText().toString().trim();
				if(oldPSW!=null && !oldPSW.equals("")){
					// The length check uses the trimmed value: 5 characters fail, 6 and 20 pass,
					// 21 fail.
					if(newpswStr.length() >= 6 && newpswStr.length() <= 20 && !newpswStr.equals("") && newpswStr != null){
						// A new password equal to the old one is refused before the confirmation
						// is compared.
						if(newpswStr.equals(oldPSW)){
							Toast.makeText(E3_ChangePssword.this, "新密码和老密码一样", Toast.LENGTH_SHORT).show();
						}else{
							if(!newpswStr.trim().equals(oncepswStr.trim())){
								Toast.makeText(E3_ChangePssword.this, "密码输入不一致", Toast.LENGTH_SHORT).show();
							}else{
								revisePsw();
							}
						}
						
					}else{
						Toast.makeText(E3_ChangePssword.this, "密码在6-20位", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(E3_ChangePssword.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	public void revisePsw(){
		try{
			loadModel = new DefaultModel(this);
			// url is a static field of DefaultModel, shared by every instance (E7_GOUKA also sets
			// it), so it is set right before each request that needs it.
			DefaultModel.url = "/user/edit_pwd";
			HashMap<String, Object> params = new HashMap<String, Object>();
			userRevisePwd pwd = new userRevisePwd();
			 pwd.comfirm_password = oncepswStr;
			 pwd.new_password = newpswStr;
			 pwd.old_password = oldPSW;
			 pwd.session = SESSION.getInstance();
			// The whole userRevisePwd object travels as one JSON string under the "json"
			// parameter.
			params.put("json", pwd.toJson().toString()); 
			loadModel.params = params;
			loadModel.getInfomation();
			loadModel.addResponseListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if(mySta.succeed == 1){
			if(url.endsWith("/user/edit_pwd")){
				// Clearing uid and sid, here and in the kept prefs as sign-out does, means the user has
				// to sign in again, with the new password.
				SESSION.getInstance().uid = null;
				SESSION.getInstance().sid = null;
				getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("uid", "").putString("sid", "").putString("username", "").commit();
				MyUtils.startForIntent(E3_ChangePssword.this, A0_SigninActivity.class);
				this.finish();
			}
		}else{
			// Error 15008 gets the same treatment as a successful change: session cleared, stored
			// values emptied and sign-in opened.
			if(mySta.error_code == 15008){
				SESSION.getInstance().uid = null;
				SESSION.getInstance().sid = null;
				getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("uid", "").putString("sid", "").putString("username", "").commit();
				MyUtils.startForIntent(E3_ChangePssword.this, A0_SigninActivity.class);
				this.finish();
			}else{
			}
			// error_desc is shown on every failure, including 15008, after the sign-in screen has
			// been started.
			MyUtils.showShort(mySta.error_desc);
		}
	}
}
