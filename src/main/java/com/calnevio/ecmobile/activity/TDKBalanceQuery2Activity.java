/*
 * Shows a card number and balance passed in the "card_sn" and "balance" extras, with an OK button
 * that closes the screen. A missing extras bundle or an empty value shows a toast and finishes.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;

public class TDKBalanceQuery2Activity extends BaseActivity {
	TextView card = null;
	TextView balance = null;
	TextView finished = null;
	String cardSn = null;
	String money = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_query2);
		MyUtils.back(this);
		initView();
	}

	private void initView() {
		card = (TextView) findViewById(R.id.cardsn_tv);
		balance = (TextView) findViewById(R.id.balance_tv);
		Bundle bundle = getIntent().getExtras();
		// The return is needed here because the lines below read from the bundle.
		if (bundle == null) {
			MyUtils.showShort("账户为空,请重新再试");
			finish();
			return;
		}
		cardSn = bundle.getString("card_sn");
		money = bundle.getString("balance");
		// finish() does not return from this method, so the labels and the button listener below
		// are still set before the screen closes.
		if (MyUtils.isEmpty(cardSn) || MyUtils.isEmpty(money)) {
			MyUtils.showShort("账户为空,请重新再试");
			finish();
		}
		card.setText("卡号：" + cardSn);
		balance.setText("余额：" + money);
		finished = (TextView) findViewById(R.id.btn_ok);
		finished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TDKBalanceQuery2Activity.this.finish();
			}
		});
	}
}
