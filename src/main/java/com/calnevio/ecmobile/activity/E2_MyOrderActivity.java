/*
 * Order menu with four rows, one per order state. Each row opens E4_HistoryActivity with a "flag"
 * extra naming its state, using request code 2 and a push-right slide animation.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;

public class E2_MyOrderActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout dfk, dsh, dfh, finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order);
		initView();
	}

	private void initView() {
		MyUtils.back(R.id.back, E2_MyOrderActivity.this);
		dfk = (RelativeLayout) findViewById(R.id.mine_dfk_rl);// 待付款
		dsh = (RelativeLayout) findViewById(R.id.mine_dsh_rl);// 待收货
		dfh = (RelativeLayout) findViewById(R.id.mine_dfh_rl);// 待发货
		finish = (RelativeLayout) findViewById(R.id.mine_ywc_rl);// 已完成

		dfk.setOnClickListener(this);
		dsh.setOnClickListener(this);
		dfh.setOnClickListener(this);
		finish.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_dfk_rl:
			// The variable declared in this case stays in scope for the later cases; each case
			// assigns it before use.
			Intent intent = new Intent(this,E4_HistoryActivity.class);
			intent.putExtra("flag", "await_pay");
			// Started for a result with request code 2, the same for all four states.
			startActivityForResult(intent, 2);
			// Called right after starting the activity so the slide animation applies to that
			// transition.
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.mine_dsh_rl:
			intent = new Intent(this,E4_HistoryActivity.class);
			intent.putExtra("flag", "shipped");
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.mine_dfh_rl:
			intent = new Intent(this,E4_HistoryActivity.class);
			intent.putExtra("flag", "await_ship");
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;

		case R.id.mine_ywc_rl:
			intent = new Intent(this,E4_HistoryActivity.class);
			intent.putExtra("flag", "finished");
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}

	}

}
