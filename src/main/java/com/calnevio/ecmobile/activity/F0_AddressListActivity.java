/*
 * Shows the user's saved addresses from AddressModel and either opens one in
 * F1_MyNewAddressActivity for editing or, when started with flag 1, makes the tapped one the
 * default and returns RESULT_OK. The model is created in onCreate with this activity as its
 * response listener, and the list is requested in onCreate and again on every onResume, so changes
 * made in the edit screen show on return. Replies come back through OnMessageResponse, which picks
 * the action by URL suffix: a list reply redraws the screen, a setDefault reply closes it with a
 * result.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.adapter.AddressListAdapter;
import com.calnevio.ecmobile.model.AddressModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class F0_AddressListActivity extends BaseActivity implements
		BusinessResponse {

	private ImageView back,bg;

	private TextView add;

	private ListView listView;

	private AddressListAdapter addressAdapter;

	private AddressModel addressModel;

	/**
	 * Read from the "flag" extra with default 0; only the value 1 switches row taps to setting the
	 * default instead of opening the editor.
	 */
	public int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f0_address_list);
		
		flag = getIntent().getIntExtra("flag", 0);

		back = (ImageView) findViewById(R.id.address_manage_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		add = (TextView) findViewById(R.id.address_manage_add);
		listView = (ListView) findViewById(R.id.address_manage_list);
		bg = (ImageView) findViewById(R.id.address_list_bg);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, which matches an index into
				// addressModel.addressList because the adapter is built from that same list.
				String address_id = String.valueOf(addressModel.addressList.get(arg2).id);
				if (flag == 1) {
					// No screen opens here; the setDefault reply reaches OnMessageResponse, which
					// sets RESULT_OK and finishes.
					addressModel.addressDefault(address_id);
				} else {
					Intent it = new Intent(F0_AddressListActivity.this, F1_MyNewAddressActivity.class);
					it.putExtra("address_id", address_id);
					startActivity(it);
				}
			}
		});

		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(F0_AddressListActivity.this,
						F1_MyNewAddressActivity.class);
				startActivity(it);
			}
		});

		addressModel = new AddressModel(this);
		// The listener is registered before the first request so the list reply reaches
		// OnMessageResponse.
		addressModel.addResponseListener(this);
		addressModel.getAddressList();

		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message with what 1 carries an address id in arg1 and sends the same default
				// request as a tap in selection mode; other what values are ignored.
				if (msg.what == 1) {
					addressModel.addressDefault(String.valueOf(msg.arg1));
				}
			}
		};
	}
	public void setAddress() {
		// An empty list hides the ListView, shows the background image and a centered toast;
		// otherwise the first call creates the adapter and later calls swap its list reference and
		// notify it.
		if(addressModel.addressList.size() == 0) {
			listView.setVisibility(View.GONE);
			String non = this.getBaseContext().getResources()
					.getString(R.string.non_address);
			ToastView toast = new ToastView(this, non);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			bg.setVisibility(View.VISIBLE);
		} else {
			bg.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (addressAdapter == null) {
				addressAdapter = new AddressListAdapter(this,
						addressModel.addressList);
				listView.setAdapter(addressAdapter);
			} else {
				addressAdapter.addressList = addressModel.addressList;
				addressAdapter.notifyDataSetChanged();
			}
		}
		
		
	}

	public Handler messageHandler;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so the first showing sends the list request twice.
		addressModel.getAddressList();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith("/address/list")) {
			setAddress();
		} else if (url.endsWith("/address/setDefault")) {
			Intent intent = new Intent();
			// The "address" extra with RESULT_OK tells the caller that a default address was
			// chosen.
			intent.putExtra("address", "address");
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and only finishes, without passing the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
