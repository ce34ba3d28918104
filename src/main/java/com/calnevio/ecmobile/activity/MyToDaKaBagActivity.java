/*
 * Card-bag menu screen that decides, from the server's card list, whether card-dependent actions
 * may open. On every resume getCardLength asks CardModel for the list, and OnMessageResponse sets
 * hasCard to whether that list is non-empty. onClick routes the seven menu items: balance query,
 * password change, transfer and transaction query need hasCard, otherwise delayIntent shows a
 * toast and later opens the binding screen. Card management, transfer records and quick take open
 * whatever hasCard holds. Because hasCard starts false, taps made before the first list response
 * arrives take the binding path.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 : 我的卡包
 */

public class MyToDaKaBagActivity extends BaseActivity implements View.OnClickListener,BusinessResponse
{
	// 我的卡管理
	private TextView kgl_tv,//卡管理
					 jycx_tv,//交易查询
					 xgmm_tv,//修改密码
					 yecx_tv,//余额查询
					 zz_tv,//转账
					 ksq_tv,//快速取
					 zzjl_tv;//转账记录
	/**
	 * Created lazily in getCardLength and kept for the activity's life, so the response listener
	 * is registered only once even though the list is requested on every resume.
	 */
	private CardModel cardModel;
	/**
	 * Only OnMessageResponse writes this, and only after a successful card-list response; a failed
	 * request leaves the previous value in place.
	 */
	private boolean hasCard = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.card);
		initView();
	}
	/**
	 * Issues the card-list request; the result is not returned here but delivered to
	 * OnMessageResponse through the registered listener. A JSONException is only printed, leaving
	 * hasCard unchanged.
	 */
	private void getCardLength(){
		try {
			if(cardModel==null){
				cardModel = new CardModel(this);
				cardModel.addResponseListener(this);
			}
			cardModel.getCardList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Holds the timer most recently started by delayIntent; its task sets it back to null after it
	 * runs.
	 */
	Timer time = null;
	

	/**
	 * Binds the back button and points all seven menu items at this activity's onClick.
	 */
	private void initView() {
		MyUtils.back(R.id.back,this);
		kgl_tv = (TextView) findViewById(R.id.kgl_tv);
		jycx_tv = (TextView) findViewById(R.id.jycx_tv);
		xgmm_tv = (TextView) findViewById(R.id.xgmm_tv);
		yecx_tv = (TextView) findViewById(R.id.yecx_tv);
		zz_tv = (TextView) findViewById(R.id.zz_tv);
		ksq_tv = (TextView) findViewById(R.id.ksq_tv);
		zzjl_tv = (TextView) findViewById(R.id.zzjl_tv);
		zzjl_tv.setOnClickListener(this);
		jycx_tv.setOnClickListener(this);
		kgl_tv.setOnClickListener(this);
		xgmm_tv.setOnClickListener(this);
		yecx_tv.setOnClickListener(this);
		zz_tv.setOnClickListener(this);
		ksq_tv.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.kgl_tv://卡管理 绑定
			MyUtils.startForIntent(this, MyToDaKaActivity.class);
			break;
		case R.id.yecx_tv://余额查询
			if(hasCard){
				MyUtils.startForIntent(this, TDKBalanceQueryActivity.class);
			}else{
				delayIntent();
			}
			break;
		case R.id.xgmm_tv://修改密码
			if(hasCard){
				MyUtils.startForIntent(this, TDKRevisePswActivity.class);
			}else{
				delayIntent();
			}
			break;
		case R.id.zz_tv://转账
			if(hasCard){
				MyUtils.startForIntent(this, TDKTransferActivity.class);
			}else{
				delayIntent();
			}
			break;
		case R.id.zzjl_tv://转账记录
			MyUtils.startForIntent(this, TDKTransferQueryActivity.class);
			break;
		case R.id.jycx_tv://交易查询
			if(hasCard){
				MyUtils.startForIntent(this, TDKBusinessQueryActivity.class);
			}else{
				delayIntent();
			}
			break;
		case R.id.ksq_tv://快速取
			MyUtils.startForIntent(this, E7_GOUKA.class);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// Requested on every resume rather than once in onCreate, so a card bound on another
		// screen is reflected when the user comes back here.
		getCardLength();
		super.onResume();
	}
	/**
	 * Shows the no-card toast, then opens the binding screen after 1000 ms. The timer is scheduled
	 * with a 1 ms period, so the task cancels its own timer on its first run to stop it repeating;
	 * a second tap within the second has already put another timer in time.
	 */
	private void delayIntent(){
		Toast.makeText(this, "没有绑定卡", Toast.LENGTH_SHORT).show();
		final Timer timer = time = new Timer();
		time.schedule(new TimerTask() {
			@Override
			public void run() {
				MyUtils.startForIntent(MyToDaKaBagActivity.this, ToDaKaBindingActivity.class);
				timer.cancel();
				time = null;
			}
		}, 1000L, 1);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both the top-level status in the response and the model's own parsed card response must
		// report success before hasCard is touched.
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/card/list")&&cardModel.cardresopnse.status.succeed==1) {
				// A null list and an empty list both count as having no card.
				if (cardModel.cardList!=null&&cardModel.cardList.size()>0) {
					hasCard = true;
				}else{
					hasCard = false;
				}
			}
		} 
	}
}
