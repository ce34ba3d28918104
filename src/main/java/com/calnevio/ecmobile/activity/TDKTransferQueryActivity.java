/*
 * Lets the user pick a start and end date and loads the card transfer records for that range into
 * a list. The first query runs from initView with empty dates and skips validation. Later queries
 * come from the submit button and must pass date checks first. A single date picker serves both
 * date fields: the isStart flag, set when the picker opens, decides in onDateSet which field the
 * chosen date fills. Replies reach OnMessageResponse, which refills the shared system_query list
 * and either creates the adapter or notifies it.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.CardTransferQueryAdapter;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.CARD_TRANSFER_QUERY;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDKTransferQueryActivity extends FragmentActivity implements
		BusinessResponse, View.OnClickListener, DatePickerDialog.OnDateSetListener {

	public static final String DATEPICKER_TAG = "datepicker";

	private TextView tv_startTime;
	private TextView tv_endTime;
	private TextView submit_tv;
	private CardTransferQueryAdapter cardAdapter;
	private ListView listview;
	private ArrayList<CARD_TRANSFER_QUERY> system_query = new ArrayList<CARD_TRANSFER_QUERY>();

	private DatePickerDialog datePick;
	private Calendar calendar;
	private SimpleDateFormat simple;
	private String startTime;
	private String endTime;
	private Date startTimeDate;
	private Date entTimeDate;
	private DefaultModel loadModel = null;

	private boolean isStart = false; // true代表开始日期，false代表结束日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transferquery);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
	}

	private void initView() {
		MyUtils.back(this);
		listview = (ListView) findViewById(R.id.listview);
		tv_startTime = (TextView) findViewById(R.id.actvitiy_tfq_starttime);
		tv_endTime = (TextView) findViewById(R.id.activity_tfq_endtime);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		calendar = Calendar.getInstance();
		simple = new SimpleDateFormat("yyyy-MM-dd");
		// Built once, with today's date as the first selection, and reused for both the start and
		// end fields.
		datePick = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		submit_tv.setOnClickListener(this);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);

		// 进入界面查询
		businessQuery("", "", true);
	}

	private void businessQuery(String startTime, String endTime, boolean isfirst) {
		try {
			// Only user-started queries are checked. The first query sends empty strings for both
			// dates.
			if (!isfirst) {

				if (MyUtils.isEmpty(startTime)) {
					MyUtils.showShort("请选择开始时候");
					return;
				}
				if (MyUtils.isEmpty(endTime)) {
					MyUtils.showShort("请选择结束时间");
					return;
				}
				try {
					startTimeDate = simple.parse(startTime);
					entTimeDate = simple.parse(endTime);
					// Compares epoch milliseconds, so an equal start and end pass, which allows a
					// one-day range.
					if (startTimeDate.getTime() > entTimeDate.getTime()) {
						MyUtils.showShort("开始时间不能大于结束时间");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			// The model and the listener are set up only on the first query, so later submits
			// reuse them. url is assigned through the class, so it is static and other screens
			// change it: it is set again before every query.
			if (loadModel == null) {
				loadModel = new DefaultModel(this);
				loadModel.addResponseListener(this);
			}
			DefaultModel.url = "/card/transfer_query";

			HashMap<String, Object> map = new HashMap<String, Object>();

			JSONObject json = new JSONObject();
			// The body holds the session and the two yyyy-MM-dd strings, sent as one "json" form
			// parameter.
			json.put("session", SESSION.getInstance().toJson());
			json.put("start_date", startTime);
			json.put("end_date", endTime);
			map.put("json", json.toString());

			loadModel.params = map;
			loadModel.getInfomation();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject json, AjaxStatus status)
			throws JSONException {

		STATUS mySta = new STATUS();
		mySta.fromJson(json.optJSONObject("status"));

		// A succeed value of 1 means success. Any other value shows the server's error_desc and
		// leaves the list as it was.
		if (mySta.succeed == 1) {

			if (url.endsWith("/card/transfer_query")) {
				JSONArray arrayJosn = json.optJSONObject("data").optJSONArray(
						"detail");

				// Old rows are cleared before the new detail array is read. An empty or missing
				// array therefore leaves the list blank instead of showing the previous range.
				if (cardAdapter != null && system_query.size() > 0) {
					system_query.clear();
					cardAdapter.notifyDataSetInvalidated();
					cardAdapter.notifyDataSetChanged();
				}
				if (arrayJosn != null && arrayJosn.length() > 0) {
					// Cleared again so the list holds only this reply's rows even when the block
					// above was skipped.
					system_query.clear();

					for (int i = 0; i < arrayJosn.length(); i++) {
						CARD_TRANSFER_QUERY system = new CARD_TRANSFER_QUERY();
						system.fromJson(arrayJosn.optJSONObject(i));
						system_query.add(system);
					}
					if (cardAdapter == null) {
						cardAdapter = new CardTransferQueryAdapter(this,system_query);
						listview.setAdapter(cardAdapter);
						// Returns early because an adapter that has just been set reads the list
						// directly and needs no notify.
						return;
					}
					// Assigns the same list the adapter already holds, then tells the view to
					// redraw from it.
					cardAdapter.system_query = system_query;
					cardAdapter.notifyDataSetChanged();
				}
			}

		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actvitiy_tfq_starttime:

			setDialogState(true);
			break;
		case R.id.activity_tfq_endtime:
			setDialogState(false);
			break;
		case R.id.submit_tv:
			businessQuery(startTime, endTime, false);
			break;
		default:
			break;
		}

	}

	private void setDialogState(boolean isStart) {
		
		datePick.setCloseOnSingleTapDay(false);
		datePick.show(getSupportFragmentManager(), DATEPICKER_TAG);
		 // The flag is read only when onDateSet fires after the user picks a date, so it decides
		 // which field that pick fills.
		 this.isStart = isStart;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
			int day) {
		// month is zero-based
		String mymonth = (month + 1 < 10) ? ("0" + (month+1)) : ((month + 1) + "");
		// Pads to two digits to match the yyyy-MM-dd pattern that businessQuery parses. For
		// example, month 2 and day 5 become "03" and "05".
		String myday = (day < 10) ? ("0" + day) : (day + "");
		if (isStart) {
			startTime = year + "-" + mymonth + "-" + myday;
			tv_startTime.setText(startTime);
		} else {
			endTime = year + "-" +mymonth + "-" + myday;
			tv_endTime.setText(endTime);
		} 
	}
}
