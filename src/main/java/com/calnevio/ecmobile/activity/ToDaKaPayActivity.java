/*
 * Lets the user pay an order with one or more prepaid cards. It reads the order amount and serial
 * from the intent, loads the user's saved card numbers into a spinner, and checks a chosen card's
 * balance with a "/card/query" request before adding it to the shared cardPaySumbitData list,
 * which the card list shows with an editable amount per row. The handler is given to the list
 * adapter; on DELETE and CHANGE messages it copies the visible amount fields back into that list
 * and recomputes the deductible total. On confirm, the amounts must add up to the order amount to
 * the cent and none may exceed its card's balance before "/tongda_pay" is sent. All network
 * replies arrive in OnMessageResponse and are routed by URL suffix.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.ToDaKaPayAdapter;
import com.calnevio.ecmobile.model.CardModel;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.CARD_PAY;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.todapayRequest;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通达卡支付
 */
public class ToDaKaPayActivity extends BaseActivity implements
		BusinessResponse, View.OnClickListener {
	private TextView card_use, card_pay_tips, card_pay_btn, card_pay_count;
	private ToDaKaPayAdapter todaPayAdapter;
	/**
	 * Handler message codes: DELETE carries the removed list position in msg.obj, CHANGE asks for
	 * a recount, and testUIDone fills in default amounts once list rows exist.
	 */
	private static final int DELETE = 1, CHANGE = 2, testUIDone = 3;
	private EditText card_pwd;
	private Spinner card_spinner;
	private CARD_PAY card_payitem;
	public static ListView card_list;
	private  DefaultModel loadModel;
	JSONObject data;
	private CARD_PAY itemCardPay;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Cards whose balance query succeeded, in list order; list row positions index into this list,
	 * and a card_sn can appear only once.
	 */
	private ArrayList<CARD_PAY> cardPaySumbitData = new ArrayList<CARD_PAY>();
	/**
	 * Rebuilt on every confirm from the entries that have a password and a positive amount.
	 */
	private ArrayList<CARD_PAY> confimSumbitData = new ArrayList<CARD_PAY>();
	private double order_amount = 0.00;
	private MyAddressDialog myDialog;
	private String currentCard;
	private CardModel cardModel;
	/**
	 * Amount still left to split across cards while setMoneyInEdit walks the rows.
	 */
	private double totalPayment;
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity, which
	 * is the UI thread; this lets it touch views directly.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELETE:
				// msg.obj must be an Integer position inside cardPaySumbitData, or remove throws.
				int position = (Integer) msg.obj;
				cardPaySumbitData.remove(position);
				// Resetting the adapter makes the list rebuild its rows for the shortened data.
				todaPayAdapter.paylist = cardPaySumbitData;
				card_list.setAdapter(todaPayAdapter);
				todaPayAdapter.notifyDataSetChanged();
				if (cardPaySumbitData.size() == 0) {
					card_use.setEnabled(true);
					card_use.setFocusable(true);
					card_use.setText("使用");
					card_pay_tips.setText("共使用" + cardPaySumbitData.size()
							+ " 张通达卡,可以抵扣 " + 0 + " 元");
					return;
				}
				// Queued, not run now: after this case finishes, testUIDone lets setMoneyInEdit
				// redistribute the order amount over the remaining cards.
				myhandler.sendEmptyMessage(testUIDone);
				// Re-enables the use button if any remaining card's balance is below the order
				// amount; for example balances 30 and 80 on an order of 100 re-enable it because
				// 30 < 100. This loop never disables it.
				for(int i = 0; i < cardPaySumbitData.size(); i++)
				{
					if(Double.parseDouble(cardPaySumbitData.get(i).useMoney) < order_amount)
					{
						card_use.setEnabled(true);
						card_use.setFocusable(true);
						card_use.setText("使用");
					}
				}
				// List child i shows the entry at the first visible position plus i.
				for (int i = 0; i < card_list.getChildCount(); i++) {
					// Only rows currently on screen exist as children, so entries scrolled out of
					// view keep their previous thisUseMoney.
					LinearLayout ll = (LinearLayout) card_list.getChildAt(i);
					EditText et = (EditText) ll.findViewById(R.id.card_use);
					cardPaySumbitData.get(card_list.getFirstVisiblePosition() + i).thisUseMoney = et.getText()
							.toString().trim();
				}
				// Blank amount fields count as zero; for example "30" and "" give 30.0.
				double all = 0.00;
				for (int i = 0; i < cardPaySumbitData.size(); i++) {
					String money = cardPaySumbitData.get(i).thisUseMoney;
					if (!MyUtils.isEmpty(money)) {
						all = all + Double.parseDouble(money);
					}
				}
				card_pay_tips.setText("共使用" + cardPaySumbitData.size()
						+ " 张通达卡,可以抵扣  " + all + "元");
				break;
			case CHANGE:
				if (cardPaySumbitData.size() == 0) {
					card_use.setEnabled(true);
					card_use.setFocusable(true);
					card_use.setText("使用");
					card_pay_tips.setText("共使用" + cardPaySumbitData.size()
							+ " 张通达卡,可以抵扣  " + 0 + " 元");
					return;
				}
				for (int i = 0; i < card_list.getChildCount(); i++) {
					LinearLayout ll = (LinearLayout) card_list.getChildAt(i);
					EditText et = (EditText) ll.findViewById(R.id.card_use);
					cardPaySumbitData.get(card_list.getFirstVisiblePosition() + i).thisUseMoney = et.getText()
							.toString().trim();

				}

				// Summing parsed decimals in double can leave tiny errors, so the check below
				// compares whole cents rather than the raw doubles.
				double sum = 0.00;
				for (int i = 0; i < cardPaySumbitData.size(); i++) {
					String money = cardPaySumbitData.get(i).thisUseMoney;
					if (!MyUtils.isEmpty(money)) {
						sum = sum + Double.parseDouble(money);
					}
				}

				// Once the entered amounts add up to the order amount, to the cent, adding more
				// cards is blocked.
				if (Math.round(sum * 100) == Math.round(order_amount * 100)) {
					card_use.setEnabled(false);
					card_use.setFocusable(false);
					card_use.setText("余额足够");
				} else {
					card_use.setEnabled(true);
					card_use.setFocusable(true);
					card_use.setText("使用");
				}
				card_pay_tips.setText("共使用" + cardPaySumbitData.size()
						+ " 张通达卡,可以抵扣  " + sum + " 元");

				break;
			case testUIDone:
				// 列表还没有生成子视图时稍后重试
				if (cardPaySumbitData.size() == 1
						&& card_list.getChildCount() == 0) {
					// Only the first card can be added before its row is laid out; this retries
					// every 10 ms until the list has a child.
					myhandler.sendEmptyMessageDelayed(testUIDone, 10);
				} else {
					setMoneyInEdit();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_pay);
		initView();
	}

	private void initView() {
		MyUtils.back(this);
		card_payitem = new CARD_PAY();
		// Both extras are required; if either is missing or empty the activity shows an error and
		// closes.
		card_payitem.amount = getIntent().getStringExtra("order_amount");
		card_payitem.order_sn = getIntent().getStringExtra("order_sn");
		if(MyUtils.isEmpty(card_payitem.amount) || MyUtils.isEmpty(card_payitem.order_sn))
		{
			MyUtils.showShort("数据有误,请返回重试");
			finish();
			return;
		}
		if(card_payitem.amount.endsWith("元"))
		{
			card_payitem.amount = card_payitem.amount.substring(1, card_payitem.amount.length()-1);
		}
		// A non-numeric amount throws NumberFormatException here.
		order_amount = Double.parseDouble(card_payitem.amount);
		totalPayment = order_amount;
		// 加载视图
		card_spinner = (Spinner) findViewById(R.id.card_sn_sp); // 下拉通达卡
		card_pwd = (EditText) findViewById(R.id.card_pwd); // 密码
		card_use = (TextView) findViewById(R.id.card_pay_use); // 通达卡使用按钮
		card_list = (ListView) findViewById(R.id.card_list); // 使用通达卡列表
		card_pay_tips = (TextView) findViewById(R.id.card_pay_tips); // 使用通达卡的提示文字
		card_pay_btn = (TextView) findViewById(R.id.card_pay_btn); // 确认支付
		card_pay_count = (TextView) findViewById(R.id.card_pay_count); // 合计
		card_pay_count.setText(card_payitem.amount+"元");
		card_use.setOnClickListener(this);
		card_pay_btn.setOnClickListener(this);
		// Spinner适配器
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter stays empty until the card list reply fills it and attaches it to the
		// spinner.
		cardSpinnerListener();
		// 申请卡列表
		try {
			// The reply is handled in OnMessageResponse under the "/card/list" suffix.
			cardModel = new CardModel(this);
			cardModel.getCardList();
			cardModel.addResponseListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The spinner's last entry is always the add-card item, so choosing it opens the add-card
	 * dialog; any other choice becomes currentCard.
	 */
	private void cardSpinnerListener() {
		card_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View view,
							int arg2, long id) {
						if (adapter.getCount() - 1 == arg2) {
							myDialog = new MyAddressDialog();
							myDialog.addCardDialog(ToDaKaPayActivity.this);
							myDialog.show();
							myDialog.edit.setInputType(InputType.TYPE_CLASS_NUMBER);
							// Read right after the dialog opens, before the user has typed; the
							// positive button reads the field again.
							currentCard = myDialog.edit.getText().toString()
									.trim();
							myDialog.positive
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											currentCard = myDialog.edit
													.getText().toString()
													.trim();
											if (MyUtils.isEmpty(currentCard)) {
												MyUtils.showShort("卡号不能为空");
												return;
											}
											// The number must be exactly 16 characters; the input
											// type limits it to digits.
											if (currentCard.length() != 16) {
												MyUtils.showShort("卡号必须为16位");
												return;
											}
											// The new number is appended, then the add-card item
											// is removed and re-added so it stays last: [A, add]
											// becomes [A, add, B], then [A, B], then [A, B, add].
											adapter.add(currentCard);
											adapter.remove("添加通达卡");
											adapter.add("添加通达卡");
											card_pwd.setText("");
											adapter.notifyDataSetChanged();
											myDialog.dismiss();
										}
									});
							myDialog.negative
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											currentCard = myDialog.edit
													.getText().toString()
													.trim();
											try {
												// 重置上次选中位置，使再次选择同一项时仍能触发回调
												if (MyUtils
														.isEmpty(currentCard)) {
													if (adapter.getCount() == 1) {
														// The field is private AdapterView state, so it is
														// reached by reflection; if it is missing or not
														// accessible the exception is only logged and the
														// dialog still closes.
														Field field = AdapterView.class
																.getDeclaredField("mOldSelectedPosition");
														field.setAccessible(true);
														field.setInt(
																card_spinner, AdapterView.INVALID_POSITION);
													}
												}
											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											} catch (IllegalAccessException e) {
												e.printStackTrace();
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											}
											myDialog.dismiss();
										}
									});
						} else {
							// A saved or added card number; it is used with the typed password
							// when the use button is pressed.
							currentCard = (String) card_spinner
									.getSelectedItem();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_pay_use://通达卡使用 添加所要进行支付的卡
			try {
				// itemCardPay is kept in a field so the "/card/query" reply can fill in its
				// balance; a second click before that reply replaces it.
				itemCardPay = new CARD_PAY();
				// 获取输入框
				itemCardPay.card_pwd = card_pwd.getText().toString().trim();
				itemCardPay.card_sn = currentCard;
				if (MyUtils.isEmpty(itemCardPay.card_pwd)) {
					MyUtils.showShort("密码不能为空");
					return;
				}
				if (MyUtils.isEmpty(itemCardPay.card_sn)) {
					MyUtils.showShort("账号不能为空");
					return;
				}
				// The password is cleared before the query is sent, so each card needs its own
				// password typed in.
				card_pwd.setText("");
				JSONObject obj = new JSONObject();
				obj.put("session", SESSION.getInstance().toJson());
				obj.put("card_sn", itemCardPay.card_sn);
				obj.put("card_pwd", itemCardPay.card_pwd);
				obj.put("add_card", "0");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("json", obj.toString());
				loadModel = new DefaultModel(this);
				loadModel.addResponseListener(this);
				loadModel.params = map;
				loadModel.url = "/card/query";
				loadModel.getInfomation();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.card_pay_btn://确认支付
			// These are built by appending below, so they start empty on every confirm.
			card_payitem.card_sn = "";
			card_payitem.card_pwd = "";
			card_payitem.useMoney = "";
			confimSumbitData.clear();
			// Copies the visible amount fields into the data before filtering, as the handler
			// does.
			if (card_list.getChildCount() > 0) {
				for (int i = 0; i < card_list.getChildCount(); i++) {
					LinearLayout ll = (LinearLayout) card_list.getChildAt(i);
					String useText = ((EditText) ll.findViewById(R.id.card_use))
							.getText().toString().trim();
					cardPaySumbitData.get(card_list.getFirstVisiblePosition() + i).thisUseMoney = useText;
				}
			}

			// Only entries with a password and a positive amount take part in the payment.
			for (int i = 0; i < cardPaySumbitData.size(); i++) {
				String money = cardPaySumbitData.get(i).thisUseMoney;
				String card_sn = cardPaySumbitData.get(i).card_sn;
				String psw = cardPaySumbitData.get(i).card_pwd;
				if (!MyUtils.isEmpty(psw) && !MyUtils.isEmpty(psw)
						&& !MyUtils.isEmpty(money)
						&& Double.parseDouble(money) > 0) {
					confimSumbitData.add(cardPaySumbitData.get(i));
				}
			}

			if (confimSumbitData.size() == 0) {
				MyUtils.showShort("请填写完整");
				return;
			}

			double allMoney = 0.00;
			for (int i = 0; i < confimSumbitData.size(); i++) {
				String currentmoney = confimSumbitData.get(i).thisUseMoney;
				if (!MyUtils.isEmpty(currentmoney)) {
					allMoney = allMoney + Double.parseDouble(currentmoney);
				}
			}
			// The chosen amounts must add up to the order amount, to the cent.
			if (Math.round(allMoney * 100) != Math.round(order_amount * 100)) {
				MyUtils.showShort("金额不对");
				return;
			} else {
				// Each card's amount may not exceed its queried balance: a balance of 50 with 60
				// typed shows the insufficient-balance message and stops.
				for (int i = 0; i < confimSumbitData.size(); i++) {
					double use, all;
					String money = confimSumbitData.get(i).thisUseMoney;
					if (!MyUtils.isEmpty(money)) {
						use = Double.parseDouble(confimSumbitData.get(i).thisUseMoney);
						all = Double.parseDouble(confimSumbitData.get(i).useMoney);
						if (use > all) {
							MyUtils.showShort("卡号"+ confimSumbitData.get(i).card_sn+"余额不足");
							return;

						}
					}
				}
			}

			try {
				todapayRequest request = new todapayRequest();
				request.session = SESSION.getInstance();
				loadModel = new DefaultModel(this);
				loadModel.url = "/tongda_pay";
				Map<String, Object> params = new HashMap<String, Object>();
				loadModel.addResponseListener(this);

				// One password is sent for the whole request. Every entry here already passed the
				// same checks, so this picks the first entry's password.
				for (int i = 0; i < confimSumbitData.size(); i++) {
					if (!MyUtils.isEmpty(confimSumbitData.get(i).card_pwd)
							&& !MyUtils.isEmpty(confimSumbitData.get(i).thisUseMoney)) {
						if (Double.parseDouble(confimSumbitData.get(i).thisUseMoney) > 0) {
							card_payitem.card_pwd = confimSumbitData.get(i).card_pwd;
							break;
						}

					}
				}
				// Card numbers and amounts are joined in the same order with commas: cards A and B
				// with 30 and 70 give "A,B," and "30,70,". The last character is then cut off,
				// giving "A,B" and "30,70".
				for (int i = 0; i < confimSumbitData.size(); i++) {
					double amount = Double.parseDouble(confimSumbitData.get(i).thisUseMoney);
					if (amount > 0) {
						card_payitem.card_sn = card_payitem.card_sn+ confimSumbitData.get(i).card_sn+ ",";
						card_payitem.useMoney = card_payitem.useMoney+ confimSumbitData.get(i).thisUseMoney + ",";
					}
				}
				card_payitem.useMoney = card_payitem.useMoney.substring(0,
						card_payitem.useMoney.length() - 1);
				card_payitem.card_sn = card_payitem.card_sn.substring(0,
						card_payitem.card_sn.length() - 1);
				request.card_pay = card_payitem;
				params.put("json", request.toJosn().toString());
				loadModel.params = params;
				loadModel.getInfomation();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Keeps the button disabled until a "/tongda_pay" reply re-enables it.
			btnDoubleClick(false);
			break;

		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	private void btnDoubleClick(boolean click) {
		if (click == false) {
			card_pay_btn.setText("支付中...");
			card_pay_btn.setClickable(false);
			card_pay_btn.setBackground(getResources().getDrawable(R.drawable.bg_btn_1_gray));
		} else {
			card_pay_btn.setText("确认支付");
			card_pay_btn.setClickable(true);
			card_pay_btn.setBackground(getResources().getDrawable(R.drawable.bg_btn_10));
		}
	}

	/**
	 * status.succeed equal to 1 means success, and the URL suffix picks the branch. On failure
	 * error_desc is shown, and a failed payment re-enables the confirm button.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/card/list")) {
				if (cardModel.cardList.size() > 0 && cardModel.cardList != null) {
					// Saved card numbers are appended in server order.
					adapter.notifyDataSetInvalidated();
					for (int i = 0; i < cardModel.cardList.size(); i++) {
						adapter.add(cardModel.cardList.get(i).card_sn);
					}
				}
				// The add-card item is always added after the saved cards, which keeps the
				// spinner's last-position check valid.
				adapter.add("添加通达卡");
				card_spinner.setAdapter(adapter);
				if (cardModel.cardList != null && cardModel.cardList.size() > 0) {
					// Defaults to the first saved card, which sits at spinner position 0.
					currentCard = cardModel.cardList.get(0).card_sn;
				}
			} else if (url.endsWith("/card/query")) {
				itemCardPay.useMoney = "";
				data = jo.optJSONObject("data");
				// The balance comes as text with a unit character at its end. The zero forms below
				// are rejected; otherwise the last character is cut off, so "120.50元" becomes
				// "120.50".
				itemCardPay.useMoney = data.optString("balance");
				if(itemCardPay.useMoney.equals("元") || itemCardPay.useMoney.equals("0") || itemCardPay.useMoney.equals("0元"))
				{
					MyUtils.showShort("余额为0不能添加");
				}
				else 
				{
					itemCardPay.useMoney = itemCardPay.useMoney.substring(0, itemCardPay.useMoney.length() - 1);
					boolean alreadyAdded = false;
					// Cards are matched by card_sn; a repeat is refused with a message.
					for (int i = 0; i < cardPaySumbitData.size(); i++) {
						if (itemCardPay.card_sn.equals(cardPaySumbitData.get(i).card_sn)) {
							alreadyAdded = true;
						}
					}
					if (alreadyAdded == true) {
						MyUtils.showShort("不能添加同一张卡");
						
					} 
					else 
					{
						cardPaySumbitData.add(itemCardPay);
						// The list adapter is created with the first accepted card and given the
						// order amount and the handler; after that only its data is refreshed.
						if (todaPayAdapter == null) {
							todaPayAdapter = new ToDaKaPayAdapter(this,	cardPaySumbitData);
							todaPayAdapter.mychangeamount = order_amount;
							card_list.setAdapter(todaPayAdapter);
							todaPayAdapter.adapterHandler = myhandler;
						} else {
							todaPayAdapter.paylist = cardPaySumbitData;
							todaPayAdapter.notifyDataSetChanged();
						}
						// Lets setMoneyInEdit fill in the default amounts once the new row exists.
						myhandler.sendEmptyMessage(testUIDone);
					}
					
				}
			} else if (url.endsWith("/tongda_pay")) {
				btnDoubleClick(true);
				// The success screen gets the order amount as text.
				Intent intent = new Intent(this, ToDaPayOkActivity.class);
				intent.putExtra("money", order_amount+"");
				intent.putExtra("type", "shop");
				startActivity(intent);
			}
		} else {
			if(url.endsWith("/tongda_pay"))
			{
				btnDoubleClick(true);
			}
			MyUtils.showShort(mySta.error_desc);
		}
	}

	/**
	 * Splits the order amount greedily over the visible rows in order. A card whose balance is
	 * below what is still owed gets its full balance; the next card gets the rest, and later cards
	 * get 0.0. For example, an order of 100 with balances 30 and 80 fills 30, then 70.0, leaving
	 * 0.
	 */
	private void setMoneyInEdit() {
		if (cardPaySumbitData.size() == 0 || card_list.getChildCount() == 0) {
			return;
		} else {
			totalPayment = order_amount;
			for (int i = 0; i < card_list.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) card_list.getChildAt(i);
				EditText et = (EditText) ll.findViewById(R.id.card_use);
				CARD_PAY card = cardPaySumbitData.get(card_list.getFirstVisiblePosition() + i);
				if (Double.parseDouble(card.useMoney) < totalPayment) {
					et.setText(card.useMoney);
					double usemoney = Double.parseDouble(card.useMoney);
					totalPayment = totalPayment - usemoney;
				} else {
					// Concatenating a double gives Java's text form, such as "70.0".
					et.setText(totalPayment + "");
					totalPayment = 0.00;
				}
			}
		}
		// The tip is reset to zero here; the next CHANGE message recounts it from the fields.
		card_pay_tips.setText("共使用" + cardPaySumbitData.size()+ " 张通达卡,可以抵扣 " + 0 + "元");
		return;
	}
}
