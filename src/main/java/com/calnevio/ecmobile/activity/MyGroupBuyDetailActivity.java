/*
 * Shows one group-buy offer whose id arrives as the "goods_id" extra. onCreate asks
 * GroupDetailModel for the details and the HTML description, and OnMessageResponse tells the
 * replies apart by URL suffix to fill the texts, banner pager and WebView. The buy button first
 * needs a stored uid and then asks for the address list. If that list is empty, the new-address
 * screen opens; otherwise groupBuy is sent, and its "group_buy" reply opens checkout with the
 * current price. While the offer runs, a Timer posts message 5 to the main-thread handler each
 * second to redraw the time left, and stopCountdown ends it.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.Utils.TimeUtil;
import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.Bee_PageAdapter;
import com.calnevio.ecmobile.model.AddressModel;
import com.calnevio.ecmobile.model.GroupDetailModel;
import com.calnevio.ecmobile.protocol.PHOTO;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyGroupBuyDetailActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	private WebView detail_wv;
	private ViewPager viewPager;
	private Bee_PageAdapter bannerPageAdapter;
	private ArrayList<View> bannerListView;
	private CirclePageIndicator viewpagerIndicator;
	private GroupDetailModel dataModel;
	private TextView title_tv,nowbuy,price_tv,starttime_tv,endtime_tv,ysc_tv,status_tv;
	private static final int REQUEST_SPECIFICATION = 2;
	/**
	 * Request code used when checkout is opened from the group_buy reply; onActivityResult only
	 * passes results on to super.
	 */
	private static final int REQUEST_SHOPPINGCAR = 1;
	private Resources resource;
	private Date date = null;
	private ImageView vp_default_iv;
	private Long starttime = null;
	private Long endTime = null;
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Timer timer;
	private SimpleDateFormat df;
	private String uid = "";//会员ID
	private int screenWidth = 0;//成员变量，保存屏幕信息
	private ArrayList<PHOTO> arrayPictures;//图片数组
	private AddressModel addressModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_detail);
		initView();
		addressModel = new AddressModel(this);
		addressModel.addResponseListener(this);
		dataModel = new GroupDetailModel(this);
		dataModel.addResponseListener(this);
		// A missing extra skips both requests, and an id that is not numeric makes
		// Integer.parseInt throw NumberFormatException.
		dataModel.group_id = getIntent().getStringExtra("goods_id");
		if(dataModel.group_id != null){
			// Two requests go out together, and their replies come back separately through
			// OnMessageResponse.
			dataModel.fetchGroupDetail(Integer.parseInt(dataModel.group_id));
			dataModel.goodsDesc(Integer.parseInt(dataModel.group_id));
		}
	}
	private void initView() {
		MyUtils.back(this);
		DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    screenWidth = dm.widthPixels; 
		status_tv = (TextView)findViewById(R.id.status_tv);
		starttime_tv = (TextView)findViewById(R.id.starttime_tv);
		endtime_tv = (TextView)findViewById(R.id.endtime_tv);
		ysc_tv = (TextView)findViewById(R.id.ysc_tv);
		vp_default_iv = (ImageView)findViewById(R.id.vp_default_iv);
		nowbuy = (TextView)findViewById(R.id.nowbuy);
		price_tv = (TextView)findViewById(R.id.price_tv);
		title_tv = (TextView)findViewById(R.id.title_tv);
		detail_wv = (WebView)findViewById(R.id.detail_wv);
		// A link tapped inside the description loads in this same WebView instead of being handed
		// to another app.
		detail_wv.setWebViewClient(new WebViewClient() {  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Starts at 25% scale with a wide viewport and overview mode, so a wide HTML page is shown
		// zoomed out across the screen width.
		detail_wv.setInitialScale(25); 
		WebSettings webSettings=detail_wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		detail_wv.getSettings().setUseWideViewPort(true);   
		detail_wv.getSettings().setLoadWithOverviewMode(true);   
		viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
		viewpagerIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		RelativeLayout vp_rl = (RelativeLayout)findViewById(R.id.vp_rl);
		// The banner area is square, with its height set to the screen width in pixels; a 1080
		// px-wide screen gets a 1080×1080 banner.
		LinearLayout.LayoutParams vpLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth);
		vp_rl.setLayoutParams(vpLp);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenWidth));
		// The pager starts empty; addBannerView later fills this same list and tells the adapter.
		bannerListView = new ArrayList<View>();
		bannerPageAdapter = new Bee_PageAdapter(bannerListView);
		viewPager.setAdapter(bannerPageAdapter);
		viewPager.setCurrentItem(0);
		viewpagerIndicator.setViewPager(viewPager);
		viewpagerIndicator.notifyDataSetChanged();
		resource = getBaseContext().getResources();
		nowbuy.setText("立即购买");//在这里判断是否登录,登录后才能加入团购
		nowbuy.setOnClickListener(this);
		nowbuy.setBackgroundResource(R.drawable.bg_btn_1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nowbuy:
			// An empty or absent "uid" in shared preferences counts as signed out, which sends the
			// user to sign in and shows a notice.
			if(shared.getString("uid","").equals("")){
				Intent intent = new Intent(this, A0_SigninActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				String nol = resource.getString(R.string.no_login);
				ToastView toast = new ToastView(this, nol);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// Status "2" counts as ended. Otherwise the address list is requested, and its
				// reply decides whether to add an address or place the group buy.
				if(dataModel.groupDetail.status.equals("2")){
					MyUtils.showShort("活动已结束");
				}else{
					addressModel.getAddressList();
				}
			}
			break;
		default:
			break;
		}
	}
	//更新活动时间
	private void updateTime(){
		// A countdown runs only when the start date is set and the end date is not empty; in every
		// other case the status line is hidden.
		if(dataModel.groupDetail.formated_start_date != null && dataModel.groupDetail.formated_end_date.length() > 0){
			if(dataModel.groupDetail.formated_end_date.length()==0){
				status_tv.setVisibility(View.GONE);
			}else{
				// Any earlier timer is cancelled first, so a repeated detail reply never leaves
				// two timers ticking.
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				// The TimerTask runs on the timer's own thread, so it only posts message 5, and
				// the handler updates the view on the main thread.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						message.what = 5;
						handler.sendMessage(message);
					}
				}, new Date(), 1000);// 这里millisecond 毫秒
				status_tv.setVisibility(View.VISIBLE);
			}
		}else{
			status_tv.setVisibility(View.GONE);
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 5){
				countDownPromote();
			}
		};
	};
	public void countDownPromote() {
		Resources res = getResources();
		String endtime = dataModel.groupDetail.formated_end_date;
		// An end date in yyyy-MM-dd HH:mm form is 16 characters and has no seconds, so ":00" is
		// added to make the 19-character form before it is passed to TimeUtil.timeLeft.
		if (dataModel.groupDetail.formated_end_date.length() == 16){
			endtime = endtime + ":00";
		}
		// The time left is wrapped in a red font tag and shown as HTML.
		Spanned stringFrom = Html.fromHtml("<font color=#FF0000>"+TimeUtil.timeLeft(endtime)+"</font>");
		status_tv.setText(stringFrom);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if(mySta.succeed == 1){
			if(url.endsWith("/group_view")){
				price_tv.setText(""+dataModel.groupDetail.formated_cur_price);
				title_tv.setText(dataModel.groupDetail.group_name);
				updateTime();
				ysc_tv.setText("已经订购:"+dataModel.groupDetail.valid_goods+"件");
				starttime_tv.setText("开始时间:"+dataModel.groupDetail.formated_start_date);
				endtime_tv.setText("结束时间:"+dataModel.groupDetail.formated_end_date);
				addBannerView();
				// For an ended offer the button is greyed out, relabelled, and has its click
				// listener removed, so it does nothing.
				if(dataModel.groupDetail.status.equals("2")){
					nowbuy.setText("活动已结束");
					nowbuy.setBackgroundResource(R.drawable.bg_btn_1_gray);
					nowbuy.setOnClickListener(null);
				}
			}else if(url.endsWith("/group_view/desc")){
				// The description HTML is loaded as UTF-8 with no base URL.
				detail_wv.loadDataWithBaseURL(null,dataModel.goodsWeb,"text/html", "utf-8",null);
			}else if(url.endsWith("group_buy")){
				Intent intent1 = new Intent(this, C1_CheckOutActivity.class);
				// Checkout receives the current price as a string under "groupbuy".
				intent1.putExtra("groupbuy",""+dataModel.groupDetail.formated_cur_price);
				startActivityForResult(intent1, REQUEST_SHOPPINGCAR);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else if(url.endsWith("/address/list")){
				// With no saved address the user is sent to add one. Only when at least one
				// address exists does the group-buy request go out.
				if(addressModel.addressList.size() == 0){
					Intent intent = new Intent(this,F1_MyNewAddressActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
					dataModel.groupBuy(Integer.parseInt(dataModel.group_id), dataModel.groupDetail.specification);
				}
			}
		}else{
			MyUtils.showShort(mySta.error_desc);
		}
	}
	//图片轮播
		private void addBannerView() {
			// With no pictures, the default image stays visible and the pager stays empty.
			if(dataModel.groupDetail.pictures.size()<=0){
				return;
			}
			arrayPictures = dataModel.groupDetail.pictures;
			vp_default_iv.setVisibility(View.GONE);
			for (int i = 0; i < arrayPictures.size(); i++) {
				PHOTO item = arrayPictures.get(i);
				ImageView viewOne = (ImageView) LayoutInflater.from(this).inflate(R.layout.b0_index_banner_cell, null);
				// "high" uses thumb and "low" uses small. Any other value, including the default
				// "mind", chooses by netType: thumb on "wifi" (the default) and small otherwise.
				String imageType = shared.getString("imageType","mind");//默认中等质量
				uid = shared.getString("uid", "");//会员ID
				
				if(imageType.equals("high")){
					imageLoader.displayImage(item.thumb, viewOne, EcmobileApp.options);
				}else if(imageType.equals("low")){
					imageLoader.displayImage(item.small, viewOne, EcmobileApp.options);
				}else{
					String netType = shared.getString("netType", "wifi");
					if(netType.equals("wifi")){
						imageLoader.displayImage(item.thumb, viewOne, EcmobileApp.options);
					}else{
						imageLoader.displayImage(item.small, viewOne, EcmobileApp.options);
					}
				}
				try {
					// Each page view carries its photo as a JSON string tag; if serialisation
					// fails, the tag is simply left unset.
					viewOne.setTag(item.toJson().toString());
				} catch (JSONException e) {
				}
				bannerListView.add(viewOne);
			}
			// The adapter and the indicator are both told about the change, so the pages and dots
			// match, and then the view returns to the first picture.
			bannerPageAdapter.mListViews = bannerListView;
			bannerPageAdapter.notifyDataSetChanged();
			viewpagerIndicator.notifyDataSetChanged();
			viewpagerIndicator.setCurrentItem(0);
		}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The countdown stops before its model goes, so no later tick reads it.
		stopCountdown();
		dataModel = null;
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, however it is left.
		stopCountdown();
	}
	/** Cancels the countdown timer and drops its queued ticks. */
	private void stopCountdown() {
		if(timer != null){
			timer.cancel();
		}
		// Cancelling the timer stops only future runs, so ticks already queued as message 5 are
		// removed here too.
		handler.removeMessages(5);
	}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is handled here: the screen finishes with a left-slide animation and the method
		// returns false without calling super.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			result = false;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
