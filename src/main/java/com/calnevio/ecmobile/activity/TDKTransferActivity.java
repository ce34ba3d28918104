/*
 * Collects a card-to-card transfer: the user picks a source card and a target card from two
 * spinners filled by the card list response, enters an amount and a password, and types the target
 * number a second time. Both spinners end with an add entry, and picking it opens a dialog that
 * appends a 16-character number. Tapping the whole-balance row queries the selected card with the
 * password and fills the amount from the returned balance. Submit only validates the input and
 * passes four values to the confirm screen; no transfer request is sent from here.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TDKTransferActivity extends BaseActivity implements
		BusinessResponse {
	private TextView submit;
	private RelativeLayout all_rl;
	private EditText pwd;
	private Spinner card_spinner;
	private Spinner transfer_spinner;

	private String cardSn;
	private String pwdStr;
	private String transferSnStr;
	private String transferAgainSnStr;
	private String moneyStr;
	private EditText money;
	private ImageView allMoneyIMG;
	private EditText transfer_againSn;

	/**
	 * Loads the bound cards; its cardList is read both when filling the spinners and by the submit
	 * check.
	 */
	private CardModel cardModel = null;
	private ArrayList<CARD> cardlist;
	/**
	 * Card numbers copied from cardModel.cardList, cleared and refilled on each list response.
	 */
	private ArrayList<String> cardlistString = new ArrayList<String>();
	/**
	 * Created fresh for each balance query.
	 */
	private DefaultModel loadModel = null;

	ArrayAdapter<String> spinnerAdapter = null;
	ArrayAdapter<String> transferAdapter = null;

	/**
	 * True after a balance query filled the amount; the whole-balance row uses it to choose
	 * between unticking and querying.
	 */
	private boolean isAllmoney = false;

	/**
	 * Shared by both spinners' add dialogs and set back to null when either dialog closes.
	 */
	private MyAddressDialog myDialog = null;
	/**
	 * Holds the last trimmed number read from an add dialog.
	 */
	private String currentCard = null;
	private String addCard = "1";
	/** The cards shown before the add entry was picked; a cancelled add dialog goes back to them. */
	private int cardPosition = 0, transferPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_transfer);

		initView();
	}

	private void initView() {
		MyUtils.back(this);

		submit = (TextView) findViewById(R.id.submit_tv);
		all_rl = (RelativeLayout) findViewById(R.id.all_rl);

		card_spinner = (Spinner) findViewById(R.id.card_spinner);
		transfer_spinner = (Spinner) findViewById(R.id.transfer_spinner);

		money = (EditText) findViewById(R.id.transfermoney_et);

		money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit to the amount, including the setText from a balance query, drops the
				// tick image. isAllmoney is not changed here, so the next tap on the row still
				// takes the untick branch.
				allMoneyIMG.setImageResource(R.drawable.icon_cart_nocheck);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pwd = (EditText) findViewById(R.id.pwd_et);
		allMoneyIMG = (ImageView) findViewById(R.id.transfer_total_iv);

		transfer_againSn = (EditText) findViewById(R.id.transfersnagain_et);

		all_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAllmoney) {
					allMoneyIMG.setImageResource(R.drawable.icon_cart_nocheck);
					isAllmoney = false;
				} else {
					// A query needs a selected card and a password, because both go into the
					// request.
					if (card_spinner.getSelectedItem() == null
							|| MyUtils.isEmpty(card_spinner.getSelectedItem()
									.toString())
							|| MyUtils.isEmpty(pwd.getText().toString())) {
						MyUtils.showShort("请填写完整");
						return;
					}

					try {
						loadModel = new DefaultModel(TDKTransferActivity.this);
						loadModel.addResponseListener(TDKTransferActivity.this);
						// url is set on the class rather than on loadModel, so it is assigned
						// right before each request.
						DefaultModel.url = "/card/query";

						JSONObject json = new JSONObject();
						json.put("session", SESSION.getInstance().toJson());
						json.put("card_sn", card_spinner.getSelectedItem()
								.toString());
						json.put("card_pwd", pwd.getText().toString());
						json.put("add_card", "");

						// The request body is a JSON object serialized into a single "json"
						// parameter.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("json", json.toString());
						loadModel.params = map;
						loadModel.getInfomation();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});
		// Both adapters start empty and are filled in OnMessageResponse once the card list
		// arrives.
		spinnerAdapter = new ArrayAdapter<String>(TDKTransferActivity.this,
				android.R.layout.simple_list_item_1);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		transferAdapter = new ArrayAdapter<String>(TDKTransferActivity.this,
				android.R.layout.simple_list_item_1);
		transferAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		transfer_spinner.setAdapter(transferAdapter);
		card_spinner.setAdapter(spinnerAdapter);

		// The card list result comes back through OnMessageResponse under the "/card/list" url.
		try {
			cardModel = new CardModel(this);
			cardModel.getCardList();
			cardModel.addResponseListener(this);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty card list stops here, before any spinner item is read.
				if (cardModel.cardList.size() <= 0) {
					MyUtils.showShort("没有绑定卡");
					return;
				}
				cardSn = card_spinner.getSelectedItem().toString();
				transferSnStr = transfer_spinner.getSelectedItem().toString();
				moneyStr = money.getText().toString();
				pwdStr = pwd.getText().toString();

				transferAgainSnStr = transfer_againSn.getText().toString();

				// Checks run in a fixed order and the first failure shows its toast and returns:
				// card, amount, password, both target fields, matching targets, then source
				// differs from target.
				if (MyUtils.isEmpty(cardSn)) {
					MyUtils.showShort("请选择卡号");
					return;
				} else if (MyUtils.isEmpty(moneyStr) || moneyStr.equals(".")
						|| Double.parseDouble(moneyStr) <= 0) {
					MyUtils.showShort("请输入有效金额");
					return;
				} else if (MyUtils.isEmpty(pwdStr)) {
					MyUtils.showShort("请输入有效密码");
					return;
				} else if (MyUtils.isEmpty(transferSnStr)
						|| MyUtils.isEmpty(transferAgainSnStr)) {
					MyUtils.showShort("转账账号不能为空");
					return;
				} else if (!transferSnStr.equals(transferAgainSnStr)) {
					MyUtils.showShort("转账账号不一致");
					return;
				} else if (card_spinner.getSelectedItem().toString().trim()
						.equals(transferAgainSnStr)) {
					MyUtils.showShort("转出卡和转入卡不能为同一张卡");
					return;
				}

				// Only the four values are passed; the retyped number has already been checked and
				// is dropped.
				Intent intent = new Intent(TDKTransferActivity.this,
						TDKTransferConfirmActivity.class);
				intent.putExtra("card_sn", cardSn);
				intent.putExtra("transfer_sn", transferSnStr);
				intent.putExtra("transfer_money", moneyStr);
				intent.putExtra("card_pwd", pwdStr);

				startActivity(intent);
			}
		});

		initSpinner();
	}

	/**
	 * Gives both spinners the same add-entry behaviour. Selecting the last index opens the add
	 * dialog, and any other index is stored as the position to fall back to if a later add is
	 * cancelled.
	 */
	void initSpinner() {
		card_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// the last entry is the "add card" item
				if (spinnerAdapter != null && spinnerAdapter.getCount() > 0
						&& spinnerAdapter.getCount() - 1 == position) {
					myDialog = new MyAddressDialog();
					myDialog.addCardDialog(TDKTransferActivity.this);

					myDialog.show();
					myDialog.positive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							currentCard = myDialog.edit.getText().toString()
									.trim();
							// Invalid input leaves the dialog open. Only the length of the trimmed
							// text is checked, not whether it holds digits.
							if (MyUtils.isEmpty(currentCard)) {
								MyUtils.showShort("卡号不能为空");
							} else if (currentCard.length() != 16) {
								MyUtils.showShort("卡号必须为16位");
							} else {
								// With [A, B, add] and position 2, adding C gives [A, B, add, C].
								// Removing and re-adding the label then gives [A, B, C, add], so
								// index 2 now holds C and the add entry stays last.
								spinnerAdapter.add(currentCard);
								card_spinner.setSelection(position);
								spinnerAdapter.remove("添加通达卡");
								spinnerAdapter.add("添加通达卡");
								spinnerAdapter.notifyDataSetChanged();

								myDialog.dismiss();
								addCard = "0";
								// The new card now sits at position, so it becomes the fallback
								// for a later cancel.
								cardPosition = position;
								myDialog = null;

							}
						}
					});

					myDialog.negative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							currentCard = myDialog.edit.getText().toString()
									.trim();

							try {
								// reset the old selection so the "add card" item can be picked again
								if (spinnerAdapter.getCount() - 1 == position) {
									// mOldSelectedPosition is a private AdapterView field. If it
									// cannot be found or set, the exception is only printed and
									// the dialog still closes.
									Field field = AdapterView.class
											.getDeclaredField("mOldSelectedPosition");
									field.setAccessible(true);
									field.setInt(card_spinner, AdapterView.INVALID_POSITION);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							myDialog.dismiss();
							myDialog = null;
							// With a card to go back to, the add entry is not left selected as if it
							// were one.
							if (cardPosition < position) {
								// With [A, B, add] and A chosen before, cardPosition 0 is less
								// than 2, so A is selected again.
								card_spinner.setSelection(cardPosition);
							}
						}
					});
				} else {
					cardPosition = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Mirrors the card spinner, using transferAdapter and transferPosition.
		transfer_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				if (transferAdapter != null && transferAdapter.getCount() > 0
						&& transferAdapter.getCount() - 1 == position) {
					myDialog = new MyAddressDialog();
					myDialog.addCardDialog(TDKTransferActivity.this);

					myDialog.show();
					myDialog.positive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							currentCard = myDialog.edit.getText().toString()
									.trim();
							if (MyUtils.isEmpty(currentCard)) {
								MyUtils.showShort("卡号不能为空");
							} else if (currentCard.length() != 16) {
								MyUtils.showShort("卡号必须为16位");
							} else {
								transferAdapter.add(currentCard);
								transfer_spinner.setSelection(position);
								transferAdapter.remove("添加通达卡");
								transferAdapter.add("添加通达卡");
								transferAdapter.notifyDataSetChanged();

								myDialog.dismiss();
								addCard = "1";
								transferPosition = position;
								myDialog = null;

							}
						}
					});

					myDialog.negative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							currentCard = myDialog.edit.getText().toString()
									.trim();

							try {
								if (transferAdapter.getCount() - 1 == position) {
									Field field = AdapterView.class
											.getDeclaredField("mOldSelectedPosition");
									field.setAccessible(true);
									field.setInt(transfer_spinner, AdapterView.INVALID_POSITION);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							myDialog.dismiss();
							myDialog = null;
							if (transferPosition < position) {
								transfer_spinner.setSelection(transferPosition);
							}
						}
					});
				} else {
					transferPosition = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Receives responses from both the card list model and the balance query, because both
	 * register this activity. A failed status shows error_desc whatever the url.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		STATUS mySta = new STATUS();

		mySta.fromJson(jo.optJSONObject("status"));

		if (mySta.succeed == 1) {
			if (url.endsWith("/card/list")) {

				if (cardModel.cardList != null && cardModel.cardList.size() > 0) {
					cardlist = new ArrayList<CARD>();
					cardlistString.clear();

					for (int i = 0; i < cardModel.cardList.size(); i++) {

						cardlistString.add(cardModel.cardList.get(i).card_sn);
					}

					// Both spinners get the same card list. The add label is appended after the
					// cards, which is what makes the last index the add entry in initSpinner.
					spinnerAdapter.notifyDataSetInvalidated();
					spinnerAdapter.addAll(cardlistString);
					spinnerAdapter.add("添加通达卡");
					spinnerAdapter.notifyDataSetChanged();

					transferAdapter.notifyDataSetInvalidated();
					transferAdapter.addAll(cardlistString);
					transferAdapter.add("添加通达卡");

					transferAdapter.notifyDataSetChanged();

				} else {
					// A successful list with no cards leaves both adapters empty, so the spinners
					// offer no add entry either.
					MyUtils.showShort("没有绑定通达卡");
				}
			} else if (url.endsWith("/card/transfer")) {

			} else if (url.endsWith("/card/query")) {
				// Expects a data object holding a non-empty balance string. For example, "12.50"
				// followed by one unit character is cut to "12.50" and parses to 12.5.
				JSONObject obj = jo.optJSONObject("data");
				String balance = obj.optString("balance");
				// drop the trailing unit character from the balance
				double ba = Double.parseDouble(balance.substring(0,
						balance.length() - 1));
				// The text must be set before the tick, because setText fires beforeTextChanged,
				// which clears the tick. The formatting can differ from the server string, e.g.
				// "100" shows as 100.0, but keeps every digit and no exponent.
				money.setText(BigDecimal.valueOf(ba).toPlainString());
				allMoneyIMG.setImageResource(R.drawable.icon_cart_check);
				// Set after the text so that the next tap on the row unticks instead of querying
				// again.
				isAllmoney = true;

			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}
}
