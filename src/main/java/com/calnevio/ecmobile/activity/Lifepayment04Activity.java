/*
 * Pays a checked self-pay order with a card that is either chosen from a list or typed on this
 * screen. initData parses the order passed as "data" and lists the order's saved card numbers in a
 * spinner, followed by an add-card entry. Picking that entry opens a dialog for a new 16-character
 * number. The pay button posts the card number, password and add_card flag to /card/query and
 * locks itself. The reply's balance is checked against the order amount plus 2, and then the
 * payment is posted to after_pay or before_pay according to the order type. OnMessageResponse
 * handles both replies in turn and either opens the success screen or unlocks the button.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.CARD;
import com.calnevio.ecmobile.protocol.CHECK_ORDER;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.selfpayAfterPayRequest;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") @TargetApi(16)
public class Lifepayment04Activity extends BaseActivity implements
	BusinessResponse{
	private EditText pay_pass;
	private Spinner pay_sp;
	private TextView btn_life_pay, pay_count;
	private ArrayAdapter<String> cardAdapter;
	private ArrayList<CARD> cardList=null;
	private DefaultModel loadModel ;
	Intent intent;
	
	/**
	 * addCard is "1" by default and becomes "0" right after a card is entered through the dialog;
	 * it goes out with the next card query and is set back to "1" once that query succeeds.
	 */
	private String data,currentCard,addCard="1",city_id,merch_id;
	private selfpayAfterPayRequest request ;
	private CHECK_ORDER order ;
	private MyAddressDialog myDialog;
	private CardModel cardModel;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.life_sdm_pay);		
		initView();
		initData();
	}

	private void initData() {
		request = new selfpayAfterPayRequest();
		request.session = SESSION.getInstance();
		data = getIntent().getStringExtra("data");
		city_id = getIntent().getStringExtra("city_id");
		merch_id = getIntent().getStringExtra("merch_id");
		// With no order data the screen closes; a parse error is only logged, and order keeps
		// whatever fields were read.
		if(MyUtils.isEmpty(data)){
			MyUtils.showShort("数据有误,请返回重试");
			finish();
		}else if (!MyUtils.isEmpty(data)) {
			order = new CHECK_ORDER();
			try {
				order.fromJson(new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The amount is shown as the order amount plus 2, the same sum the balance check in
			// OnMessageResponse requires.
			pay_count.setText("应付金额："+order.order_amount+" 元  + 2 元");
			cardAdapter = new ArrayAdapter<String>(Lifepayment04Activity.this,
					android.R.layout.simple_list_item_1);
			cardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  	
			if (order.card_bag!=null&&order.card_bag.size()>0) {
				for (int i = 0; i < order.card_bag.size(); i++) {
					cardAdapter.add(order.card_bag.get(i).card_sn);
				}
			}							
			// The add entry is always last, and the rest of the screen finds it by that position,
			// count - 1.
			cardAdapter.add("添加通达卡");			
			pay_sp.setAdapter(cardAdapter);	
			myDialog = new MyAddressDialog();
			
			   
			pay_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						final int position, long id) {					
					// Any new selection unlocks the pay button, undoing waitingForPay.
					recoverStatus();
					if (cardAdapter.getCount() - 1 == position) {
						
						myDialog.addCardDialog(Lifepayment04Activity.this); 
						myDialog.show();
						currentCard = myDialog.edit.getText().toString().trim();
						myDialog.positive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								currentCard = myDialog.edit.getText().toString().trim();
								// A new number must be exactly 16 characters; an empty number or
								// any other length keeps the dialog open and shows a message.
								if(MyUtils.isEmpty(currentCard)){
									MyUtils.showShort("卡号不能为空");
								}else if(currentCard.length()!=16){
									MyUtils.showShort("卡号必须为16位");
								}else{
								// These steps keep the add entry last and put the new card at the
								// chosen position. Example: [A, B, add] with position 2 becomes
								// [A, B, add, C], then [A, B, C, add] after the add entry is
								// removed and added again, so the selected index 2 now holds C.
								cardAdapter.add(currentCard);
								pay_sp.setSelection(position);
								cardAdapter.remove("添加通达卡");  
								cardAdapter.add("添加通达卡");
								pay_pass.setText("");
								cardAdapter.notifyDataSetChanged();
								myDialog.dismiss();
								// Marks the next card query as coming from a newly entered card.
								addCard = "0";
								}
							}
						});
							myDialog.negative.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								currentCard = myDialog.edit.getText().toString().trim();
								try {
									if(cardAdapter.getCount() - 1==position){
									// Reset the spinner's remembered position so picking the add entry again fires a new selection
									Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
									field.setAccessible(true);
									field.setInt(pay_sp,AdapterView.INVALID_POSITION);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								myDialog.dismiss();
								}
							});
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	private void initView() {		
		MyUtils.back(this);
		pay_pass = (EditText) findViewById(R.id.pay_pass);
		pay_sp = (Spinner) findViewById(R.id.pay_sp);		
		btn_life_pay = (TextView) findViewById(R.id.btn_life_pay);
		pay_count = (TextView) findViewById(R.id.pay_count);
		loadModel = new DefaultModel(this);
		loadModel.addResponseListener(this);
		btn_life_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The add entry, last in the list, is no card number.
					request.card_sn = pay_sp.getSelectedItemPosition() == cardAdapter.getCount() - 1 ? "" : pay_sp.getSelectedItem().toString();
					request.card_pwd = pay_pass.getText().toString().trim();
					// Both the card number and the password are required before any request is
					// sent.
					if(MyUtils.isEmpty(request.card_sn)||MyUtils.isEmpty(request.card_pwd)){
						MyUtils.showShort("卡号或者密码不能为空");
					}else{
						moneyQuery(request.card_sn,request.card_pwd,addCard);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Both the card-query reply and the later payment reply arrive through OnMessageResponse. The
	 * button stays locked until recoverStatus runs or the success screen opens.
	 */
	public void moneyQuery(String cardSnStr, String cardPswStr,String addCard) throws Exception {
		DefaultModel.url="/card/query";
		HashMap<String, Object> map = new HashMap<String, Object>();
      JSONObject json = new JSONObject();
            json.put("session", SESSION.getInstance().toJson());            
            json.put("card_sn", cardSnStr);
            json.put("card_pwd", cardPswStr);
            json.put("add_card", addCard);
      map.put("json", json.toString());
        loadModel.params = map;
	    loadModel.getInfomation();
	    // Locks the button and clears the password field while the query is pending, so the user
	    // must type the password again for a new attempt.
	    waitingForPay();
	}
	private void waitingForPay() {
		btn_life_pay.setBackground(getResources().getDrawable(R.drawable.bg_btn_11));
		btn_life_pay.setText("正在支付中...");
		btn_life_pay.setClickable(false);
		pay_pass.setText("");
	}
	
	private void recoverStatus() {
		btn_life_pay.setBackground(getResources().getDrawable(R.drawable.bg_btn_10));
		btn_life_pay.setText("支付订单");
		btn_life_pay.setClickable(true);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if(mySta.succeed==1){
			if(url.endsWith("/card/query")){
				// The new-card flag applies to a single successful query only.
				addCard = "1";
				JSONObject json = jo.optJSONObject("data");
				String balStr = json.optString("balance");
				String satStr = json.optString("status");
				if(!MyUtils.isEmpty(balStr)){
				// The last character of the balance string is dropped before the rest is parsed as
				// a number.
				request.balance = balStr.substring(0, balStr.length()-1);
				// The balance must reach the order amount plus 2. With an order amount of 50, a
				// balance of 51.5 is refused and a balance of 52 passes.
				if(Double.parseDouble(request.balance)<Double.parseDouble(order.order_amount)+2){
					MyUtils.showShort("卡里余额不足");
					recoverStatus();
				}else{
					// Water, electricity, gas and TV go to after_pay and every other type goes to
					// before_pay. The error branch below matches both endpoints by their path.
					if(order.type.equals("water")||order.type.equals("elec")||order.type.equals("gas")||order.type.equals("tv")){
				    	DefaultModel.url = "/selfpay/after_pay";
					}else{
				        DefaultModel.url = "/selfpay/before_pay";
					}
				    	// The payment request also carries the card_sn, card_pwd and balance set
				    	// earlier in this flow, plus the session set in initData.
				    	request.order_amount = order.order_amount;
				    	Map<String, Object> map = new HashMap<String, Object>();
				    	map.put("json",request.toJson().toString());
				    	loadModel.params = map;
		       	 		loadModel.getInfomation();
				}
				}else{
					// When the reply has no balance, its status text is shown instead.
					MyUtils.showShort(satStr);
					recoverStatus();
				}
				
			}else if(url.endsWith("/selfpay/after_pay")||url.endsWith("/selfpay/before_pay")){
				// A payment that succeeds opens the success screen, as error 13004 does below.
				showPaid();
			}
		}else{
			MyUtils.showShort(mySta.error_desc);
			// On a payment endpoint, error 13004 shows the error text and then opens the success
			// screen, as a successful payment does.
			if(mySta.error_code==13004&&(url.endsWith("/selfpay/after_pay")||url.endsWith("/selfpay/before_pay"))){
				showPaid();
		       
			}else{
			recoverStatus();
				// For these codes on a payment endpoint, the user is sent to Lifepayment02Activity
				// with the order type, city id and merchant id. Other failures only unlock the
				// button.
				if(mySta.error_code==13005||mySta.error_code==13004||mySta.error_code==12021||mySta.error_code==12020){
					if(url.endsWith("/selfpay/after_pay")||url.endsWith("/selfpay/before_pay")){
						Intent i = new Intent(Lifepayment04Activity.this, Lifepayment02Activity.class);
						i.putExtra("type", order.type);
						i.putExtra("city_id", city_id);
						i.putExtra("merch_id", merch_id);
						startActivity(i);
					}
			    }
			}
		}
		
	}

	/** Opens the success screen with the order amount. */
	private void showPaid(){
		// Kept in the intent field, which each call overwrites.
		intent = new Intent(Lifepayment04Activity.this,ToDaPayOkActivity.class);
		intent.putExtra("money", order.order_amount);
		intent.putExtra("type", "life");
		startActivity(intent);
	}
}
