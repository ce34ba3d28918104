/*
 * Form for creating a delivery address or editing an existing one. Each field label opens a
 * MyAddressDialog whose confirm button writes the trimmed text back into the label. Save copies
 * the labels into the ADDRESS held in `address`, checks them in a fixed order and calls addAddress
 * or addressUpdate, depending on whether an existing address has been loaded into
 * addressModel.address. When an "address_id" extra is given, the screen shows the delete and
 * default controls, requests that address and fills the labels through setAddressInfo. Region
 * lists come back through the shared /region reply: the request for 16 at start fills the city
 * spinner, and picking a city requests its districts. Every server reply reaches
 * OnMessageResponse, which checks the status object first, then acts by URL suffix and finishes
 * after a successful add, default, delete or update.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.AddressModel;
import com.calnevio.ecmobile.protocol.ADDRESS;
import com.calnevio.ecmobile.protocol.REGIONS;
import com.calnevio.ecmobile.protocol.STATUS;
import com.external.activeandroid.query.Delete;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class F1_MyNewAddressActivity extends BaseActivity implements
		BusinessResponse, OnClickListener {

	private RelativeLayout default_ll;
	private TextView del_tv;
	private TextView szdq_tv;
	private TextView yb_tv;
	private TextView sjhm_tv;
	private TextView email_tv;
	private TextView jddz_tv;
	private TextView shrxm_tv;
	private TextView save_tv;
	private ImageView default_iv;

	private View llll;

	/**
	 * Holds the values sent on save; the text fields are filled from the labels on save or in
	 * setAddressInfo, while city and district are set only when the region dialog is confirmed or
	 * an existing address is loaded.
	 */
	private ADDRESS address = new ADDRESS();
	private AddressModel addressModel;
	private String address_id;

	private MyAddressDialog myAddressDialog;
	private MyAddressDialog myDialogjd;
	private MyAddressDialog myDialogconsigee;
	private MyAddressDialog myDialogmobile;
	private MyAddressDialog myDialogemail;
	private MyAddressDialog myDialogyb;

	private ArrayAdapter<String> cityAdapter, districtAdapter;
	private ArrayList<REGIONS> cityList, districtList;

	/**
	 * Read from the "balance" extra with default 0; when it is 1, a successful add returns
	 * RESULT_OK with an "ok" extra before finishing.
	 */
	private int flag;

	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_addressadd);
		Intent it = getIntent();
		flag = it.getIntExtra("balance", 0);
		// Must be set before initView, which reads the saved "email" value from it to prefill the
		// email label.
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		initView();

		address_id = it.getStringExtra("address_id");
		if (!MyUtils.isEmpty(address_id)) {
			// 改地址信息
			llll.setVisibility(View.VISIBLE);
			default_ll.setVisibility(View.VISIBLE);
			del_tv.setVisibility(View.VISIBLE);
			// initView has already created addressModel and registered this activity, so the info
			// request goes through the same model that serves the region replies.
			if (addressModel == null) {
				addressModel = new AddressModel(this);
				addressModel.addResponseListener(this);
				addressModel.getAddressInfo(address_id);
			} else {
				addressModel.getAddressInfo(address_id);
			}
		}
	}

	private void initView() {
		MyUtils.back(this);
		szdq_tv = (TextView) findViewById(R.id.szdq_tv);
		jddz_tv = (TextView) findViewById(R.id.jddz_tv);
		shrxm_tv = (TextView) findViewById(R.id.shrxm_tv);
		sjhm_tv = (TextView) findViewById(R.id.sjhm_tv);
		email_tv = (TextView) findViewById(R.id.email_tv);
		email_tv.setText(shared.getString("email", ""));
		default_ll = (RelativeLayout) findViewById(R.id.default_ll);
		del_tv = (TextView) findViewById(R.id.del_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);
		yb_tv = (TextView) findViewById(R.id.yb_tv);
		default_iv = (ImageView) findViewById(R.id.default_iv);
		llll = findViewById(R.id.llll);

		szdq_tv.setOnClickListener(this);
		yb_tv.setOnClickListener(this);
		jddz_tv.setOnClickListener(this);
		shrxm_tv.setOnClickListener(this);
		sjhm_tv.setOnClickListener(this);
		email_tv.setOnClickListener(this);
		default_ll.setOnClickListener(this);
		del_tv.setOnClickListener(this);
		save_tv.setOnClickListener(this);

		// This first dialog is replaced by a new one each time the region label is tapped.
		myAddressDialog = new MyAddressDialog(F1_MyNewAddressActivity.this,
				"所在地区", 0);
		cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		cityAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		districtAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		districtAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		cityList = new ArrayList<REGIONS>();
		districtList = new ArrayList<REGIONS>();
		addressModel = new AddressModel(this);
		// Requests the region list for 16; its reply is recognized in OnMessageResponse as the
		// city list and fills cityList and cityAdapter.
		addressModel.region(16);
		addressModel.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 删除
		case R.id.del_tv:
			// Delete works only after the existing address has been loaded; on a new address the
			// tap does nothing.
			if (addressModel.address != null) {
				addressModel.addressDelete(String.valueOf(addressModel.address.id));
			}
			break;
		// 用户点击了所在地区
		case R.id.szdq_tv:
			// Each tap builds a new dialog, but the city and district adapters are shared, so
			// entries loaded earlier stay available.
			myAddressDialog = new MyAddressDialog(
					F1_MyNewAddressActivity.this, "所在地区", 0);
			myAddressDialog.show();
			// The spinners' picks are kept apart and stored only when the region is confirmed.
			final ADDRESS picked = new ADDRESS();
			myAddressDialog.city_spinner.setAdapter(cityAdapter);
			myAddressDialog.district_spinner.setAdapter(districtAdapter);
			myAddressDialog.city_spinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// arg2 indexes cityList because cityAdapter was filled from cityList
							// in the same order.
							picked.city = cityList.get(arg2).id;
							// Picking a city keeps its id and requests its districts; parseInt
							// throws if the trimmed id is not numeric.
							addressModel.region(Integer.parseInt(picked.city.trim()));
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							picked.city = cityList.get(0).id;
						}
					});
			myAddressDialog.district_spinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Before the first district reply districtList is empty, so the guard
							// skips the lookup instead of indexing an empty list.
							if (districtList.size() > 0) {
								picked.district = districtList.get(arg2).id;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							if (districtList.size() > 0) {
								picked.district = districtList.get(0).id;
							}
						}

					});
			myAddressDialog.positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					szdq_tv.setText("江苏省 "
							+ myAddressDialog.city_spinner.getSelectedItem()
							+ myAddressDialog.district_spinner
									.getSelectedItem());
					// Only the confirm button copies the picks into address, so cancelling keeps
					// the previously stored city and district.
					address.city = picked.city;
					address.district = picked.district;
					myAddressDialog.dismiss();
				}
			});
			myAddressDialog.negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myAddressDialog.dismiss();
				}
			});
			break;
		// 用户点击了街道地址
		case R.id.jddz_tv:
			myDialogjd = new MyAddressDialog(F1_MyNewAddressActivity.this,
					"街道地址");
			myDialogjd.show();
			// Prefills from address, whose text fields hold values only after a save attempt or
			// setAddressInfo; otherwise the edit box starts empty.
			if (!MyUtils.isEmpty(address.address)) {
				myDialogjd.edit.setText(address.address);
			}
			myDialogjd.positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming updates only the label; save reads the labels into address later.
					jddz_tv.setText(myDialogjd.edit.getText().toString().trim());
					myDialogjd.dismiss();
				}
			});
			myDialogjd.negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialogjd.dismiss();
				}
			});
			break;
		// 用户点击了收货人姓名
		case R.id.shrxm_tv:
			myDialogconsigee = new MyAddressDialog(
					F1_MyNewAddressActivity.this, "收货人姓名");
			myDialogconsigee.show();
			if (!MyUtils.isEmpty(address.consignee)) {
				myDialogconsigee.edit.setText(address.consignee);
			}
			myDialogconsigee.positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shrxm_tv.setText(myDialogconsigee.edit.getText().toString()
							.trim());
					myDialogconsigee.dismiss();
				}
			});
			myDialogconsigee.negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialogconsigee.dismiss();
				}
			});

			break;
		// 用户点击了手机号码
		case R.id.sjhm_tv:
			myDialogmobile = new MyAddressDialog(F1_MyNewAddressActivity.this,
					"联系方式");
			myDialogmobile.show();
			if (!MyUtils.isEmpty(address.tel)) {
				myDialogmobile.edit.setText(address.tel);
			}
			// Numeric input type, so the keyboard offers digits for the phone number.
			myDialogmobile.edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			myDialogmobile.positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = myDialogmobile.edit.getText().toString()
							.trim();
					// Only non-empty, 11-character numbers that pass isMobileNO reach the label;
					// otherwise a toast is shown and the label keeps its old value. The dialog
					// closes in both cases.
					if (!(MyUtils.isEmpty(phone)) && phone.length() == 11
							&& MyUtils.isMobileNO(phone)) {
						sjhm_tv.setText(myDialogmobile.edit.getText()
								.toString().trim());
					} else {
						MyUtils.showShort("手机号格式不对");
					}
					myDialogmobile.dismiss();
				}
			});
			myDialogmobile.negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialogmobile.dismiss();
				}
			});
			break;
		// 用户点击了邮箱地址
		case R.id.email_tv:
			myDialogemail = new MyAddressDialog(F1_MyNewAddressActivity.this,
					"邮箱");
			myDialogemail.show();
			if (!MyUtils.isEmpty(address.email)) {
				myDialogemail.edit.setText(address.email);
			}
			myDialogemail.positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					email_tv.setText(myDialogemail.edit.getText().toString()
							.trim());
					myDialogemail.dismiss();
				}
			});
			myDialogemail.negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialogemail.dismiss();
				}
			});
			break;
		// 用户点击了默认地址
		case R.id.default_ll:
			if (addressModel.address != null) {
				// The request is sent only when the loaded address is not already the default
				// (default_address 0).
				if(addressModel.address.default_address == 0) {
					addressModel.addressDefault(String.valueOf(addressModel.address.id));
				}
			}
			break;
		// 用户点击了邮编
		case R.id.yb_tv:
			myDialogyb = new MyAddressDialog(F1_MyNewAddressActivity.this, "邮编");
			myDialogyb.show();
			if (!MyUtils.isEmpty(address.zipcode)) {
				myDialogyb.edit.setText(address.zipcode);
			}
			myDialogyb.positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					yb_tv.setText(myDialogyb.edit.getText().toString().trim());
					myDialogyb.dismiss();
				}
			});
			myDialogyb.negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialogyb.dismiss();
				}
			});
			break;

		case R.id.save_tv:
			// Save always reads the current label texts, while country and province are fixed to
			// the strings "1" and "16".
			address.address = jddz_tv.getText().toString();
			address.email = email_tv.getText().toString();
			address.tel = sjhm_tv.getText().toString();
			address.consignee = shrxm_tv.getText().toString();
			address.zipcode = yb_tv.getText().toString();
			address.country = "1";
			address.province = "16";
			// The checks stop at the first failure and show one toast; for example, a filled form
			// whose region was never confirmed passes every text check and fails at the city
			// check.
			if (MyUtils.isEmpty(address.address)) {
				MyUtils.showShort("地址不能为空");
			} else if (MyUtils.isEmpty(address.email)) {
				MyUtils.showShort("邮箱不能为空");
			} else if (MyUtils.isEmpty(address.tel)) {
				MyUtils.showShort("手机号不能为空");
			} else if (address.tel.length() != 11) {
				MyUtils.showShort("手机号格式不对");
			} else if (MyUtils.isEmpty(address.consignee)) {
				MyUtils.showShort("收件人不能为空");
			} else if (MyUtils.isEmpty(address.address)) {
				MyUtils.showShort("地址不能为空");
			} else if (MyUtils.isEmpty(address.city)) {
				MyUtils.showShort("地址不能为空");
			} else {
				// addressModel.address is set only once an existing address has been loaded, so
				// its presence chooses update with that id over add.
				if (addressModel.address != null) {
					// 修改地址
					addressModel.addressUpdate(
							String.valueOf(addressModel.address.id), address.consignee, address.tel,
							address.email, address.mobile, address.zipcode,
							address.address, address.country, address.province,
							address.city, address.district);
				} else {
					addressModel.addAddress(address.consignee, address.tel,
							address.email, address.mobile, address.zipcode,
							address.address, address.country, address.province,
							address.city, address.district);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS mySta = new STATUS();
		// The reply's "status" object decides the outcome; when succeed is not 1, its error_desc
		// is shown and no URL-specific handling runs.
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/region")) {// 加载地区信息

				if (addressModel.regionsList.size() > 0) {
					// City and district responses share regionsList and are told apart by the
					// first region's name. The city list is appended without clearing, while the
					// district list is replaced each time.
					if (addressModel.regionsList.get(0).name.equals("南京")) {
						// The city list is appended to cityList and cityAdapter without clearing
						// either.
						cityList.addAll(addressModel.regionsList);
						for (int i = 0; i < cityList.size(); i++) {
							cityAdapter.add(cityList.get(i).name);
						}
					} else {
						// Clearing first keeps the districts of the previously picked city out of
						// the new list.
						if (districtList.size() > 0) {
							districtList.clear();
							districtAdapter.notifyDataSetInvalidated();
							districtAdapter.clear();
						}
						districtList.addAll(addressModel.regionsList);
						for (int i = 0; i < districtList.size(); i++) {
							districtAdapter.add(districtList.get(i).name);
						}
						districtAdapter.notifyDataSetChanged();
					}
				} else {
					MyUtils.showShort("网络不好");
				}
			} else if (url.endsWith("/address/add")) { // 添加地址成功
				if (flag == 1) {
					Intent intent = new Intent();
					intent.putExtra("ok", "ok");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					finish();
				}
			} else if (url.endsWith("/address/info")) {
				setAddressInfo();
			} else if (url.endsWith("/address/setDefault")) { // 设置默认成功
				MyUtils.showShort("设置默认成功");
				finish();
			} else if (url.endsWith("/address/delete")) {
				MyUtils.showShort("删除成功");
				finish();
				// After the server confirms, the matching row is also removed from the local
				// database by delete.
				delete();
			} else if (url.endsWith("/address/update")) {
				// Uses the flag of the loaded address: if it was the default, the default is set
				// again and the screen finishes on the setDefault reply; otherwise a centered
				// success toast is shown and the screen finishes.
				if(addressModel.address.default_address == 1) {
					addressModel.addressDefault(address_id);
				} else {
					String suc = this.getBaseContext().getResources()
							.getString(R.string.successful_operation);
					ToastView toast = new ToastView(getApplicationContext(), suc);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					finish();
				}
			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}

	/**
	 * 设置地址信息
	 */
	public void setAddressInfo() {
		// Only non-empty fields overwrite the labels, so empty server values leave the labels as
		// they were.
		if (!MyUtils.isEmpty(addressModel.address.consignee)) {
			shrxm_tv.setText(addressModel.address.consignee);
		}
		if (!MyUtils.isEmpty(addressModel.address.tel)) {
			sjhm_tv.setText(addressModel.address.tel);
		}
		if (!MyUtils.isEmpty(addressModel.address.email)) {
			email_tv.setText(addressModel.address.email);
		}
		if (!MyUtils.isEmpty(addressModel.address.address)) {
			jddz_tv.setText(addressModel.address.address);
		}
		if (!MyUtils.isEmpty(addressModel.address.zipcode)) {
			yb_tv.setText(addressModel.address.zipcode);
		}
		// Label text is copied back so the dialogs prefill and save has values.
		address.address = jddz_tv.getText().toString();
		address.email = email_tv.getText().toString();
		address.tel = sjhm_tv.getText().toString();
		address.consignee = shrxm_tv.getText().toString();
		address.zipcode = yb_tv.getText().toString();
		// The region label joins province, city and district names with spaces, while address
		// takes the matching ids.
		StringBuffer sbf = new StringBuffer();
		sbf.append(addressModel.address.province_name + " ");
		sbf.append(addressModel.address.city_name + " ");
		sbf.append(addressModel.address.district_name);
		szdq_tv.setText(sbf.toString());
		// The ids are copied here so saving without reopening the region dialog still sends the
		// stored city and district and passes the city check.
		address.country = addressModel.address.country;
		address.province = addressModel.address.province;
		address.city = addressModel.address.city;
		address.district = addressModel.address.district;
		address.default_address = addressModel.address.default_address;
		// The icon shows the loaded default flag: checked for 1, unchecked otherwise.
		if (address.default_address == 1) {
			default_iv.setImageResource(R.drawable.icon_cart_check);
		} else {
			default_iv.setImageResource(R.drawable.icon_cart_nocheck);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 从本地数据库删除该地址
	 */
	public void delete() {
		// Removes local ADDRESS rows whose ADDRESS_id column equals the id this screen was opened
		// with.
		new Delete().from(ADDRESS.class).where("ADDRESS_id = ?", address_id).execute();
	}
	
}
