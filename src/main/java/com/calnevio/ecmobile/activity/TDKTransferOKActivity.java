/*
 * Shows the transferred amount with a currency sign and offers one way out: the OK button opens
 * the main activity and finishes this screen. onBackPressed is overridden with an empty body, so
 * the back key does nothing here.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;

public class TDKTransferOKActivity extends BaseActivity {

	private TextView btn_ok;
	private TextView ok_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_transfer_ok);
		initView();
	}

	private void initView(){
		btn_ok=(TextView) findViewById(R.id.btn_ok);
		ok_count=(TextView) findViewById(R.id.ok_count);
		
		String money=getIntent().getStringExtra("money");
		// Without the extra, the amount view keeps whatever text the layout gives it.
		if(money!=null){
			ok_count.setText("¥"+money);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(TDKTransferOKActivity.this,EcmobileMainActivity.class);
				startActivity(i);
				TDKTransferOKActivity.this.finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
	}
}
