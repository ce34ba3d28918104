/*
 * Shows the signed-in user's name, rank level and collection count, loaded once through
 * UserInfoModel when the screen is created. Also offers password change and sign-out. Sign-out
 * clears the session ids in memory and in the "userInfo" preferences before opening sign-in and
 * closing this screen.
 */
package com.calnevio.ecmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.UserInfoModel;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.USER;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class E1_UserInfo extends BaseActivity implements View.OnClickListener,
		BusinessResponse {

	private TextView name, level, collect;
	private RelativeLayout passwprd_change_rl;
	private SharedPreferences.Editor editor;
	private SharedPreferences share;
	private TextView relogin_tv = null;
	private UserInfoModel user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_info_new);
		initView();
	}

	private void initView() {
		MyUtils.back(E1_UserInfo.this);
		name = (TextView) findViewById(R.id.info_name_tv);
		level = (TextView) findViewById(R.id.info_rankname_tv);
		collect = (TextView) findViewById(R.id.info_collectnum_tv);
		passwprd_change_rl = (RelativeLayout) findViewById(R.id.passwprd_change_rl);
		relogin_tv = (TextView) findViewById(R.id.relogin_tv);
		relogin_tv.setOnClickListener(this);
		passwprd_change_rl.setOnClickListener(this);

		user = new UserInfoModel(this);
		// The reply is handled in OnMessageResponse, which reads the model's user field.
		user.getUserInfo();
		user.addResponseListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.passwprd_change_rl:
			Intent i = new Intent(E1_UserInfo.this, E3_ChangePssword.class);
			startActivity(i);

			break;
		case R.id.relogin_tv:
			Intent intent = new Intent(E1_UserInfo.this, A0_SigninActivity.class);
			// Both session ids are nulled in memory, so the shared SESSION no longer holds this
			// user.
			SESSION.getInstance().sid = null;
			SESSION.getInstance().uid = null;

			share = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
			editor = share.edit();
			editor.putString("uid", "");
			editor.putString("sid", "");
			editor.putString("username", "");
			// commit writes synchronously, so the blanked uid, sid and username are on disk before
			// the sign-in screen starts.
			editor.commit();

			startActivity(intent);
			// Tells Umeng analytics that the user profile signed off.
			MobclickAgent.onProfileSignOff();
			// Closing this screen means pressing Back from sign-in does not return to the old
			// account's info.
			finish();
			break;

		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The data comes from the model's user field, not from jo; a null user leaves the labels
		// as they were.
		if (url.endsWith("/user/info")) {
			USER u = user.user;
			if (u != null) {
				name.setText(u.name);
				// Concatenating an empty string turns the level into a String for setText.
				level.setText(u.rank_level+"");
				collect.setText(u.collection_num);
			}
		}

	}

}
