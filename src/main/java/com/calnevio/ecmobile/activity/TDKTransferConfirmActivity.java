/*
 * Shows the transfer handed over by the transfer form and sends it after a confirm tap. onCreate
 * reads the four extras, and initView finishes at once if the card, amount or target is missing,
 * otherwise it fills the three labels. Submit checks the password and session, then posts the
 * transfer. A successful response opens the result screen with the amount and closes this one.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

public class TDKTransferConfirmActivity extends BaseActivity implements
		BusinessResponse {
	private TextView submit;
	private TextView transfer_out;
	private TextView transfer_in;
	private TextView money;

	private String cardSn;
	private String pwdStr;
	private String transferSnStr;
	private String moneyStr;

	private DefaultModel loadModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_transfer2);
		cardSn = getIntent().getStringExtra("card_sn");
		transferSnStr = getIntent().getStringExtra("transfer_sn");
		moneyStr = getIntent().getStringExtra("transfer_money");
		pwdStr = getIntent().getStringExtra("card_pwd");
		initView();
	}

	private void initView() {
		MyUtils.back(TDKTransferConfirmActivity.this);

		MyUtils.back(R.id.cancel_tv, TDKTransferConfirmActivity.this);

		transfer_out = (TextView) findViewById(R.id.transfer_out_tv);
		transfer_in = (TextView) findViewById(R.id.transfer_in_tv);

		money = (TextView) findViewById(R.id.transfer_count_tv);

		if (MyUtils.isEmpty(cardSn)) {
			MyUtils.showShort("卡号有误");
			TDKTransferConfirmActivity.this.finish();
			return;
		}

		// moneyStr comes from the form, which has already rejected empty, "." and non-positive
		// amounts.
		if (MyUtils.isEmpty(moneyStr) || Double.parseDouble(moneyStr) <= 0) {
			MyUtils.showShort("金额有误");
			TDKTransferConfirmActivity.this.finish();
			return;
		}

		if (MyUtils.isEmpty(transferSnStr)) {
			MyUtils.showShort("转账账号不能为空");
			TDKTransferConfirmActivity.this.finish();
			return;
		}

		// Values are trimmed for display only; the request sends them as received.
		transfer_out.setText("转出卡号：" + cardSn.trim());
		transfer_in.setText("转入卡号：" + transferSnStr.trim());
		money.setText("转出金额：" + moneyStr);

		submit = (TextView) findViewById(R.id.submit_tv);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					if (MyUtils.isEmpty(pwdStr)) {
						MyUtils.showShort("密码有误");
						TDKTransferConfirmActivity.this.finish();
						return;
					}
					// A session that yields no JSON ends the screen instead of sending a request
					// without a session.
					if (SESSION.getInstance().toJson() == null) {
						MyUtils.showShort("登录出错");
						TDKTransferConfirmActivity.this.finish();
						return;
					}

					transferMoney();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the same single "json" parameter as the balance query, with the amount sent as the
	 * string typed on the form.
	 */
	private void transferMoney() throws Exception {
		loadModel = new DefaultModel(TDKTransferConfirmActivity.this);
		DefaultModel.url = "/card/transfer";

		JSONObject json = new JSONObject();
		json.put("session", SESSION.getInstance().toJson());
		json.put("card_pwd", pwdStr);
		json.put("card_sn", cardSn);

		json.put("transfer_sn", transferSnStr);
		json.put("transfer_money", moneyStr);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("json", json.toString());

		loadModel.params = map;
		loadModel.getInfomation();
		loadModel.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS myStau = new STATUS();
		myStau.fromJson(jo.optJSONObject("status"));
		if (myStau.succeed == 1) {
			if (url.endsWith("/card/transfer")) {
				if (jo != null) {
					JSONObject obj = new JSONObject(DefaultModel.str);
					obj.optString("card_sn");
					obj.optString("card_pwd");
				}

				Intent i = new Intent(TDKTransferConfirmActivity.this,
						TDKTransferOKActivity.class);
				i.putExtra("money", moneyStr);
				startActivity(i);
				// Finishing removes this screen from the back stack, so the same transfer cannot
				// be confirmed again by going back.
				TDKTransferConfirmActivity.this.finish();
			}

		} else {
			MyUtils.showShort(myStau.error_desc);
		}
	}
}
