/*
 * Shows an about screen with the app's version and checks for updates through the Umeng update
 * agent, both automatically when the screen opens and when the user taps the check-update text.
 * One listener turns each update result into a dialog or a short toast.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutTodakaActivity extends BaseActivity{
	
	private TextView checkupdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.abouttodaka);
    	// initView runs before update so the result listener is already registered when the
    	// automatic check reports back.
    	initView();
    	
		UmengUpdateAgent.setUpdateOnlyWifi(false); //目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		// the listener shows the update dialog itself
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.update(this);
	}

	private void initView() {
		MyUtils.back(this);
		TextView version_code = (TextView) findViewById(R.id.version_code);
		version_code.setText("通达卡:"+MyUtils.getVersionCode(this));//设置版本号
		checkupdate =  (TextView) findViewById(R.id.checkupdate);//检查更新
		checkupdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual check also reports through the listener set below, so it can show the
				// no-update and timeout toasts.
				UmengUpdateAgent.forceUpdate(AboutTodakaActivity.this);
				
			}
		});
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status codes not listed here, such as 2, fall to default and show nothing.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(AboutTodakaActivity.this, updateInfo);
					break;
				case 1: // has no update
					MyUtils.showShort("已是最新版本!");
					break;
				case 3: // time out
					MyUtils.showShort("连接超时，请稍候重试");
					break;
				default:
					break;
				}
			}
		});
	}
	
	

}
