/*
 * Lets a user change a card's six-digit payment password. On start the card list is requested, and
 * its reply fills a spinner with each card number plus a trailing add entry. Picking that entry
 * opens a dialog for a 16-digit number, which is inserted just before the add entry. Submit checks
 * the inputs, then either posts the update at once or, for a card added through the dialog, first
 * sends a card query and posts the update only after that query succeeds.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.CARD;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TDKRevisePswActivity extends BaseActivity implements BusinessResponse{
	private Spinner card_spinner;
	private EditText oldPsw,cardid_et;		
	private EditText newPsw;		
	private EditText confirmPsw;
	private TextView submit;	
	private String oldPswStr,newPswStr,confrimPswStr,cardSn=null,personID=null;
	private ArrayAdapter<String> adapter;
	private CardModel cardModel=null;
	private DefaultModel loadModel=null;
	private ArrayList<CARD> cardList=null;
	private MyAddressDialog myDialog=null;
	/**
	 * addCard becomes "0" only after a card is added through the dialog, and it makes the next
	 * submit query that card first; currentCard holds the last number typed into the dialog.
	 */
	private String currentCard=null,addCard="1";
	/** The card shown before the add entry was picked; a cancelled add dialog goes back to it. */
	private int cardPosition=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_updatepwd);
		// The card-list reply fills the adapter that initView creates, so that reply must not be
		// handled before initView has run.
		cardListRequest();
		initView();
	}
	private void cardListRequest() {
		try {
			if (cardModel == null) {
				cardModel = new CardModel(this);
				cardModel.addResponseListener(this);
			}
			cardModel.getCardList();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		MyUtils.back(this);		
		card_spinner = (Spinner)findViewById(R.id.card_spinner);	//取卡号	
		oldPsw = (EditText)findViewById(R.id.pwd_et);			//原支付密码
		cardid_et = (EditText)findViewById(R.id.cardid_et);		//身份证
		newPsw = (EditText)findViewById(R.id.newpwd_et);		//新支付密码
		confirmPsw = (EditText)findViewById(R.id.confirmpwd_et);//重复新支付密码
		submit = (TextView)findViewById(R.id.submit_tv);		//提交
		adapter = new ArrayAdapter<String>(TDKRevisePswActivity.this,android.R.layout.simple_list_item_1);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// cardModel.cardList is filled by the card-list reply, so with no bound cards, or
				// before that reply, submit stops here.
				if(cardModel.cardList.size()<=0){
					MyUtils.showShort("没有绑定卡");
				return;
				}
				
				oldPswStr = oldPsw.getText().toString().trim();
				newPswStr = newPsw.getText().toString().trim();
				confrimPswStr = confirmPsw.getText().toString().trim();
				personID = cardid_et.getText().toString().trim();
				cardSn=card_spinner.getSelectedItem().toString();
				// Only the new and repeated passwords are length checked, so "12345" is rejected
				// here before any other check, while the old password only has to be non-empty.
				if(newPswStr.length()==6&&confrimPswStr.length()==6){//密码必须是6位
					if(MyUtils.isEmpty(oldPswStr)){
						Toast.makeText(TDKRevisePswActivity.this, "密码不能为空或者格式不对", Toast.LENGTH_SHORT).show();
					}else if(MyUtils.isEmpty(newPswStr)){
						Toast.makeText(TDKRevisePswActivity.this, "密码不能为空或者格式不对", Toast.LENGTH_SHORT).show();
					}else if(MyUtils.isEmpty(confrimPswStr)){
						Toast.makeText(TDKRevisePswActivity.this, "密码不能为空或者格式不对", Toast.LENGTH_SHORT).show();
					}
					else if(MyUtils.isEmpty(personID)){
						Toast.makeText(TDKRevisePswActivity.this, "身份证不能为空", Toast.LENGTH_SHORT).show();
					}
					else if(MyUtils.isEmpty(cardSn)){
						Toast.makeText(TDKRevisePswActivity.this, "卡号不能为空", Toast.LENGTH_SHORT).show();
					}
					else if(oldPswStr.equals(newPswStr)){
						Toast.makeText(TDKRevisePswActivity.this, "不能和原来密码一样", Toast.LENGTH_SHORT).show();
					}else if(!newPswStr.equals(confrimPswStr)){
						Toast.makeText(TDKRevisePswActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
					}else if(SESSION.getInstance()==null){
						Toast.makeText(TDKRevisePswActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					}else{
						try{
							
							// The query reply reaches OnMessageResponse as /card/query, which then
							// calls resvisePSW with the values read above.
							if(addCard.equals("0")){
								//新添加的卡先查询，查询成功后再修改密码
								cardModel.cardQuery(cardSn,oldPswStr,addCard);
								cardModel.addResponseListener(TDKRevisePswActivity.this);
								// Reset right after the query is sent, so later submits call
								// resvisePSW directly.
								addCard = "1";
							}else{
								resvisePSW();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else{
					Toast.makeText(TDKRevisePswActivity.this, "密码必须为6位", Toast.LENGTH_SHORT).show();
				}
			}		
		});
		initSpinner();
	}
	void initSpinner() {
		card_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,final int position, long id) {
				// The add entry is always appended last, so the last position means adding a card;
				// any other pick is stored in cardPosition.
				if(adapter!=null&&adapter.getCount()>0&&adapter.getCount()-1==position){
					myDialog=new MyAddressDialog();
					myDialog.addCardDialog(TDKRevisePswActivity.this);
					myDialog.show();
					myDialog.positive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentCard=myDialog.edit.getText().toString().trim();
							if(MyUtils.isEmpty(currentCard)){
								MyUtils.showShort("卡号不能为空");
							}else if(currentCard.length()!=16){
								MyUtils.showShort("卡号必须为16位");
							}else{
								// With cards A and B, the list is A, B, add and position is 2.
								// Adding C gives A, B, add, C; removing and re-adding the add
								// entry gives A, B, C, add, so position 2 now holds C.
								adapter.add(currentCard);
								card_spinner.setSelection(position);
								adapter.remove("添加通达卡");
								adapter.add("添加通达卡");
								adapter.notifyDataSetChanged();
								myDialog.dismiss();
								addCard = "0";
								cardPosition=position;
								myDialog=null;
							}
						}
					});
					myDialog.negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentCard=myDialog.edit.getText().toString().trim();
							try{
								//重置旧选中位置，使再次选择"添加"项时仍能触发回调
								if(adapter.getCount()-1==position){
									// mOldSelectedPosition is read from AdapterView by reflection;
									// if the lookup fails, the exception is only logged and the
									// dialog still closes.
									Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
									field.setAccessible(true);
									field.setInt(card_spinner, AdapterView.INVALID_POSITION);
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
							myDialog.dismiss();
							myDialog=null;
							// With a card to go back to, the add entry is not left selected as if it were one.
							if(cardPosition<position){
								card_spinner.setSelection(cardPosition);
							}
						}
					});
					
				}else{
					cardPosition=position;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}
	/**
	 * Sends one form parameter "json" holding the session and a card_pwd object with card_sn,
	 * card_pwd, new_password, confirm_password and ID. DefaultModel.url is a static field, so it
	 * is set here just before getInfomation sends.
	 */
	private void resvisePSW()throws Exception {//发送信息
		loadModel= new DefaultModel(this);
		loadModel.addResponseListener(this);
		DefaultModel.url="/card/update_pwd";//地址
		HashMap<String, Object> params = new HashMap<String, Object>();	
		JSONObject card_pwd = new JSONObject();
		card_pwd.put("card_sn", cardSn);
		card_pwd.put("card_pwd", oldPswStr);
		card_pwd.put("new_password", newPswStr);
		card_pwd.put("confirm_password", confrimPswStr);
		card_pwd.put("ID", personID);
		JSONObject json = new JSONObject();
		json.put("session", SESSION.getInstance().toJson());
		json.put("card_pwd", card_pwd);
		params.put("json", json.toString());
		loadModel.params=params;
		loadModel.getInfomation();
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// A reply whose status.succeed is not 1 shows its error_desc, whichever request it
		// answers.
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if(mySta.succeed==1){
			if(url.endsWith("/card/list")){//卡号
				cardList = cardModel.cardList;
		    	if(cardList!=null&&cardList.size()>0){
		    		// The adapter is rebuilt from the server list, so cards added through the
		    		// dialog are dropped. The spinner gets its adapter only here, so it shows
		    		// nothing until a non-empty list arrives.
		    		adapter.clear();
		    		for(int i=0;i<cardList.size();i++){
		    			adapter.add(cardList.get(i).card_sn);
		    		}
					adapter.add("添加通达卡");
					card_spinner.setAdapter(adapter);
		    	}else{
		    		Toast.makeText(this, "没有绑定通达卡", Toast.LENGTH_SHORT).show();
		    	}
			}

			else if(url.endsWith("/card/update_pwd")){//支付密码
				MyUtils.showShort("修改密码成功");
				finish();
			}
			else if(url.endsWith("/card/query")){
				try {
					// Reached only when a card added through the dialog passed its query; the
					// update then uses the values read at submit.
					resvisePSW();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else{
			MyUtils.showShort(mySta.error_desc);
		}
	}
}
