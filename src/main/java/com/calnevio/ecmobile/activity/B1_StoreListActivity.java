/*
 * Shows a pull-to-refresh list of merchants that match one shared search filter, with three
 * drop-down popups (category, business district, sort) that edit that filter and rerun the search.
 * onCreate sets a default city, then initView finds the views, builds the popups, sends the
 * category and district requests and finally the first search. Replies from the three models come
 * back through OnMessageResponse, which picks a branch by URL suffix: search results fill the list
 * through setContent, category results build the category popup, and city results fill the two
 * district columns level by level. Every popup listener, refresh and load-more call reads or
 * writes the same filter object.
 */
package com.calnevio.ecmobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.StoreListAdapter;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.model.FindBusinessModel;
import com.calnevio.ecmobile.model.ShopListModel;
import com.calnevio.ecmobile.protocol.MERCHANTBUSINESS;
import com.calnevio.ecmobile.protocol.MERCHANTS;
import com.calnevio.ecmobile.protocol.MERCHANTS_FILTER;
import com.calnevio.ecmobile.protocol.PAGINATED;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.SUBWAY;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class B1_StoreListActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener {

	private XListView listView;
	private RelativeLayout business_rl, classfy_rl, sort_rl;
	private TextView business_tv, classfy_tv, sort_tv;
	private ImageView business_img, classfy_img, sort_img;
	private StoreListAdapter storeAdapter;

	private View customView;
	private PopupWindow popuBusiness, popuClassify, popupSort;
	private ListView populistviewClassify, populistviewSort;
	private ShopListModel shopModel;
	/**
	 * The single query state: every fetchPreSearch call passes it, and each popup listener changes
	 * some of its fields before fetching again.
	 */
	private MERCHANTS_FILTER filter = new MERCHANTS_FILTER();
	/**
	 * Local copy handed to the adapter when it is first created; later results point the adapter
	 * straight at ShopListModel's static list instead, so this copy is used only for the first
	 * fill and for clearing on failure.
	 */
	private ArrayList<MERCHANTS> simpleshopList = new ArrayList<MERCHANTS>();
	private DefaultModel loadModel;
	private SimpleAdapter classifyAdapter;
	private List<Map<String, ?>> classifyList;
	/**
	 * Filled from the category reply; popup row i maps to categoryList.get(i - 1) because row 0 is
	 * the "all" entry.
	 */
	private ArrayList<SUBWAY> categoryList = new ArrayList<SUBWAY>();
	private View null_pager;
	private FindBusinessModel cityModel = null;
	private List<Map<String, ?>> personListMap;
	private List<Map<String, ?>> parentListMap;
	/**
	 * Static, so it is shared by every instance of this screen; setParentCity appends each level-2
	 * reply to it, and it is reset only in initView.
	 */
	private static ArrayList<MERCHANTBUSINESS> merchantList;
	private SimpleAdapter sq_parentAdapter, sq_areaAdapter;
	private ListView sq_parent_lv, sq_son_lv;
	private List<Map<String, ?>> allCategoryList;
	/**
	 * True once a stored latitude exists; passed to StoreListAdapter only when the adapter is
	 * created.
	 */
	private boolean juli = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_list);
		// Falls back to city "3409" when nothing is stored; a non-empty city_id extra replaces it
		// later in initmerchantsearch.
		filter.city_id = shared.getString("city_id", "3409");
		initView();
	}

	private void initmerchantsearch() {
		shopModel = new ShopListModel(this);
		// Only the latitude decides juli; the longitude is copied on its own, so the filter can
		// hold one coordinate without the other.
		if (shared.getString("now_lat", null) != null) {
			juli = true;
			filter.now_lat = shared.getString("now_lat", null);
		}

		if (shared.getString("now_lng", null) != null) {
			filter.now_lng = shared.getString("now_lng", null);
		}
		// city_id is skipped when empty by MyUtils.isEmpty, while the extras below are checked
		// only for null, so an empty string for those still replaces the filter value.
		if (!MyUtils.isEmpty(getIntent().getStringExtra("city_id"))) {
			filter.city_id = getIntent().getStringExtra("city_id");
		}
		if (getIntent().getStringExtra("metro_id") != null) {
			filter.metro_id = getIntent().getStringExtra("metro_id");
		}
		if (getIntent().getStringExtra("area_id") != null) {
			filter.area_id = getIntent().getStringExtra("area_id");
		}
		if (getIntent().getStringExtra("district_id") != null) {
			filter.district_id = getIntent().getStringExtra("district_id");
		}
		if (getIntent().getStringExtra("category_id") != null) {
			filter.category_id = getIntent().getStringExtra("category_id");
			// The label changes only for these three category ids; any other id leaves the tab
			// text as the layout set it.
			if (filter.category_id.equals("22")) {
				classfy_tv.setText("百货商场");
			} else if (filter.category_id.equals("26")) {
				classfy_tv.setText("连锁超市");
			} else if (filter.category_id.equals("33")) {
				classfy_tv.setText("汽车服务");
			}
		}
		if (getIntent().getStringExtra("keywords") != null) {
			filter.keywords = getIntent().getStringExtra("keywords");
		}
		shopModel.fetchPreSearch(filter);
		shopModel.addResponseListener(this);
	}

	private void initView() {
		MyUtils.back(this);
		classfy_rl = (RelativeLayout) findViewById(R.id.store_list_qbfl_rl);
		classfy_img = (ImageView) findViewById(R.id.store_list_qbfl_iv);
		classfy_tv = (TextView) findViewById(R.id.store_list_qbfl_tv);
		business_rl = (RelativeLayout) findViewById(R.id.store_list_qbsq_rl);
		business_tv = (TextView) findViewById(R.id.store_list_qbsq_tv);
		business_img = (ImageView) findViewById(R.id.store_list_qbsq_iv);
		sort_img = (ImageView) findViewById(R.id.store_list_znpx_iv);
		sort_rl = (RelativeLayout) findViewById(R.id.store_list_znpx_rl);
		sort_tv = (TextView) findViewById(R.id.store_list_znpx_tv);

		listView = (XListView) findViewById(R.id.store_listview);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime();
		// The id 1 comes back to onRefresh and onLoadMore, which both ignore it.
		listView.setXListViewListener(this, 1);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(B1_StoreListActivity.this, B2_StoreListDetailActivity.class);
				// Position minus one skips the list's header row, so position 1 opens the first
				// merchant; the id is read from ShopListModel's static list, which is what the
				// adapter shows after the first refresh.
				intent.putExtra("merchant_id", ShopListModel.simpleshopList.get(position - 1).merchant_id);
				startActivity(intent);
			}
		});

		classfy_rl.setOnClickListener(this);
		business_rl.setOnClickListener(this);
		sort_rl.setOnClickListener(this);

		null_pager = findViewById(R.id.null_pager);

		// Reset here because the field is static and would otherwise keep districts from an
		// earlier instance.
		merchantList = new ArrayList<MERCHANTBUSINESS>();
		parentListMap = new ArrayList<Map<String, ?>>();
		personListMap = new ArrayList<Map<String, ?>>();
		// initmerchantsearch runs last and after the views are found, because it may set
		// classfy_tv's text; initData and initbusinessData send their requests before the first
		// search.
		initData();
		initSort();
		initbusinessData();
		initmerchantsearch();
	}

	/* 分类 */
	private void initClassify() {
		// Rebuilds the list, adapter and popup each time it runs; row 0 is "全部分类" and the category
		// rows follow in categoryList order.
		classifyList = new ArrayList<Map<String, ?>>();
		if (classifyList.size() > 0) {
			classifyList.clear();
		}
		if (categoryList != null && categoryList.size() > 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", "全部分类");
			classifyList.add(map);
			for (int i = 0; i < categoryList.size(); i++) {
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("text", categoryList.get(i).name);
				classifyList.add(map1);
			}
		} else {
			// With no categories loaded it asks for them again; the popup is still built, empty,
			// and is built again when the reply arrives.
			initData();
		}
		View viewClassify = getLayoutInflater().inflate(R.layout.listview, null);
		popuClassify = new PopupWindow(viewClassify, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		populistviewClassify = (ListView) viewClassify.findViewById(R.id.listview);
		classifyAdapter = new SimpleAdapter(this, classifyList, R.layout.position_list_item,
				new String[] { "text" }, new int[] { R.id.item_city_tv });
		populistviewClassify.setAdapter(classifyAdapter);
		popuClassify.setFocusable(true);
		popuClassify.setOutsideTouchable(true);
		popuClassify.setBackgroundDrawable(new ColorDrawable());
		populistviewClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row 0 clears category_id so the search covers every category; row 3, for
				// example, selects categoryList.get(2).
				if (arg2 == 0) {
					filter.category_id = null;
					classfy_tv.setText("全部分类");
				} else {
					filter.category_id = categoryList.get(arg2 - 1).id + "";
					classfy_tv.setText(categoryList.get(arg2 - 1).name);
				}
				shopModel.fetchPreSearch(filter);
				if (popuClassify != null && popuClassify.isShowing()) {
					popuClassify.dismiss();
				}

			}
		});
	}

	private void initData() {
		// The listener is added only when the model is created, so repeated calls don't register
		// it twice; the static url is set before each request.
		if (loadModel == null) {
			loadModel = new DefaultModel(this);
			DefaultModel.url = "/merchant/category";
			loadModel.getInfomation();
			loadModel.addResponseListener(this);
		} else {
			DefaultModel.url = "/merchant/category";
			loadModel.getInfomation();
		}
	}

	/* 获得商圈 */
	private void getBusinessData() {
		// The first call creates the model and registers the listener; later calls reuse the model
		// and only replace its params before asking again.
		if (cityModel == null) {
			cityModel = new FindBusinessModel(this);

			HashMap<String, String> par = new HashMap<String, String>();
			// The parent id for the first district level is the city, with "3409" used when the
			// city is null.
			if (sq_parentAdapter == null) {
				filter.city_id = filter.city_id == null ? "3409" : filter.city_id;
			}
			par.put("parent_id", filter.city_id);

			cityModel.params = par;

			cityModel.getParentCity();
			cityModel.addResponseListener(this);
		} else {
			HashMap<String, String> par = new HashMap<String, String>();
			filter.city_id = filter.city_id == null ? "3409" : filter.city_id;
			par.put("parent_id", filter.city_id);

			cityModel.params = par;
			cityModel.getParentCity();
		}
	}

	@SuppressLint("NewApi")
	private void initPopupWindow(int position) {
		// If the tapped tab's own popup is open, it is closed and the method returns, so the tab
		// toggles; any other open popup is closed first and the tapped one is shown. Example:
		// category open, sort tapped: category closes, position 3 is not 1, so sort opens.
		if (popuBusiness != null && popuBusiness.isShowing()) {
			popuBusiness.dismiss();
			if (position == 2) {
				return;
			}
		}
		if (popuClassify != null && popuClassify.isShowing()) {
			popuClassify.dismiss();
			if (position == 1) {
				return;
			}
		}
		if (popupSort != null && popupSort.isShowing()) {
			popupSort.dismiss();
			if (position == 3) {
				return;
			}
		}
		switch (position) {
		case 1:
			// popuClassify is created only after a category reply has filled categoryList, so this
			// check also keeps it from being used before it exists; tapping with no categories
			// just requests them again.
			if (categoryList.size() <= 0) {
				initData();
			} else {
				popuClassify.showAsDropDown(classfy_rl, 0, 5);
			}

			break;
		case 2:
			popuBusiness.showAsDropDown(business_rl, 0, 5);
			break;
		case 3:
			popupSort.showAsDropDown(sort_rl, 0, 5);
			break;
		default:
			break;
		}
	}

	/**
	 * The popup holds two columns, areas on the left and districts on the right; the request for
	 * the first level is sent here.
	 */
	private void initbusinessData() {
		View businessView = getLayoutInflater().inflate(R.layout.myfind_qbsq, null);
		popuBusiness = new PopupWindow(businessView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		sq_parent_lv = (ListView) businessView.findViewById(R.id.sq_parent_lv);
		sq_son_lv = (ListView) businessView.findViewById(R.id.sq_lv);
		popuBusiness.setFocusable(true);
		popuBusiness.setOutsideTouchable(true);
		popuBusiness.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		getBusinessData();
	}

	private void initSort() {
		View sortView = getLayoutInflater().inflate(R.layout.listview, null);
		popupSort = new PopupWindow(sortView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		populistviewSort = (ListView) sortView.findViewById(R.id.listview);
		popupSort.setBackgroundDrawable(new ColorDrawable());
		popupSort.setFocusable(true);
		popupSort.setOutsideTouchable(true);
		// Row 0 sorts with "collects DESC" and row 1 with "a.juli_jy"; these strings go into the
		// filter unchanged.
		final String[] str = new String[] { "人气最高", "离我最近" };
		List<Map<String, ?>> sortList = new ArrayList<Map<String, ?>>();

		for (int i = 0; i < str.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", str[i]);
			sortList.add(map);
		}
		SimpleAdapter sortAdapter = new SimpleAdapter(this, sortList, R.layout.position_list_item, new String[] { "text" },
				new int[] { R.id.item_city_tv });

		populistviewSort.setAdapter(sortAdapter);
		populistviewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					filter.sort_by = "collects DESC";
				}
				if (arg2 == 1) {
					filter.sort_by = "a.juli_jy";
				}
				sort_tv.setText(str[arg2].toString());
				shopModel.fetchPreSearch(filter);
				if (popupSort != null && popupSort.isShowing()) {
					popupSort.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_list_qbfl_rl:
			initPopupWindow(1);
			break;
		case R.id.store_list_qbsq_rl:
			initPopupWindow(2);
			break;
		case R.id.store_list_znpx_rl:
			initPopupWindow(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		// A refresh asks again from the first page with the current filter, while load-more asks
		// for the next page with the same filter.
		shopModel.fetchPreSearch(filter);
	}

	@Override
	public void onLoadMore(int id) {
		shopModel.fetchPreSearchMore(filter);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		// The status is parsed first; only succeed == 1 takes the URL branches, anything else
		// empties the list.
		mySta.fromJson(jo.optJSONObject("status"));

		if (mySta.succeed == 1) {
			if (url.endsWith("/merchant/search")) {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime();
				listView.setPullRefreshEnable(true); // a failed search turned it off
				setContent();
				PAGINATED paginated = new PAGINATED();
				paginated.fromJson(jo.optJSONObject("paginated"));
				// When paginated.more is 0, pull-up loading is turned off so no page past the last
				// one is requested.
				if (paginated.more == 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			} else if (url.endsWith("/merchant/category")) {
				// The category data is read from DefaultModel.str rather than from jo; old
				// categories are replaced only when the reply is non-empty, so an empty reply
				// keeps them and shows a toast.
				JSONArray arrayJson = new JSONArray(DefaultModel.str);
				if (arrayJson.length() > 0) {
					if (categoryList.size() > 0) {
						categoryList.clear();
					}
					for (int i = 0; i < arrayJson.length(); i++) {
						SUBWAY sub = new SUBWAY();
						sub.fromJson(arrayJson.optJSONObject(i));
						categoryList.add(sub);
					}
					initClassify();
				} else {
					MyUtils.showShort("该城市暂时没有数据");
				}
			} else if (url.endsWith("/merchant/city")) {
				// When the city reply has more equal to 0, the search runs with the current filter
				// and the popup closes; at level 3 the district column is also emptied.
				if (cityModel.more == 0) {
					if (cityModel.level == 3) {
						personListMap.clear();
						if (sq_areaAdapter != null) {
							sq_areaAdapter.notifyDataSetInvalidated();
							sq_areaAdapter.notifyDataSetChanged();
						}
					}
					shopModel.fetchPreSearch(filter);
					if (popuBusiness != null && popuBusiness.isShowing()) {
						popuBusiness.dismiss();
					}
				}
				// Level 2 rows fill the area column and level 3 rows fill the district column.
				if (cityModel.array != null && cityModel.array.size() > 0) {
					if (cityModel.level == 2) {
						if (parentListMap.size() > 0) {
							parentListMap.clear();
						}
						setParentCity(cityModel.array);
					} else if (cityModel.level == 3) {
						setPersonCity(cityModel.array); // 区
					}
				}
			}
		} else {
			// On failure the list is emptied and both pulls are disabled, but only once an adapter
			// exists; the next successful search turns refresh back on.
			if (storeAdapter != null) {
				storeAdapter.notifyDataSetInvalidated();
				simpleshopList.clear();
				storeAdapter.arrayList = simpleshopList;
				storeAdapter.notifyDataSetChanged();

				listView.setPullLoadEnable(false);
				listView.setPullRefreshEnable(false);
			}

			MyUtils.showShort(mySta.error_desc);
		}
	}

	/**
	 * Rebuilds the district column from each reply with "全部分区" as row 0. Row 0 sets area_id to the
	 * first entry's parent_id and clears district and metro; row n selects array.get(n - 1).
	 */
	private void setPersonCity(final ArrayList<MERCHANTBUSINESS> array) {
		personListMap.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "全部分区");
		personListMap.add(map);
		for (int i = 0; i < array.size(); i++) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("text", array.get(i).name);
			personListMap.add(map1);
		}

		sq_areaAdapter = new SimpleAdapter(this, personListMap, R.layout.position_list_item, new String[] { "text" },
				new int[] { R.id.item_city_tv });
		sq_son_lv.setAdapter(sq_areaAdapter);
		sq_areaAdapter.notifyDataSetChanged();
		sq_son_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					filter.area_id = array.get(0).parent_id + "";
					filter.district_id = "";
					filter.metro_id = "";
				} else {
					filter.district_id = array.get(arg2 - 1).id + "";
					business_tv.setText(array.get(arg2 - 1).name);
				}
				shopModel.fetchPreSearch(filter);
				if (popuBusiness != null && popuBusiness.isShowing()) {
					popuBusiness.dismiss();
					// Only when the popup was showing are cityModel and sq_parentAdapter cleared,
					// so the next area tap in setParentCity creates a fresh model.
					cityModel = null;
					sq_parentAdapter = null;
					personListMap.clear();
				}
			}
		});
	}

	private void setParentCity(final ArrayList<MERCHANTBUSINESS> arrayParent) {
		if (arrayParent != null) {
			// Each reply is appended to the static merchantList and the column is built from the
			// whole list; the caller clears parentListMap before each call.
			merchantList.addAll(arrayParent);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "全部商区");
		parentListMap.add(map);
		for (int i = 0; i < merchantList.size(); i++) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("text", merchantList.get(i).name);
			parentListMap.add(map1);
		}
		sq_parentAdapter = new SimpleAdapter(this, parentListMap, R.layout.position_list_item, new String[] { "text" },
				new int[] { R.id.item_city_tv });
		sq_parent_lv.setAdapter(sq_parentAdapter);
		sq_parent_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row 0 widens the search to the city that owns the listed areas, clears area,
				// district and metro, searches, and returns if the popup was open.
				if (arg2 == 0) {
					filter.city_id = merchantList.get(0).parent_id;
					filter.area_id = "";
					filter.district_id = "";
					filter.metro_id = "";
					shopModel.fetchPreSearch(filter);
					business_tv.setText("全部商区");
					if (popuBusiness != null && popuBusiness.isShowing()) {
						popuBusiness.dismiss();
						cityModel = null;
						sq_parentAdapter = null;
						personListMap.clear();
						return;
					}
				} else {
					// Row n selects merchantList.get(n - 1) as the area; the district is cleared,
					// and the code below then asks for that area's districts.
					filter.area_id = merchantList.get(arg2 - 1).id + "";
					business_tv.setText(merchantList.get(arg2 - 1).name);
					filter.district_id = "";
				}

				HashMap<String, String> par = new HashMap<String, String>();
				// area_id is null only if neither an intent extra nor a tap has set it; then the
				// city becomes the parent.
				if (filter.area_id != null) {
					par.put("parent_id", filter.area_id);
				} else {
					par.put("parent_id", filter.city_id);
				}
				// A new model is built when the district tap or the "all" row set cityModel to
				// null; otherwise the existing one is reused.
				if (cityModel == null) {
					cityModel = new FindBusinessModel(B1_StoreListActivity.this);
					cityModel.params = par;
					cityModel.getParentCity();
					cityModel.addResponseListener(B1_StoreListActivity.this);
				} else {
					cityModel.params = par;
					cityModel.getParentCity();
				}
			}
		});
	}

	private void setContent() {
		// The adapter is created only on the first non-empty result; an empty first result shows
		// null_pager and leaves the adapter null, so the next result tries again.
		if (storeAdapter == null) {
			if (ShopListModel.simpleshopList.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
			} else {
				null_pager.setVisibility(View.INVISIBLE);
				simpleshopList.clear();
				simpleshopList.addAll(ShopListModel.simpleshopList);
				storeAdapter = new StoreListAdapter(this, simpleshopList, juli);
				listView.setAdapter(storeAdapter);
				storeAdapter.notifyDataSetChanged();
			}
		} else {
			// Later results point the adapter straight at ShopListModel's static list, and
			// null_pager keeps whatever visibility it had.
			storeAdapter.arrayList = ShopListModel.simpleshopList;
			storeAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The filter is replaced with a fresh one before the activity is torn down.
		filter = new MERCHANTS_FILTER();
		super.onDestroy();
	}
}
