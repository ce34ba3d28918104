/*
 * Shows the cities that offer self-payment, loads the pay types for the chosen city into a grid,
 * and checks that a tapped type has merchants before opening Lifepayment02Activity. onCreate reads
 * the remembered city name, and initView wires the listeners and requests the city list. The city
 * response fills the spinner and selects the remembered city, whose selection listener saves it
 * and requests its types. The type response fills the grid, a grid tap requests merchants, and a
 * non-empty merchant reply starts the next screen with type and city_id. Every request goes
 * through one DefaultModel by setting the static DefaultModel.url and params just before
 * getInfomation, and OnMessageResponse dispatches replies by URL suffix.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.REGION;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.selfpaymerchResponse;
import com.calnevio.ecmobile.protocol.selfpaymerchantRequest;
import com.calnevio.ecmobile.protocol.userinfoRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifePaymentActivity extends BaseActivity implements BusinessResponse {

    /**
     * Preference keys for the spinner choice; the name is read back in onCreate, while the id is
     * stored but never read in this class.
     */
    private static final String LIFE_CHOOSE_CITYID = "life_choose_city_id";
    private static final String LIFE_CHOOSE_CITYNAME = "life_choose_city_name";
    private Spinner cityChoose;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Pay-type codes in grid order, so a grid position indexes this array; null until the first
     * /selfpay/type reply.
     */
    private String[] life_type;
    private String city_id;
    private String city_name;
    private GridView gridview;
    /**
     * Kept parallel to cityAdapter, entry by entry, so a spinner position indexes this list.
     */
    private ArrayList<REGION> regionList = new ArrayList<REGION>();
    private ArrayList<selfpaymerchResponse> mercharrayList = new ArrayList<selfpaymerchResponse>();
    private DefaultModel loadModel;

    /**
     * Static, but reassigned on every onCreate from the "userInfo" preferences.
     */
    private static SharedPreferences shared = null;
    private static SharedPreferences.Editor editor = null;
    private String choosecityName;

    /**
     * Remembered by initMerchant so the merch reply can pass it on in the Intent.
     */
    private String type = null;
    private ImageView back;

    public static final int RESULTCITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_sdm);
        try {
            shared = getApplicationContext()
                    .getSharedPreferences("userInfo", MODE_PRIVATE);
            editor = shared.edit();
            // Falls back first to the "chooseCityName" key and then to a built-in city name.
            // Example: with neither key saved the default is used; with only chooseCityName = X, X
            // is used.
            choosecityName = shared.getString(LIFE_CHOOSE_CITYNAME, null) == null ? shared
                    .getString("chooseCityName", "南京") : shared
                    .getString(LIFE_CHOOSE_CITYNAME, "南京");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() throws Exception {
        // 初始化View
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens LifePayment01Activity instead of just finishing.
                MyUtils.startForIntent(LifePaymentActivity.this,LifePayment01Activity.class);
            }
        });
        cityChoose = (Spinner) findViewById(R.id.life_city_spinner);
        gridview = (GridView) findViewById(R.id.gridview);
        // Starts empty; the /selfpay/city reply fills it.
        cityAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 城市点击监听
        cityChoose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes regionList because the reply fills the list and the adapter
                // in the same order.
                city_id = regionList.get(position).region_id;
                city_name = regionList.get(position).region_name;
                choosecityName = city_name;
                editor.putString(LIFE_CHOOSE_CITYID, city_id);
                editor.putString(LIFE_CHOOSE_CITYNAME, city_name);
                // commit writes synchronously, so the choice is stored before the type request
                // goes out.
                editor.commit();
                initType(city_id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against taps before the type list has arrived, when life_type is still
                // null.
                if (null != life_type && life_type.length > 0) {
                    initMerchant(life_type[position]);
                }
            }
        });
        initLifepayCity();
    }

    /**
     * 获取充值城市
     */
    private void initLifepayCity() {
        try {
            // The model is created and the listener registered once, so the repeat calls from
            // onResume do not add a second listener.
            if (loadModel == null){
                loadModel = new DefaultModel(LifePaymentActivity.this);
                loadModel.addResponseListener(this);
            }

            // DefaultModel.url is static, so it must be set right before getInfomation; the reply
            // handler recognises the answer by this path's suffix.
            DefaultModel.url = "/selfpay/city";
            userinfoRequest request = new userinfoRequest();
            request.session = SESSION.getInstance();
            HashMap<String, Object> param = new HashMap<String, Object>();
            // The whole request is sent as one "json" parameter holding the serialised request
            // object.
            param.put("json", request.toJson().toString());
            loadModel.params = param;
            loadModel.getInfomation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询代缴费商家类别
     *
     * @param type
     */
    private void initMerchant(String type) {
        // Stored so the merch reply can put it in the Intent for the next screen.
        this.type = type;
        selfpaymerchantRequest mrecharger = new selfpaymerchantRequest();
        mrecharger.session = SESSION.getInstance();
        mrecharger.city_id = city_id;
        mrecharger.pay_type = type;

        Map<String, Object> param = new WeakHashMap<String, Object>();
        param.put("json", mrecharger.toJson().toString());
        DefaultModel.url = "/selfpay/merch";
        loadModel.params = param;
        // Relies on loadModel already existing; initView always calls initLifepayCity before any
        // grid tap is possible.
        loadModel.getInfomation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the city list again on each resume, so on first start it is sent from both
        // initView and here.
        initLifepayCity();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and LifePayment01Activity is then started in its place.
        super.onBackPressed();
        MyUtils.startForIntent(this,LifePayment01Activity.class);
    }

    //处理服务业返回的信息
    @SuppressWarnings("unchecked")
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // A succeed value other than 1 skips all branches and only shows error_desc.
        STATUS mSta = new STATUS();
        mSta.fromJson(jo.optJSONObject("status"));
        if (mSta.succeed == 1) {
            if (url.endsWith("/selfpay/city")) {
                // 城市列表
                JSONArray arrayJson = jo.optJSONArray("data");
                // Ends as the index of the remembered city; if several names match, the last one
                // wins.
                int pos = -1;
                // Both are cleared together to keep them aligned by position.
                cityAdapter.clear();
                regionList.clear();
                for (int i = 0; i < arrayJson.length(); i++) {
                    REGION mRegion = new REGION();
                    mRegion.fromjson(arrayJson.optJSONObject(i));
                    cityAdapter.add(mRegion.region_name);
                    regionList.add(mRegion);
                    // Both sides are trimmed, so surrounding spaces do not prevent a match.
                    if (mRegion.region_name.trim().equals(choosecityName.trim())) {
                        pos = i;
                    }
                }
                // Selecting a position leads the spinner to report it to the selection listener,
                // which saves the city and requests its pay types.
                cityChoose.setAdapter(cityAdapter);
                if (pos != -1) {
                    cityChoose.setSelection(pos);
                } else {
                    // The remembered city is appended as a name-only REGION so the adapter and
                    // regionList stay aligned. Example: list [A, B] with remembered C leaves pos
                    // at -1, and the spinner shows A, B, C with a "not yet open" toast.
                    cityAdapter.add(choosecityName);
                    REGION unserved = new REGION();
                    unserved.region_name = choosecityName;
                    regionList.add(unserved);
                    cityAdapter.notifyDataSetChanged();
                    MyUtils.showShort("该城市暂未开通");
                }
            } else if (url.endsWith("/selfpay/merch")) {
                // 类别列表
                mercharrayList.clear();
                JSONArray data = jo.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    selfpaymerchResponse resopnse = new selfpaymerchResponse();
                    resopnse.fromJson(data.optJSONObject(i));
                    mercharrayList.add(resopnse);
                }
                // Only a non-empty merchant list moves on; the next screen receives only type and
                // city_id and loads the merchants itself.
                if (null != mercharrayList && mercharrayList.size() != 0) {
                    Intent intent = new Intent(LifePaymentActivity.this,
                            Lifepayment02Activity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("city_id", city_id);
                    startActivity(intent);
                } else {
                    MyUtils.showShort("暂时没有缴费单位");
                }

            } else if (url.endsWith("/selfpay/type")) {
                JSONArray array = jo.optJSONArray("data");
                if (null != array && array.length() > 0) {
                    List<Map<String, Object>> grid_items = new ArrayList<Map<String, Object>>();
                    // Rebuilt on each reply in the same order as grid_items, so a grid click
                    // position maps to its code. An unrecognised code still adds an empty map,
                    // keeping positions aligned but showing a blank cell.
                    life_type = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        life_type[i] = (String) array.get(i);
                        Map<String, Object> item = new HashMap<String, Object>();
                        if (array.get(i).toString().trim().equals("cmcc")) {
                            item.put("imageItem", R.drawable.icon_yd);
                            item.put("textItem", "移动话费");
                        } else if (array.get(i).toString().trim().equals("ct")) {
                            item.put("imageItem", R.drawable.icon_dx);
                            item.put("textItem", "电信话费");
                        } else if (array.get(i).toString().trim().equals("cucc")) {
                            item.put("imageItem", R.drawable.icon_lt);
                            item.put("textItem", "联通话费");
                        } else if (array.get(i).toString().trim().equals("elec")) {
                            item.put("imageItem", R.drawable.icon_dian);
                            item.put("textItem", "电费");
                        } else if (array.get(i).toString().trim().equals("gas")) {
                            item.put("imageItem", R.drawable.icon_meiqi);
                            item.put("textItem", "煤气费");
                        } else if (array.get(i).toString().trim().equals("tv")) {
                            item.put("imageItem", R.drawable.icon_tv);
                            item.put("textItem", "有线电视");
                        } else if (array.get(i).toString().trim().equals("water")) {
                            item.put("imageItem", R.drawable.icon_shui);
                            item.put("textItem", "水费");
                        }
                        grid_items.add(item);
                    }
                    // Binds imageItem to R.id.image and textItem to R.id.grid_df in each grid
                    // cell.
                    SimpleAdapter typeadapter = new SimpleAdapter(
                            LifePaymentActivity.this, grid_items,
                            R.layout.life_sdm_typeitem, new String[]{
                            "imageItem", "textItem"},
                            new int[]{R.id.image, R.id.grid_df});
                    gridview.setAdapter(typeadapter);
                } else {
                    // On a missing or empty type array the grid keeps its previous adapter and
                    // only a toast is shown.
                    MyUtils.showShort("该城市暂没开通");
                }
            }
        } else {
            MyUtils.showShort(mSta.error_desc);
        }
    }

    /**
     * 根据city_id 查询队形的城市的相关缴费种类
     *
     * @param city_id
     */
    private void initType(String city_id) {
        try {
            DefaultModel.url = "/selfpay/type";
            // Builds the JSON by hand with session and city_id instead of using a request class.
            JSONObject jo = new JSONObject();
            jo.put("session", SESSION.getInstance().toJson());
            jo.put("city_id", city_id);

            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("json", jo.toString());
            loadModel.params = param;
            loadModel.getInfomation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
