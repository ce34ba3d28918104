/*
 * Runs in one of two modes chosen by the "app_or" intent extra. When the extra is non-empty, the
 * screen shows a fixed image titled as the app QR code and sends no request. Otherwise it requests
 * the user's card records and lists them. That request carries the current session as a JSON
 * string under the "json" parameter, and the answer fills arrayList, which backs a
 * GouKaNotesAdapoter.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.GouKaNotesAdapoter;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.GOUKANOTES;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class GouKaNotesActivity extends BaseActivity implements BusinessResponse{
	private TextView title;
	private XListView listview;
	private ArrayList<GOUKANOTES> arrayList;
	private GouKaNotesAdapoter goukaNotesAdapter;
	private DefaultModel defaultModel;
	
	private ImageView img;
	private LinearLayout ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouka_notes);
		String app_or=getIntent().getStringExtra("app_or");
		title=(TextView)findViewById(R.id.title);
		img=(ImageView)findViewById(R.id.img);
		ll=(LinearLayout)findViewById(R.id.ll);
		listview=(XListView)findViewById(R.id.xlist);
		MyUtils.back(this);
		if (!TextUtils.isEmpty(app_or)) {
			title.setText("app二维码");
			ll.setBackgroundColor(Color.rgb(245, 247, 250));
			img.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the list's space in the layout, unlike the GONE used for the image
			// in the other mode.
			listview.setVisibility(View.INVISIBLE);
		}else {
			title.setText("查询卡记录");
			img.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			initView();
		}
	}
	private void initView(){
		arrayList=new ArrayList<GOUKANOTES>();
		// Both pull gestures are off, so the list holds only the single page fetched below.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		try {
			defaultModel=new DefaultModel(this);
			defaultModel.addResponseListener(this);
			DefaultModel.url="/gouka_list";
			JSONObject json=new JSONObject();
			// If building this JSON throws, the catch only prints it and no request is sent.
			json.put("session", SESSION.getInstance().toJson());
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("json", json.toString());
			defaultModel.params=map;
			// The listener was registered before this call, so the answer reaches
			// OnMessageResponse.
			defaultModel.getInfomation();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		STATUS mySta=new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed==1) {
			JSONObject data=jo.optJSONObject("data");
			int amount=data.optInt("amount");
			// With an amount of 0 or less no adapter is set, so the list stays empty and no
			// message is shown.
			if (amount>0) {
				JSONArray jsonArray=data.optJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					GOUKANOTES goukanotes=new GOUKANOTES();
					// Each record is parsed with GOUKANOTES.fromJosn and appended in response
					// order.
					goukanotes.fromJosn(jsonArray.getJSONObject(i));
					arrayList.add(goukanotes);
				}
				goukaNotesAdapter=new GouKaNotesAdapoter(arrayList, this);
				listview.setAdapter(goukaNotesAdapter);
			}
		}else {
			MyUtils.showShort(mySta.error_desc);
		}
		
	}

}
