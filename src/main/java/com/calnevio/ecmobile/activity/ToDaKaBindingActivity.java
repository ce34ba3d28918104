/*
 * Binds a card to the current session by sending its serial number and password to /card/add, and
 * closes the screen once the server reports success. Each submit tap checks that both fields are
 * filled, then builds a new DefaultModel and request and registers this activity as the listener.
 * On failure the server's error text is shown and the screen stays open so the user can retry.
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
import com.calnevio.ecmobile.protocol.CARD_ADD;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.tdkbindingRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ToDaKaBindingActivity extends BaseActivity implements BusinessResponse {
	private EditText account_et;
	private EditText password_et;
	private TextView submit_tv;

	private DefaultModel loadModel = null;
	private HashMap<String, Object> params = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_add1);
		initView();
	}

	private void initView() {
		MyUtils.back(this);
		account_et = (EditText) findViewById(R.id.sn_et);
		password_et = (EditText) findViewById(R.id.password_et);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String account = account_et.getText().toString().trim();
				String password = password_et.getText().toString().trim();
				// Both values are trimmed, so input made only of spaces counts as empty and
				// triggers the toast.
				if(account==null||password==null||account.equals("")||password.equals("")||account.length()<0||password.length()<0){
					Toast.makeText(ToDaKaBindingActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				try {
					// Each tap creates a new model, and each new model gets this activity as its
					// response listener.
					loadModel = new DefaultModel(ToDaKaBindingActivity.this);
					// The url field is static and shared with other screens, so it is set here
					// just before the request.
					DefaultModel.url = "/card/add";
					params = new HashMap<String, Object>();
					tdkbindingRequest bing = new tdkbindingRequest();
					CARD_ADD card = new CARD_ADD();
					card.card_pwd = password;
					card.card_sn = account;
					bing.session = SESSION.getInstance();
					bing.card_add = card;
					// The request wraps the session and card into one object, sent as a single
					// "json" form parameter.
					params.put("json", bing.toJson().toString());
					loadModel.params = params;
					loadModel.getInfomation();
					loadModel.addResponseListener(ToDaKaBindingActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject json, AjaxStatus status)
			throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(json.optJSONObject("status"));
		if (mySta.succeed == 1) {
			// Only the card-add reply closes the screen after its success toast.
			if (url.endsWith("/card/add")) {
				MyUtils.showShort("绑定成功");
				finish();
			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}
}
