/*
 * Shows one article's HTML in a WebView, fetched through DefaultModel from "/article". initView
 * runs before the extras are read. If the "agreement" extra is 1, it requests article "6" under
 * the "用户协议" title. If both "article_id" and "title" extras are present, loadTypeNews requests
 * that article, reusing the model from the agreement path if one exists. OnMessageResponse writes
 * DefaultModel.str into the WebView, or shows the server's error text on failure.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsWebActivity extends BaseActivity implements BusinessResponse {
	private WebView webViewUrl;
	private TextView web_title;
	private DefaultModel loadModel = null;
	private String article_id,title,short_title;
	HashMap<String, Object> params = null;
	String mimeType = "text/html";
	String encoding = "utf-8/gbk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsweb);
		initView();
		article_id = getIntent().getStringExtra("article_id");
		title = getIntent().getStringExtra("title");
		short_title = getIntent().getStringExtra("short_title");
		if (!MyUtils.isEmpty(article_id)&&!MyUtils.isEmpty(title)){
			loadTypeNews();
		}
	}
	private void loadTypeNews() {
		// A non-empty short_title takes precedence over title for the heading.
		if (!MyUtils.isEmpty(short_title)) {
			web_title.setText(short_title);
		} else if (!MyUtils.isEmpty(title)) {
			web_title.setText(title);
		}
		// When the agreement path already built the model, only the params are replaced; the
		// listener and "/article" url set there are reused, and a second request is sent.
		if (loadModel != null) {
			params = new HashMap<String, Object>();
			params.put("article_id", article_id);
			loadModel.params = params;
		} else {
			loadModel = new DefaultModel(this);
			loadModel.addResponseListener(this);
			params = new HashMap<String, Object>();
			params.put("article_id", article_id);
			loadModel.params = params;
			DefaultModel.url = "/article";
		}
		loadModel.getInfomation();
	}
	private void initView() {
		MyUtils.back(this);
		web_title = (TextView) findViewById(R.id.web_title);
		webViewUrl = (WebView) findViewById(R.id.webViewUrl);
		final WebSettings webSetting = webViewUrl.getSettings();

		// The WebView starts with an empty page until the article response fills it.
		webViewUrl.loadDataWithBaseURL(null, "", mimeType, encoding, null);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		loadUserAgreement();
	}
	//用户协议
	public void loadUserAgreement() {
		if (getIntent().getIntExtra("agreement", 0)==1){
			web_title.setText("用户协议");
			loadModel = new DefaultModel(this);
			loadModel.addResponseListener(this);
			params = new HashMap<String, Object>();
			this.params.put("article_id", "6");
			loadModel.params = this.params;
			DefaultModel.url = "/article";
			loadModel.getInfomation();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// A successful response is rendered only when its url ends with "/article"; a failed
		// status shows error_desc regardless of url.
		if (mySta.succeed == 1) {
			if (url.endsWith("/article")) {
				webViewUrl.loadDataWithBaseURL(null, DefaultModel.str, mimeType, encoding, null);
			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}
}
