/*
 * Lists articles of one category chosen by the "type" intent extra. "toutiao" requests cat_id 8
 * and shows Notices rows, and tapping a row opens NewsWebActivity with its id and title. "sh"
 * requests cat_id 13, sets the "商户活动" heading and shows TYPENEWS rows through
 * Home_TypeNewsAdapter, with no row click handler. Both go through one DefaultModel call to
 * /home/typenews, and OnMessageResponse parses the "data" array into the list that matches the
 * type.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.Home_TypeNewsAdapter;
import com.calnevio.ecmobile.adapter.NoticesAdapter;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.Notices;
import com.calnevio.ecmobile.protocol.TYPENEWS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity implements BusinessResponse {
	private ListView listview;
	private TextView textView1;
	private ImageView back;
	private Home_TypeNewsAdapter typeNewsAddpter = null;
	private NoticesAdapter noticesAdapter;
	private DefaultModel loadModel;
	private String type = null;
	private ArrayList<TYPENEWS> typeList = new ArrayList<TYPENEWS>();
	private ArrayList<Notices> noticesArray = new ArrayList<Notices>();
	private SimpleAdapter simpleAdapter = null;
	private List<Map<String, ?>> simpleList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		// The extra is read only here; initView and OnMessageResponse both branch on its value.
		if (getIntent().getStringExtra("type") != null) {
			type = getIntent().getStringExtra("type");
		}
		initView();
	}
	private void initView() {
		MyUtils.back(this);
		listview = (ListView) findViewById(R.id.listview);
		textView1 = (TextView) findViewById(R.id.textView1);
		loadModel = new DefaultModel(this);
		loadModel.addResponseListener(this);
		// url is a static field on DefaultModel, so it is assigned just before the request;
		// NewsWebActivity assigns "/article" the same way.
		DefaultModel.url = "/home/typenews";
		HashMap<String, Object> map = new HashMap<String, Object>();
		// For any other type value no params are attached, and the request goes out without a
		// cat_id.
		if (type.equals("toutiao")) {
			map.put("cat_id", "8");
			loadModel.params = map;
		} else if (type.equals("sh")) {
			textView1.setText("商户活动");
			map.put("cat_id", "13");
			loadModel.params = map;
		}
		loadModel.getInfomation();
	}

	/**
	 * A new NoticesAdapter is built over noticesArray on every call. The click handler indexes
	 * noticesArray by row position, so the list must stay in the same order as the adapter's rows.
	 * The numeric id is passed on as a string in "article_id".
	 */
	public void setAdapter() {
		noticesAdapter = new NoticesAdapter(NewsListActivity.this, noticesArray);
		listview.setAdapter(noticesAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NewsListActivity.this, NewsWebActivity.class);
				intent.putExtra("article_id", noticesArray.get(arg2).id + "");
				intent.putExtra("title", noticesArray.get(arg2).title);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
	}
	/*
	 * 网络数据
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// DefaultModel.str holds the raw response data; null, empty or the literal "[]" all mean
		// nothing to show and give the "no data" toast.
		if (url.endsWith("/home/typenews")
				&& loadModel.resopnse.status.succeed == 1) {
			if (DefaultModel.str != null && DefaultModel.str.length() != 0
					&& !DefaultModel.str.equals("[]")) {
				JSONArray array = jo.optJSONArray("data");
				if (type.equals("sh")) {// 商户活动 
					if (array != null && array.length() > 0) {
						// The old adapter is invalidated before the list is refilled, and a fresh
						// adapter is then set on the list view.
						typeList.clear();
						if (typeNewsAddpter != null) {
							typeNewsAddpter.notifyDataSetInvalidated();
						}
						for (int i = 0; i < array.length(); i++) {
							TYPENEWS news = new TYPENEWS();
							news.fromJosn(array.getJSONObject(i));
							typeList.add(news);
						}
						typeNewsAddpter = new Home_TypeNewsAdapter(NewsListActivity.this, typeList);
						listview.setAdapter(typeNewsAddpter);
					} else {
						MyUtils.showShort("暂时没有商户活动");
					}
				} else if (type.equals("toutiao")) {// 公告
					// Any parsing exception is only printed. Rows parsed before it stay in
					// noticesArray, but setAdapter is not reached, so the view keeps the
					// invalidated previous adapter.
					try {
						if (array != null && array.length() > 0) {
							noticesArray.clear();
							if (noticesAdapter != null) {
								noticesAdapter.notifyDataSetInvalidated();
							}
							for (int i = 0; i < array.length(); i++) {
								Notices notice = new Notices();
								notice.fromJson(array.getJSONObject(i));
								noticesArray.add(notice);
							}
							setAdapter();
						} else {
							MyUtils.showShort("暂时没有公告");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				MyUtils.showShort("暂时没有数据");
			}
		}
	}
}
