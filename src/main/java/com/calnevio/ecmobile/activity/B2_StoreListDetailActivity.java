/*
 * Shows one merchant's detail page. It reads merchant_id from the launching Intent and posts it,
 * with the session, to /merchant/merchant through DefaultModel. When OnMessageResponse gets the
 * reply, it fills the banner pager, the text fields, the WebView and the favourite icon. The
 * loaded merchantDetail is shared state: the map button and the favourite button do nothing until
 * it has arrived, and its collected flag and rec_id decide whether a tap creates or deletes the
 * favourite through CollectShopListModel. The same request is sent again in onResume, so the page
 * refreshes whenever it comes back to the front.
 */
package com.calnevio.ecmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.Bee_PageAdapter;
import com.calnevio.ecmobile.model.CollectShopListModel;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.MERCHANTDETAIL;
import com.calnevio.ecmobile.protocol.PHOTO;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class B2_StoreListDetailActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	private ViewPager bannerViewPager;
	private Bee_PageAdapter bannerPageAdapter;
	private ArrayList<View> bannerListView;
	private PageIndicator mIndicator;
	private MERCHANTDETAIL merchantDetail;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so it outlives this activity; it is reassigned from the application context in every
	 * initView.
	 */
	private static SharedPreferences shared = null;
	private ImageView vp_default_iv;

	private WebView detail_wv;
	private TextView address_tv;
	/**
	 * lat and lng are copied from the last detail reply and read only by the map button; before a
	 * reply they are null.
	 */
	private String lat;
	private String lng;
	private TextView subtitle_tv;
	private TextView title_tv;
	private ImageView collect_iv;
	private DefaultModel loadModel;
	private CollectShopListModel shopModel;
	private String merchant_id;
	/**
	 * Id of the favourite record, which the delete call needs. It is filled from the detail reply,
	 * or from the create reply after a successful tap.
	 */
	private String rec_id = null;
	private RelativeLayout startBaidumap;
	/**
	 * Refreshed on every tap of the map button, so an app installed while this page is open is
	 * picked up.
	 */
	private boolean hasBaiduMap = false;
	private TextView sellerPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_detail);
		// The shared ImageLoader must be initialised before addBannerView calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		try {
			initView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() throws JSONException {
		MyUtils.back(this);
		
		
		shared = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
		
		merchant_id = getIntent().getStringExtra("merchant_id");
		// With no merchant_id nothing can be requested, so the page shows a message and closes;
		// loadModel then stays null, which also keeps onResume from sending a request.
		if (merchant_id != null && merchant_id.length() > 0) {
			detail_wv = (WebView) findViewById(R.id.detail_wv);
			detail_wv.setInitialScale(25);// 初始缩放为25%
			WebSettings webSettings = detail_wv.getSettings();
			webSettings.setJavaScriptEnabled(true);
			detail_wv.getSettings().setUseWideViewPort(true);
			detail_wv.getSettings().setLoadWithOverviewMode(true);

			detail_wv.setWebViewClient(new WebViewClient() {// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			address_tv = (TextView) findViewById(R.id.address_tv);
			title_tv = (TextView) findViewById(R.id.title_tv);
			subtitle_tv = (TextView) findViewById(R.id.subtitle_tv);
			startBaidumap = (RelativeLayout) findViewById(R.id.startBaidumap);
			sellerPhone = (TextView) findViewById(R.id.phone);
			startBaidumap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (merchantDetail == null) {
						return; // the detail, with the shop's name and position, is not in yet
					}
					try {
						// Intent.getIntent parses an intent: URI into the scheme, package and
						// marker query, which places a marker at lat,lng with the merchant name as
						// content. A malformed URI throws URISyntaxException, which is only
						// printed.
						Intent intent = Intent.getIntent("intent://map/marker?location=" + lat+","+ lng + "&title=我的位置"
						+ "&content="+merchantDetail.merchant_name+"&src=示例公司|示例卡#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						hasBaiduMap = checkApkExist(B2_StoreListDetailActivity.this, "com.baidu.BaiduMap");
						// The map is opened only when the package is installed and both
						// coordinates are non-empty. Missing coordinates give no message, and the
						// tap does nothing.
						if(hasBaiduMap){
							if (!MyUtils.isEmpty(lat) && !MyUtils.isEmpty(lng)) {
								startActivity(intent);
							}
						}else{
							MyUtils.showShort("请安装百度地图");
						}
						
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			});
			bannerViewPager = (ViewPager) findViewById(R.id.banner_viewpager);
			vp_default_iv = (ImageView) findViewById(R.id.vp_default_iv);
			collect_iv = (ImageView) findViewById(R.id.collect_iv);
			collect_iv.setOnClickListener(this);
			bannerListView = new ArrayList<View>();
			bannerPageAdapter = new Bee_PageAdapter(bannerListView);

			shopModel = new CollectShopListModel(this);
			shopModel.addResponseListener(this);

			loadModel = new DefaultModel(this);
			loadModel.addResponseListener(this);
			// url is set through the class, and OnMessageResponse tells the replies apart by this
			// path's suffix, so it is set just before each request.
			DefaultModel.url = "/merchant/merchant";
			JSONObject obj = new JSONObject();
			obj.put("session", SESSION.getInstance().toJson());
			obj.put("merchant_id", merchant_id);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("json", obj.toString());
			loadModel.params = map;
			loadModel.getInfomation();

			// The adapter starts with an empty list; addBannerView fills it later, when the detail
			// reply arrives.
			bannerViewPager.setAdapter(bannerPageAdapter);
			bannerViewPager.setCurrentItem(0);

			mIndicator = (PageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(bannerViewPager);
		} else {
			MyUtils.showShort("数据有误，请返回重试");
			finish();
		}
	}

	/**
	 * Rebuilds one banner page per photo. Each photo uses its url, else thumb, else small; a photo
	 * with none of these still adds a blank page, so three photos always give three pages.
	 */
	private void addBannerView() {
		bannerListView.clear();
		for (int i = 0; i < merchantDetail.photo.size(); i++) {

			PHOTO myphoto = merchantDetail.photo.get(i);

			ImageView viewOne = (ImageView) LayoutInflater.from(this).inflate(R.layout.b0_index_banner_cell, null);
			shared.getString("uid", "");
			if (!MyUtils.isEmpty(myphoto.url)) {
				imageLoader.displayImage(myphoto.url, viewOne, EcmobileApp.options);
			} else if (!MyUtils.isEmpty(myphoto.thumb)) {
				imageLoader.displayImage(myphoto.thumb, viewOne, EcmobileApp.options);
			} else if (!MyUtils.isEmpty(myphoto.small)) {
				imageLoader.displayImage(myphoto.small, viewOne, EcmobileApp.options);
			}

			bannerListView.add(viewOne);
		}

		// The adapter's list is replaced and both the adapter and the indicator are notified, so
		// the page dots match the new count; the indicator is then reset to the first page.
		bannerPageAdapter.mListViews = bannerListView;
		bannerPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		mIndicator.setCurrentItem(0);
	}

	/**
	 * Returns the shorter side of the default display, e.g. 1080 for a 1080x1920 screen in either
	 * orientation.
	 */
	public int getDisplayMetricsWidth() {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(width, height);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Resume runs right after onCreate too, so a fresh page sends the detail request
			// twice; later resumes refresh the data.
			if (loadModel != null) {
				imageLoader.resume();
				DefaultModel.url = "/merchant/merchant";
				JSONObject obj = new JSONObject();
				obj.put("session", SESSION.getInstance().toJson());
				obj.put("merchant_id", merchant_id);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("json", obj.toString());
				loadModel.params = map;
				loadModel.getInfomation();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_iv:// 收藏
			if (merchantDetail == null) {
				break; // not in yet: whether the shop is a favourite is not known
			}
			if (!MyUtils.isEmpty(merchant_id)) {
				// collected "0" means not yet a favourite, so the shop is added by its numeric id.
				// Otherwise it is removed by rec_id, and the tap is ignored if no rec_id is known.
				if (Integer.parseInt(merchantDetail.collected) == 0) {
					shopModel.collectCreate(Integer.parseInt(merchant_id));// 收藏
				} else {
					if (rec_id != null) {
						shopModel.collectDelete(rec_id);// 取消收藏
					}
				}
			} else {
				MyUtils.showShort("商户不存在");
			}

			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The status block decides the branch: any failed reply only shows its error_desc,
		// whatever the url.
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/merchant/merchant")) {
				JSONObject json = jo.optJSONObject("data");
				if (json != null) {
					merchantDetail = new MERCHANTDETAIL();
					merchantDetail.fromJSON(json);
					// The default image is hidden when there are photos to page through, and shown
					// over the empty pager when there are none.
					if (merchantDetail.photo.size() > 0) {
						addBannerView();
						vp_default_iv.setVisibility(View.INVISIBLE);
					} else {
						vp_default_iv.setVisibility(View.VISIBLE);
					}
					if (merchantDetail.address != null) {
						address_tv.setText(merchantDetail.address);
					}
					if (!MyUtils.isEmpty(merchantDetail.rec_id)) {
						rec_id = merchantDetail.rec_id;
					}
					// The icon is changed only when collected is 1; for other values it keeps
					// whatever it was showing.
					if (Integer.parseInt(merchantDetail.collected) == 1) {
						collect_iv.setImageResource(R.drawable.icon_collect1);
					}
					if (merchantDetail.merchant_name != null) {
						title_tv.setText(merchantDetail.merchant_name);
					}
					if (!MyUtils.isEmpty(merchantDetail.phone)) {
						sellerPhone.setText(merchantDetail.phone);
					}
					if (!MyUtils.isEmpty(merchantDetail.content)) {
						// The HTML body is loaded from a string with no base URL, so it is shown
						// in the WebView set up in initView.
						detail_wv.loadDataWithBaseURL(null, merchantDetail.content, "text/html", "utf-8", null);
					}
					lat = merchantDetail.lat;
					lng = merchantDetail.lng;

				}else{
					MyUtils.showShort("暂时没有数据");
				}
			} else if (url.endsWith("/user/collect_merchant/create")) {
				// Create and delete results also check shopModel.mystatus, on top of the outer
				// status check.
				if (shopModel.mystatus.succeed == 1) {
					MyUtils.showShort("收藏成功");
					// Keeping the new rec_id and setting collected to "1" makes the next tap on
					// the icon delete this same record.
					rec_id = jo.optJSONObject("data").optString("rec_id");
					merchantDetail.collected = "1";
					collect_iv.setImageResource(R.drawable.icon_collect1);
				} else {
					MyUtils.showShort("收藏失败");
				}
			} else if (url.endsWith("/user/collect_merchant/delete")) {
				if (shopModel.mystatus.succeed == 1) {
					MyUtils.showShort("删除成功");
					collect_iv.setImageResource(R.drawable.icon_collect0);
					merchantDetail.collected = "0";
				} else {
					MyUtils.showShort("删除失败");
				}
			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}
	
	/**
	 * Returns true when the package manager knows the package, including uninstalled-but-retained
	 * ones. An empty or null name, or NameNotFoundException, gives false.
	 */
	private boolean checkApkExist(Context context, String packageName){  
	    if (packageName == null || "".equals(packageName))  
	        return false;  
	    try {  
	        context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES); 
	        return true;  
	    } catch (PackageManager.NameNotFoundException e) {            
	        return false;  
	    }  
	}

}
