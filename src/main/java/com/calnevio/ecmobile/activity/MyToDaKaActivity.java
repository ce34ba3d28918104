/*
 * Lists the user's cards from CardModel and lets a row be deleted. initView creates the model and
 * asks for the list, and onResume clears it and asks again, so the list reloads each time the
 * screen comes back. A row's delete reaches myHandler as message 1 with a card id. delete then
 * sends "/card/delete" with the session through a new DefaultModel, and a successful reply clears
 * the list and fetches it again. Tapping the add row opens ToDaKaBindingActivity.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.MyToDakaAdapter;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.CARD;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大咖价管理页面
 */
public class MyToDaKaActivity extends BaseActivity implements BusinessResponse{
	private RelativeLayout card_add_rl = null;
	private ListView listview;//列表
	private MyToDakaAdapter myTDKAdapter = null;
	private ArrayList<CARD> myCardList = null;
	public BusinessResponse instance = null;
	private DefaultModel loadModel = null;
	private CardModel cardModel;//大咖价管理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_list);
		initView();
		instance = this;
	}
	@Override
	protected void onResume() {
		try {
			// onResume also runs right after onCreate, so a first visit sends the list request
			// twice, once from initView and once here.
			cardModel.cardList.clear();
			cardModel.getCardList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	private void initView(){
		MyUtils.back(this);
		listview = (ListView)findViewById(R.id.listview);
		try {
			cardModel = new CardModel(this);//大咖价
			cardModel.getCardList();
			cardModel.addResponseListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		card_add_rl = (RelativeLayout)findViewById(R.id.card_add_rl);
		card_add_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtils.startForIntent(MyToDaKaActivity.this, ToDaKaBindingActivity.class);
			}
		});
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if(mySta.succeed == 1){
			if(url.endsWith("/card/list")){//大咖价
				// An empty or missing list leaves the adapter as it is, so rows already shown stay
				// on screen.
				if(cardModel.cardList!=null && cardModel.cardList.size()>0){
					myCardList = cardModel.cardList;
					// The adapter is built once and given myHandler for deletes; later replies
					// only replace its dataList and redraw.
					if(myTDKAdapter == null){
						myTDKAdapter = new MyToDakaAdapter(this, myCardList);
						myTDKAdapter.deleteHandler = myHandler;
						listview.setAdapter(myTDKAdapter);
						myTDKAdapter.notifyDataSetChanged();
					}else{
						myTDKAdapter.dataList = myCardList;
						myTDKAdapter.notifyDataSetChanged();
					}
				}
			}else if(url.endsWith("/card/delete")){
				// After a delete, the model's list is cleared and the adapter redrawn, and then
				// the list is fetched again to fill it.
				cardModel.cardList.clear();
				MyUtils.showShort("删除成功");
				myTDKAdapter.dataList = myCardList;
				myTDKAdapter.notifyDataSetChanged();
				cardModel.getCardList();
			}
		}else {
			MyUtils.showShort(mySta.error_desc);
		}
	}
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Message 1 carries the card id as a String in obj; ids that MyUtils.isEmpty
				// rejects are ignored.
				if (!MyUtils.isEmpty((String)msg.obj)){
					delete((String)msg.obj);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	public void delete(String card_id){
		try {
			loadModel = new DefaultModel(this);
			// url is static in DefaultModel and shared by every instance, so it is set for this
			// request just before sending.
			DefaultModel.url = "/card/delete";
			JSONObject json = new JSONObject();
			// The session and the card id go together as JSON under the single "json" parameter.
			json.put("session", SESSION.getInstance().toJson());
			json.put("card_id",card_id);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("json", json.toString());
			loadModel.params = params;
			loadModel.getInfomation();
			loadModel.addResponseListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
