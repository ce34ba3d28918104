package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;

public class ToDaPayOkActivity extends BaseActivity {
	private TextView ok_count, btn_ok;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_pay_ok);
		initView();
	}

	private void initView() {
		String money = getIntent().getStringExtra("money");
		type = getIntent().getStringExtra("type");
		// A life payment shows the "money" extra plus its 2 yuan fee, so "10.5" shows "¥ 12.5"; a
		// shop order shows what was paid. parseDouble throws if the extra is missing or not numeric.
		Double money_amount = Double.parseDouble(money) + ("life".equals(type) ? 2 : 0);
		ok_count = (TextView) findViewById(R.id.ok_count);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		ok_count.setText("¥ " + money_amount);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty type the button does nothing. Any other type just closes this
				// page.
				if (!MyUtils.isEmpty(type)) {
					if (type.equals("shop")) {
						// 返回购物
						MyUtils.startForIntent(ToDaPayOkActivity.this,
								B1_ProductListActivity.class);
					} else if (type.equals("life")) {
						// 返回生活缴费
						MyUtils.startForIntent(ToDaPayOkActivity.this,
								LifePaymentActivity.class);
					}
					finish();
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		// The null-safe compare lets back work without a type. Back always finishes, and only
		// "shop" and "life" open a page first.
		if ("shop".equals(type)) {
			// 返回购物
			MyUtils.startForIntent(this, B1_ProductListActivity.class);
		} else if ("life".equals(type)) {
			// 返回生活缴费
			MyUtils.startForIntent(this, LifePaymentActivity.class);
		}
		finish();
	}
}
