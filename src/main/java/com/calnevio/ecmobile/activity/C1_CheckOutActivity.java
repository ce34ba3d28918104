/*
 * Builds the checkout screen for the cart or for a group buy. ShoppingCartModel.checkOrder asks
 * for the address, goods, shipping and payment lists, and setInfo fills the views once the
 * /flow/checkOrder reply arrives. The shipping spinner keeps shipping_id and the fee text in step
 * with the chosen entry of shipping_list. Confirm calls flowDone with a fixed pay_id and that
 * shipping_id; the /flow/done reply's order sn and amount are passed to ToDaKaPayActivity before
 * this screen closes. Returning from the address list, or restarting, repeats checkOrder so the
 * address and totals are current.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.C1_1CheckOutAdapter;
import com.calnevio.ecmobile.fragment.C0_ShoppingCartFragment;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.model.OrderModel;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.protocol.ORDER_INFO;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class C1_CheckOutActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	private LinearLayout balance_user;
	private TextView balance_address, confirm_tv;
	private TextView balance_name;
	private TextView balance_phoneNum;
	private ORDER_INFO order_info;
	public ListView goods_lv;
	private TextView fee_tv;
	private TextView hj_tv;

	private C1_1CheckOutAdapter adapter;
	private ShoppingCartModel shoppingCartModel;
	private OrderModel orderModel;
	private String shipping_id;
	private String pay_id;
	private ArrayAdapter<String> paymentAdapter, shippingAdapter;
	private Spinner shipping_spinner, payment_spinner;
	private RelativeLayout shipping_rl;
	/**
	 * The "groupbuy" extra; a non-empty value puts the screen in group mode and replaces the cart
	 * total shown in hj_tv.
	 */
	private String groupSubtotal;
	private boolean isGroup = false;
	private DefaultModel loadModel;
	private static final int REQUEST_ADDRESS_LIST = 1;
	/**
	 * Passed to every checkOrder call: -1 in group mode, 0 for a normal cart checkout.
	 */
	private int flow_type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_shopcart_order);
		groupSubtotal = getIntent().getStringExtra("groupbuy");
		if (!MyUtils.isEmpty(groupSubtotal)) {
			isGroup = true;
		} else {
			flow_type = 0;
		}
		initView();
	}

	private void initView() {
		MyUtils.back(this);
		confirm_tv = (TextView) findViewById(R.id.confirm_tv);
		balance_address = (TextView) findViewById(R.id.balance_address);
		balance_name = (TextView) findViewById(R.id.balance_name);
		balance_phoneNum = (TextView) findViewById(R.id.balance_phoneNum);
		hj_tv = (TextView) findViewById(R.id.hj_tv);
		fee_tv = (TextView) findViewById(R.id.fee_tv);
		goods_lv = (ListView) findViewById(R.id.goods_lv);
		balance_user = (LinearLayout) findViewById(R.id.balance_user);

		shipping_spinner = (Spinner) findViewById(R.id.shipping_spinner);
		payment_spinner = (Spinner) findViewById(R.id.payment_spinner);
		shippingAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		shippingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shipping_spinner.setAdapter(shippingAdapter);
		// The payment spinner holds one fixed entry and its selection is never read; the pay_id
		// sent on confirm is set in onClick.
		paymentAdapter.add("示例卡");
		payment_spinner.setAdapter(paymentAdapter);
		shipping_rl = (RelativeLayout) findViewById(R.id.shipping_rl);
		// setInfo makes this row clickable only when there are no shipping options, so a tap then
		// just repeats that message.
		shipping_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shoppingCartModel != null && shoppingCartModel.shipping_list.size() <= 0) {
					MyUtils.showShort("暂时没有配送服务");
				}
			}
		});
		payment_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		shipping_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (shoppingCartModel != null && shoppingCartModel.shipping_list.size() > 0) {
					// The spinner position indexes shipping_list directly, because setInfo adds
					// the names in list order; position 2 is shipping_list.get(2).
					shipping_id = shoppingCartModel.shipping_list.get(arg2).shipping_id;
					fee_tv.setText("运费：¥" + shoppingCartModel.shipping_list.get(arg2).shipping_fee + " 元");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				if (shoppingCartModel != null && shoppingCartModel.shipping_list.size() > 0) {
					// With nothing selected, the first shipping option is used as the default.
					shipping_id = shoppingCartModel.shipping_list.get(0).shipping_id;
					fee_tv.setText("运费：" + shoppingCartModel.shipping_list.get(0).shipping_fee);
				}
			}
		});

		balance_user.setOnClickListener(this);
		confirm_tv.setOnClickListener(this);

		// On creation the model is always new, so the first checkOrder is sent here and setInfo
		// waits for the reply.
		if (shoppingCartModel == null) {
			shoppingCartModel = new ShoppingCartModel(this);
			shoppingCartModel.addResponseListener(this);
			shoppingCartModel.checkOrder(flow_type);
		} else {
			setInfo();
		}
		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);
	}

	/**
	 * Reads shoppingCartModel.address and its lists, so it must run only after a successful
	 * checkOrder reply. The address line is built as "  province city district street".
	 */
	private void setInfo() {
		balance_name.setText(shoppingCartModel.address.consignee);
		balance_phoneNum.setText(shoppingCartModel.address.tel);
		StringBuffer sbf = new StringBuffer();
		sbf.append("  " + shoppingCartModel.address.province_name + " ");
		sbf.append(shoppingCartModel.address.city_name + " ");
		sbf.append(shoppingCartModel.address.district_name + " ");
		sbf.append(shoppingCartModel.address.address);
		balance_address.setText(sbf.toString());

		// The goods adapter is created once; later replies swap its list and notify it.
		if (adapter == null) {
			adapter = new C1_1CheckOutAdapter(this, shoppingCartModel.balance_goods_list);
			goods_lv.setAdapter(adapter);
		} else {
			adapter.goodslist = shoppingCartModel.balance_goods_list;
			adapter.notifyDataSetChanged();
		}

		if (shippingAdapter != null) {
			// The names are cleared before refilling, so repeated checkOrder replies do not stack
			// duplicate shipping names.
			shippingAdapter.notifyDataSetInvalidated();
			shippingAdapter.clear();
		}

		if (shoppingCartModel.shipping_list.size() > 0) {
			for (int i = 0; i < shoppingCartModel.shipping_list.size(); i++) {
				shippingAdapter.add(shoppingCartModel.shipping_list.get(i).shipping_name);
			}
			shippingAdapter.notifyDataSetChanged();
			shipping_spinner.setClickable(true);
			shipping_rl.setClickable(false);
		} else {
			MyUtils.showShort("暂时没有配送服务");
			shipping_spinner.setClickable(false);
			shipping_rl.setClickable(true);
		}
		if (shoppingCartModel.payment_list.size() > 0) {
			paymentAdapter.notifyDataSetChanged();
		} else {
			MyUtils.showShort("支付暂时暂停");
		}
		// The total is the cart price held statically by C0_ShoppingCartFragment; in group mode
		// OnMessageResponse overwrites it right after this call.
		hj_tv.setText("合计：" + C0_ShoppingCartFragment.goods_price + "元");
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS res_status = new STATUS();
		res_status.fromJson(jo.optJSONObject("status"));
		if (res_status.succeed == 1) {
			if (url.endsWith("/flow/checkOrder")) {
				setInfo();
				if (isGroup) {
					hj_tv.setText("合计：" + groupSubtotal);
				}
			} else if (url.endsWith("/flow/done")) {
				// getJSONObject throws when "data" is missing, and the JSONException leaves
				// OnMessageResponse before any payment screen is started.
				JSONObject orderObject = jo.getJSONObject("data").optJSONObject("order_info");
				order_info = new ORDER_INFO();
				order_info.fromJson(orderObject);
				Intent i = new Intent(this, ToDaKaPayActivity.class);
				i.putExtra("order_sn", order_info.order_sn);
				i.putExtra("order_amount", order_info.order_amount);
				startActivity(i);
				// The checkout screen closes after handing off, so going back from payment does
				// not return to an already submitted order.
				finish();
			}
		} else {
			MyUtils.showShort(res_status.error_desc);
		}
	}

	@Override
	protected void onRestart() {
		// Coming back from another screen always re-requests the order, and the reply refreshes
		// every view through setInfo.
		if (shoppingCartModel == null) {
			shoppingCartModel = new ShoppingCartModel(this);
			shoppingCartModel.addResponseListener(this);
			shoppingCartModel.checkOrder(flow_type);
		} else {
			shoppingCartModel.checkOrder(flow_type);
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.balance_user:
			Intent intent = new Intent(this, F0_AddressListActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, REQUEST_ADDRESS_LIST);
			break;
		case R.id.confirm_tv:
			// The payment id is fixed at "2". shipping_id is still null if no shipping option was
			// ever selected.
			pay_id = "2";
			shoppingCartModel.flowDone(pay_id, shipping_id, null, null, null, null, null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any reply from the address list that carries data triggers a new checkOrder; the result
		// code is not checked.
		if (requestCode == REQUEST_ADDRESS_LIST && data != null) {
			shoppingCartModel.checkOrder(flow_type);
		}
	}

}
