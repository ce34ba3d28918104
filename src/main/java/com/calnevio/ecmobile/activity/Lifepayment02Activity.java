/*
 * Second step of a payment: for the type and city from the Intent it loads merchants, takes an
 * account or phone number, and sends a query whose result goes to Lifepayment03Activity. The type
 * picks the layout: water, elec, gas and tv use the utility layout and /selfpay/after_query, while
 * cmcc, cucc and ct use the phone layout with amount buttons and /selfpay/before_query. The
 * merchant spinner position indexes mercharrayList, and the selection stores that merchant's code
 * in merch for the query. One DefaultModel carries every request, with the static url set just
 * before each call, and OnMessageResponse dispatches on the URL suffix. The query result is kept
 * in the static resopnse, while the Intent carries only which query was made.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.selfafterRequest;
import com.calnevio.ecmobile.protocol.selfbeforeQuery;
import com.calnevio.ecmobile.protocol.selfpaymerchResponse;
import com.calnevio.ecmobile.protocol.selfpaymerchantRequest;
import com.calnevio.ecmobile.protocol.selfpayqueryResopnse;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lifepayment02Activity extends BaseActivity implements BusinessResponse {

    private TextView life_title, remind, dianRemind, phone_pay;
    private EditText sdm_number, sdm_phone;
    private RadioButton phone_50, phone_100, phone_200;
    private Spinner sdm_sp, phone_sp;
    private TextView btn_life_query;
    /**
     * type and city_id come from the Intent; merch_id is optional and only prefills the number
     * field.
     */
    private String type,  merch_id;
    private String merch, busi_id, city_id;
    /**
     * Reused across taps on the phone layout; tot_amt is set by the defaults below and then by the
     * radio group.
     */
    private selfbeforeQuery query = new selfbeforeQuery();
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    private RadioGroup phone_count;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Parallel to arrayAdapter, so a spinner position indexes this list.
     */
    private ArrayList<selfpaymerchResponse> mercharrayList;
    private DefaultModel loadModel;

    /**
     * The query result is held in this static field, and the Intent extra says only which query
     * produced it.
     */
    public static selfpayqueryResopnse resopnse;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "lifepay" preferences keep the last phone number entered.
        share = getSharedPreferences("lifepay", MODE_PRIVATE);
        editor = share.edit();

        type = getIntent().getStringExtra("type");
        city_id = getIntent().getStringExtra("city_id");
        merch_id = getIntent().getStringExtra("merch_id");

        loadModel = new DefaultModel(this);
        // Registered before any request so the merch reply reaches OnMessageResponse.
        loadModel.addResponseListener(this);

        mercharrayList = new ArrayList<selfpaymerchResponse>();

        // initView must run first: it creates the spinners that the merch reply fills.
        initView();
        initcity();
    }

    /**
     * 根据city_id请求类别列表
     */
    private void initcity() {
        selfpaymerchantRequest mrecharger = new selfpaymerchantRequest();
        mrecharger.session = SESSION.getInstance();
        mrecharger.city_id = city_id;
        mrecharger.pay_type = type;
        Map<String, Object> param = new WeakHashMap<String, Object>();
        param.put("json", mrecharger.toJson().toString());
        // The static url is set right before the call, since the reply is identified by this path.
        DefaultModel.url = "/selfpay/merch";
        loadModel.params = param;
        loadModel.getInfomation();

    }

    private void initView() {

        // Created before the layout is chosen; the merch reply fills it and attaches it to
        // whichever spinner exists.
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item);
        // type decides which layout and views exist; the views of the other branch stay null.
        if (type.equals("water") || type.equals("elec") || type.equals("gas") || type.equals("tv")) {
            setContentView(R.layout.life_sdm_dian);
            sdm_sp = (Spinner) findViewById(R.id.sdm_sp);
            dianRemind = (TextView) findViewById(R.id.remind);
            sdm_number = (EditText) findViewById(R.id.sdm_number);
            if (null != merch_id) {
                sdm_number.setText(merch_id);
            }
            btn_life_query = (TextView) findViewById(R.id.btn_life_query);

            sdm_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    // arg2 indexes mercharrayList because the adapter and the list are filled
                    // together.
                    merch = mercharrayList.get(arg2).merch_code;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    merch = mercharrayList.get(0).merch_code;
                }
            });

            btn_life_query.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DefaultModel.url = "/selfpay/after_query";
                        selfafterRequest afterqu = new selfafterRequest();
                        afterqu.city_id = city_id;
                        afterqu.merch = merch;
                        afterqu.pay_type = type;
                        afterqu.session = SESSION.getInstance();
                        // The number is trimmed, and an empty value shows a toast instead of
                        // sending.
                        busi_id = sdm_number.getText().toString().trim();
                        if(MyUtils.isEmpty(busi_id)){
                            MyUtils.showShort("请输入缴费号");
                        }else {
                            afterqu.busi_id = busi_id;
                            Map<String, Object> param = new WeakHashMap<String, Object>();
                            param.put("json", afterqu.toJson().toString());
                            loadModel.params = param;
                            loadModel.getInfomation();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (type.equals("cmcc") || type.equals("cucc") || type.equals("ct")) {
            setContentView(R.layout.life_sdm_phone);
            sdm_phone = (EditText) findViewById(R.id.sdm_phone);
            if (null != merch_id) {
                sdm_phone.setText(merch_id);
            }
            remind = (TextView) findViewById(R.id.remind);
            phone_50 = (RadioButton) findViewById(R.id.phone_50);
            phone_100 = (RadioButton) findViewById(R.id.phone_100);
            phone_200 = (RadioButton) findViewById(R.id.phone_200);
            phone_sp = (Spinner) findViewById(R.id.phone_sp);
            phone_count = (RadioGroup) findViewById(R.id.phone_count);
            phone_pay = (TextView) findViewById(R.id.phone_pay);

            // The last phone number used is restored only when no merch_id was passed in.
            String string = share.getString("selepayphone", "");
            if (string != "" && merch_id == null) {
                sdm_phone.setText(string);
            }
            // Defaults match the first button label set below (cmcc 30, cucc and ct 48), so an
            // untouched group sends that amount.
            if (type.equals("cmcc")) {
                query.tot_amt = "30";
            }
            if (type.equals("cucc") || type.equals("ct")) {
                query.tot_amt = "48";
            }

            phone_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    merch = mercharrayList.get(arg2).merch_code;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    merch = mercharrayList.get(0).merch_code;
                }
            });

            phone_count.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup v, int checkId) {
                    RadioButton radioButton = (RadioButton) phone_count
                            .findViewById(checkId);
                    // The amount is the checked button's label, so the labels set later are the
                    // values sent. Example: for cucc the middle button reads "98", giving tot_amt
                    // "98".
                    query.tot_amt = radioButton.getText().toString().trim();
                }
            });

            phone_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(MyUtils.isEmpty(sdm_phone.getText().toString().trim())){
                        MyUtils.showShort("手机号码不能为空");
                    }else {
                        try {
                            DefaultModel.url = "/selfpay/before_query";
                            query.pay_type = type;
                            query.city_id = city_id;
                            query.merch = merch;
                            // The phone number is sent as both busi_id and mobile.
                            query.busi_id = sdm_phone.getText().toString().trim();
                            query.mobile = sdm_phone.getText().toString().trim();
                            query.session = SESSION.getInstance();
                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("json", query.toJson().toString());
                            loadModel.params = param;
                            loadModel.getInfomation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Saved once the request is issued, whatever the reply turns out to be.
                        editor.putString("selepayphone", sdm_phone.getText().toString().trim());
                        editor.commit();
                    }
                }
            });

        }

        life_title = (TextView) findViewById(R.id.life_title);
        // dianRemind exists only in the utility layout and remind only in the phone layout, so
        // each hint is set only for types using that layout.
        if (type.equals("water")) {
            life_title.setText("缴水费");
        } else if (type.equals("elec")) {
            life_title.setText("缴电费");
            // A city-specific hint about padding the account number, shown only when city_id is
            // "220".
            if(city_id.equals("220")){
                dianRemind.setText("(户号不足十位请前面补0)");
            }
        } else if (type.equals("gas")) {
            life_title.setText("缴煤气费");
            if(city_id.equals("220")){
                dianRemind.setText("(户号不足十位请前面补10)");
            }
        } else if (type.equals("tv")) {
            life_title.setText("缴有线电视费");
        } else if (type.equals("cmcc")) {
            life_title.setText("移动");
            // The button labels double as the recharge amounts sent in tot_amt.
            phone_50.setText("30");
            phone_100.setText("50");
            phone_200.setText("100");
        } else if (type.equals("cucc")) {
            life_title.setText("联通");
            phone_50.setText("48");
            phone_100.setText("98");
            phone_200.setText("198");
        } else if (type.equals("ct")) {
            life_title.setText("电信");
            phone_50.setText("48");
            phone_100.setText("98");
            phone_200.setText("198");
            remind.setText("(电信宽带充值请在号码前加区号)");
        }
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.startForIntent(Lifepayment02Activity.this,LifePaymentActivity.class);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it opens LifePaymentActivity instead of only finishing.
        MyUtils.startForIntent(this,LifePaymentActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 商家名称较长时缩小下拉框文字
    private void changeTextSize(Spinner spinner){
        // If any merchant name is longer than 8 characters, the spinner's child views are shrunk
        // to 12sp. Only children that exist when this runs are changed.
        boolean isChange=false;
        if(mercharrayList!=null||mercharrayList.size()>0){
            for(selfpaymerchResponse se:mercharrayList){
                if(se!=null){
                    if(!MyUtils.isEmpty(se.merch_name)&&se.merch_name.length()>8){
                        isChange=true;
                        break;
                    }
                }

            }
            if(isChange){
                for(int i=0;i<spinner.getCount();i++){
                    View child = spinner.getChildAt(i);
                    if(child!=null){
                        ((TextView)child).setTextSize(12);
                    }
                }
            }
        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Any succeed value other than 1 only shows error_desc.
        STATUS mysta = new STATUS();
        mysta.fromJson(jo.optJSONObject("status"));
        if (mysta.succeed == 1) {
            if (url.endsWith("/selfpay/merch")) {
                JSONArray data = jo.optJSONArray("data");
                // Entries are appended to both the adapter and the list without clearing, keeping
                // their positions aligned.
                for (int i = 0; i < data.length(); i++) {
                    selfpaymerchResponse resopnse = new selfpaymerchResponse();
                    resopnse.fromJson(data.optJSONObject(i));
                    arrayAdapter.add(resopnse.merch_name);
                    mercharrayList.add(resopnse);
                }

                if (type.equals("water") || type.equals("elec")  || type.equals("gas") || type.equals("tv")) {
                    sdm_sp.setAdapter(arrayAdapter);
                    // Selecting position 0 makes the listener set merch to the first merchant's
                    // code.
                    sdm_sp.setSelection(0);
                    changeTextSize(sdm_sp);
                } else {
                    // The phone spinner gets no text-size adjustment.
                    phone_sp.setAdapter(arrayAdapter);
                    phone_sp.setSelection(0);
                }
            } else if (url.endsWith("/selfpay/after_query")) {
                // Parsed into the static field before the next screen starts.
                resopnse = new selfpayqueryResopnse();
                resopnse.fromJson(jo.optJSONObject("data"));
                Intent intent = new Intent(Lifepayment02Activity.this,Lifepayment03Activity.class);
                intent.putExtra("query", "after_query");
                startActivity(intent);
            } else if (url.endsWith("/selfpay/before_query")) {
                resopnse = new selfpayqueryResopnse();
                resopnse.fromJson(jo.optJSONObject("data"));
                Intent intent = new Intent(Lifepayment02Activity.this,Lifepayment03Activity.class);
                // Both query kinds open the same screen and differ only in this extra.
                intent.putExtra("query", "before_query");
                startActivity(intent);
            }
        } else {
            MyUtils.showShort(mysta.error_desc);
        }

    }
}
