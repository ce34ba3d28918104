/*
 * Shows a product search list whose query lives in one static FILTER shared by every instance of
 * the activity. onCreate applies the keyword or FILTER extras, builds three tab popups for
 * category, brand and sort, and asks the models for categories, brands and the first search.
 * Answers arrive in OnMessageResponse, which is keyed by URL suffix: a search answer redraws the
 * list through setContent and asks again for brands, while brand and category answers are copied
 * into brandList and categoryList for the popups to read. Each pick in the sort, brand or
 * child-category list writes into the filter and calls fetchPreSearch again. Pull-to-refresh and
 * load-more set isSetAdapter first, so that setContent either rebuilds the adapter or only
 * notifies it.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.B0_IndexBaseAdapter;
import com.calnevio.ecmobile.model.AdvanceSearchModel;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.protocol.BRAND;
import com.calnevio.ecmobile.protocol.CATEGORY;
import com.calnevio.ecmobile.protocol.FILTER;
import com.calnevio.ecmobile.protocol.PAGINATED;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models report their HTTP answers through BusinessResponse.OnMessageResponse. XListView calls
 * onRefresh and onLoadMore through IXListViewListener.
 */
public class B1_ProductListActivity extends BaseActivity implements
		BusinessResponse, IXListViewListener, OnClickListener {

	private ImageView item_grid_button;
	private ImageView shopping_cart;
	private XListView goodlistView;
	private TextView good_list_shopping_cart_num;
	private LinearLayout good_list_shopping_cart_num_bg;
	private ImageView bg;
	/**
	 * Static, so the filter outlives this activity and is shared by every instance. Only the
	 * back arrow, the back key and onBackPressed replace it with an empty FILTER. Any other exit
	 * leaves the last sort, category, brand and price selections for the next list screen.
	 */
	private static FILTER filter = new FILTER();
	/**
	 * Set only from the category_id of a FILTER extra. When set, it is passed on to
	 * D2_FilterActivity.
	 */
	public String predefine_category_id;
	private B0_IndexBaseAdapter goodsAdapter;
	private AdvanceSearchModel filterModel;
	public static final String KEYWORD = "keyword";
	public static final String CATEGORY_ID = "category_id";
	public static final int PRICE_DESC_INT = 1;
	public static final int PRICE_ASC_INT = 2;
	/**
	 * Intent extra key for the JSON form of a FILTER. It is read in onCreate and onActivityResult
	 * and sent to D2_FilterActivity.
	 */
	public static final String FILTER = "filter";
	public static final String TITLE = "title";
	public static final int IS_HOT = 0;
	/**
	 * The "userInfo" preferences. An empty "uid" is treated as signed out by the cart button.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	/**
	 * Request code for the product detail screen. Any result under it reruns the current search,
	 * whatever the resultCode.
	 */
	protected static final int reQuestCode = 3;
	private GoodsListModel dataModel;
	private View null_pager;

	// 排序
	private PopupWindow popuSort;
	private View sortView;

	/**
	 * Sort labels, indexed the same way as the sort_by keys built in onCreate.
	 */
	String[] sort_str;
	private List<Map<String, ?>> sortList;
	private SimpleAdapter sortAdapter;
	// 三个标签
	TitleCellHolder tabOneCellHolder;

	TitleCellHolder tabTwoCellHolder;

	TitleCellHolder tabThreeCellHolder;
	// 分类
	private List<Map<String, ?>> parentListMap;
	/**
	 * Rows of the child list for the tapped parent category. Row 0 is "全部分类", and row n is
	 * personcategory element n-1.
	 */
	private List<Map<String, ?>> personListMap;
	/**
	 * Rows shown after parent row 0 is tapped: "全部分类", then every child of every parent. Row n
	 * matches allcategory element n-1.
	 */
	private List<Map<String, ?>> allCategoryList;
	private View classifyView;
	private PopupWindow popuClassify;

	private SimpleAdapter brandAdapter;
	private SimpleAdapter parentAdapter;
	private SimpleAdapter personAdapter;
	private ListView parentlistview;
	private ListView personlistview;
	
	/**
	 * Null until the first non-empty /category answer, which replaces the contents on every later
	 * answer.
	 */
	private ArrayList<CATEGORY> categoryList;
	/**
	 * Null until the first non-empty /brand answer. The brand popup reads it by row index.
	 */
	private ArrayList<BRAND> brandList;
	// 品牌
	private List<Map<String, ?>> brandListMap;
	private PopupWindow popuBrand;
	private View brandView;
	private ListView sortListview;

	private ListView  popuListView;
	private String brand_name;
	private String sort_name;
	private String clazz_name;
	/**
	 * Children of the most recently tapped parent other than row 0.
	 */
	private ArrayList<CATEGORY> personcategory = new ArrayList<CATEGORY>();

	private ArrayList<CATEGORY> allcategory = new ArrayList<CATEGORY>();
	/**
	 * True only after a specific child category is chosen. While it is false, the brand popup
	 * lists just brandList element 0.
	 */
	private boolean isCheckClassify = false;

	/**
	 * Category sent with every brand reload after a search. It follows the category taps.
	 */
	private String brand_category_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.b1_product_list);
		// A FILTER extra, read further down, replaces the whole filter, so this keyword is then
		// dropped before the first search. A list opened without one takes no earlier keyword.
		filter.keywords = getIntent().getStringExtra("keywords");
		// Opening the editor has no effect here, because nothing in this activity writes through
		// it.
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		// Like the back key, the back arrow replaces the shared filter with an empty one. This one
		// uses the bottom slide animation.
		ImageView v = (ImageView) findViewById(R.id.back);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				filter = null;
				filter = new FILTER();
				overridePendingTransition(R.anim.push_buttom_in,
						R.anim.push_buttom_out);
			}

		});
		shopping_cart = (ImageView) findViewById(R.id.good_list_shopping_cart);
		shopping_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing uid sends the user to sign-in with a toast instead of opening the
				// cart.
				if (shared.getString("uid", "").equals("")) {
					Intent intent = new Intent(
							B1_ProductListActivity.this,
							A0_SigninActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_buttom_in,
							R.anim.push_buttom_out);
					String nol = getBaseContext().getResources().getString(
							R.string.no_login);
					ToastView toast = new ToastView(
							B1_ProductListActivity.this, nol);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent it = new Intent(B1_ProductListActivity.this,
							C0_ShoppingCartActivity.class);
					startActivity(it);
				}
			}
		});

		good_list_shopping_cart_num = (TextView) findViewById(R.id.good_list_shopping_cart_num);
		good_list_shopping_cart_num_bg = (LinearLayout) findViewById(R.id.good_list_shopping_cart_num_bg);
		// The badge is hidden when there is no cart model or it holds zero goods.
		if (ShoppingCartModel.getInstance() == null
				|| ShoppingCartModel.getInstance().goods_num == 0) {
			good_list_shopping_cart_num_bg.setVisibility(LinearLayout.GONE);
		} else {
			good_list_shopping_cart_num_bg.setVisibility(LinearLayout.VISIBLE);
			if (ShoppingCartModel.getInstance() != null) {
				good_list_shopping_cart_num.setText(ShoppingCartModel
						.getInstance().goods_num
						+ "");
			}
		}

		bg = (ImageView) findViewById(R.id.goodslist_bg);
		null_pager = findViewById(R.id.null_pager);
		goodlistView = (XListView) findViewById(R.id.goods_listview);
		goodlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(B1_ProductListActivity.this,
						B2_ProductDetailActivity.class);
				// The position counts XListView's header row, so tapping position 3 opens
				// simplegoodsList element 2.
				it.putExtra("good_id", GoodsListModel.simplegoodsList.get(arg2-1).goods_id);
				startActivityForResult(it, reQuestCode);
			}
		});
		// The id 1 passed here comes back as the id argument, which onRefresh and onLoadMore do
		// not read.
		goodlistView.setPullLoadEnable(true);
		goodlistView.setRefreshTime();
		goodlistView.setXListViewListener(this, 1);
		// 分类
		parentListMap = new ArrayList<Map<String, ?>>();
		personListMap = new ArrayList<Map<String, ?>>();
		allCategoryList = new ArrayList<Map<String, ?>>();
		
		// 请求接口
		dataModel = new GoodsListModel(this);
		// 接收过滤数据
		String filter_string = getIntent().getStringExtra(FILTER);
		// A FILTER extra replaces the whole static filter, and its category is remembered for the
		// filter screen. A JSON error is only logged, and the first search still runs.
		if (filter_string != null) {
			try {
				// 接的数据块
				JSONObject filterJSONObject = new JSONObject(filter_string);
				filter = new FILTER();
				// 将过滤数据 放在FILTER类里面
				filter.fromJson(filterJSONObject);
				if (filter.category_id != null) {
					predefine_category_id = filter.category_id;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The listener is registered before the first fetchPreSearch, so that the first /search
		// answer reaches OnMessageResponse.
		dataModel.addResponseListener(this);

		// Starts the brand and category requests whose answers fill brandList and categoryList
		// before any tab is opened.
		getDropDown();

		tabOneCellHolder = new TitleCellHolder();
		tabTwoCellHolder = new TitleCellHolder();
		tabThreeCellHolder = new TitleCellHolder();
		tabOneCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabone);
		tabOneCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabOne);
		tabOneCellHolder.tabRelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				setPopuWindow(1);
			}
		});
		tabTwoCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabtwo);
		tabTwoCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabTwo);
		tabTwoCellHolder.tabRelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setPopuWindow(2);
			}
		});
		tabThreeCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabthree);
		tabThreeCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabThree);
		tabThreeCellHolder.tabRelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setPopuWindow(3);
			}
		});
		dataModel.fetchPreSearch(filter);
		// The keyword stays for the later sort, category, brand, refresh and load-more requests.
		
		/** 分类和品牌视图 */
		classifyView = getLayoutInflater().inflate(R.layout.myfind_qbsq, null);
		// Focusable with a non-null background, so a touch outside closes the popup. The brand
		// popup gets the same settings only just before it is shown.
		popuClassify = new PopupWindow(classifyView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popuClassify.setFocusable(true);
		popuClassify.setOutsideTouchable(true);
		popuClassify.setBackgroundDrawable(new ColorDrawable());
		parentlistview = (ListView) classifyView.findViewById(R.id.sq_parent_lv);
		personlistview = (ListView) classifyView.findViewById(R.id.sq_lv);

		brandView = getLayoutInflater().inflate(R.layout.listview, null);
		popuBrand = new PopupWindow(brandView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		/** 排序视图 */
		sortView = getLayoutInflater().inflate(R.layout.listview, null);
		popuSort = new PopupWindow(sortView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popuSort.setFocusable(true);
		popuSort.setOutsideTouchable(true);
		popuSort.setBackgroundDrawable(new ColorDrawable());
		
		// These labels must keep the order of the sort keys below, because both arrays are indexed
		// by the tapped row.
		sort_str = new String[4];
		sort_str[0] = "按上架时间";
		sort_str[1] = "销量最高";
		sort_str[2] = "价格由低到高";
		sort_str[3] = "价格由高到低";
		sortListview = (ListView) sortView.findViewById(R.id.listview);
		sortList = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < sort_str.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", sort_str[i]);
			sortList.add(map);
		}
		
		// Row 0 sends an empty sort_by. Tapping row 2, for example, sets "price_asc" and titles
		// the tab "价格由低到高".
		String[] sort = {"", "sale_desc", "price_asc", "price_desc"};
		sortListview = (ListView) sortView.findViewById(R.id.listview);
		sortAdapter = new SimpleAdapter(this, sortList, 
				R.layout.position_list_item, new String[]{"text"},
				new int[]{R.id.item_city_tv});
		sortListview.setAdapter(sortAdapter);
		// 选择排序
		sortListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Category, brand and keyword stay in the filter, so only the order changes in the
				// new search.
				filter.sort_by = sort[arg2];
				dataModel.fetchPreSearch(filter);
				tabThreeCellHolder.titleTextView.setText(sort_str[arg2]);
				if(popuSort!=null && popuSort.isShowing()){
					popuSort.dismiss();
				}
			}
		});			
	}

	/** 设置所选的PopupWindow */
	protected void setPopuWindow(int i) {
		if(popuBrand!=null){
			if (popuBrand.isShowing()) {
				popuBrand.dismiss();
				if(i==2){
					return;
				}
			}
		}		
		if(popuClassify!=null){
			if (popuClassify.isShowing()) {
				popuClassify.dismiss();
				if(i==1){
					return;
				}
			}
		}
		if(popuSort!=null){
			if (popuSort.isShowing()) {
				popuSort.dismiss();
				if(i==3){
					return;
				}
			}
		}
		switch(i){
			case 1:
				// The parent rows are built once, when categories have arrived. The click
				// listeners are installed again on every open.
				if(categoryList!=null && categoryList.size()>0){
					if(parentAdapter == null || parentListMap.size() <= 0) {
						for(int num=0; num < categoryList.size(); num++)
						{
							Map<String, String> map = new HashMap<String, String>();
							map.put("text", categoryList.get(num).name);
							parentListMap.add(map);
						}	
						parentAdapter = new SimpleAdapter(this, parentListMap, 
								R.layout.position_list_item, new String[]{"text"}, 
								new int[]{R.id.item_city_tv});
						parentlistview.setAdapter(parentAdapter);
					}
					// 分类下的子分类
					parentlistview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Clears the previous children before they are replaced. When
							// personcategory is already empty, personListMap is kept, and the
							// hasAll check below stops a second "全部分类" row.
							if (personcategory.size() > 0) {
								personcategory.clear();
								personListMap.clear();
							}
							tabOneCellHolder.titleTextView
									.setText(categoryList.get(arg2).name);
							// This sets the category without searching. The search happens only
							// when a child row is tapped.
							filter.category_id = categoryList.get(arg2).id;
							brand_category_id = filter.category_id;
							// Parent row 0 shows every parent's children together. With parents
							// holding 2 and 3 children, allCategoryList gets 6 rows and
							// allcategory gets 5.
							if( arg2 == 0 ) {
								if(allCategoryList.size() > 0) {
									allCategoryList.clear();
								}
								if(allcategory.size() > 0) {
									allcategory.clear();
								}
								isCheckClassify = false;
								Map<String, String> map = new HashMap<String, String>();
								map.put("text", "全部分类");	
								allCategoryList.add(map);
								for(int i=0; i<categoryList.size(); i++) {
									for(int s=0; s<categoryList.get(i).children.size(); s++) {
										Map<String, String> small = new HashMap<String, String>();
										small.put("text", categoryList.get(i).children.get(s).name);
										allCategoryList.add(small);
										allcategory.add(categoryList.get(i).children.get(s));
									}
								}
								personAdapter = new SimpleAdapter(
										B1_ProductListActivity.this, allCategoryList,
										R.layout.position_list_item, new String[]{"text"},
										new int[]{R.id.item_city_tv});
								personlistview.setAdapter(personAdapter);
								return;
							}
							// The combined lists of row 0 must not answer this parent's child taps.
							allcategory.clear();
							allCategoryList.clear();
							personcategory
									.addAll(categoryList.get(arg2).children);
							// Adds "全部分类" only when personListMap does not already hold it, which
							// happens when it was not cleared above.
							boolean hasAll = false;
							for(int i=0; i<personListMap.size(); i++)
							{
								if(personListMap.get(i).get("text").equals("全部分类"))
								{
									hasAll = true;
									break;
								}
							}
							if(!hasAll)
							{
								Map<String, String> map = new HashMap<String, String>();
								map.put("text", "全部分类");
								personListMap.add(map);
							}
							for (int i = 0; i < personcategory.size(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("text", personcategory.get(i).name);
								personListMap.add(map);
							}

							personAdapter = new SimpleAdapter(
									B1_ProductListActivity.this, personListMap,
									R.layout.position_list_item, new String[]{"text"},
									new int[]{R.id.item_city_tv});
							personlistview.setAdapter(personAdapter);
						}
					});
					// 选择分类
					personlistview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Row 0 of the combined list removes the category from the search. The
							// tab title changes only while the popup is showing.
							if (arg2 == 0 && (allCategoryList.size() > 0)) {
								filter.category_id = null;
								isCheckClassify = false;
								dataModel.fetchPreSearch(filter);
								if(popuClassify!=null && popuClassify.isShowing()){								
									tabOneCellHolder.titleTextView.setText("全部分类");
									popuClassify.dismiss();							
								}
							} else {
								// A combined-list pick maps row n to allcategory element n-1. Both
								// combined lists are then cleared, so later taps use
								// personcategory.
								if(allcategory.size() > 0 && allCategoryList.size() > 0) {
									filter.category_id = allcategory.get(arg2-1).id;
									isCheckClassify = true;
									dataModel.fetchPreSearch(filter);
									tabOneCellHolder.titleTextView.setText(allcategory.get(arg2-1).name);
									allcategory.clear();
									allCategoryList.clear();
								}
								else {
									// Row 0 of a single parent's list leaves category_id at that
									// parent's id, set on the parent tap. The search then covers
									// the whole parent.
									if (arg2 != 0) {
										isCheckClassify = true;
										filter.category_id = personcategory.get(arg2 - 1).id;
										tabOneCellHolder.titleTextView.setText(personcategory.get(
												arg2 - 1).name);
									} else {
										isCheckClassify = false;
									}
									dataModel.fetchPreSearch(filter);							
								}
								// Later brand reloads after each search use the category just
								// chosen.
								brand_category_id = filter.category_id;
								if(popuClassify!=null && popuClassify.isShowing()){									
									popuClassify.dismiss();							
								}
							}						
						}
					});					
				}
				else {
					getDropDown();
				}
				popuClassify.showAsDropDown(tabOneCellHolder.tabRelative, 0, 5);
				break;
			case 2:				
				// 选择品牌
					popuListView = (ListView) brandView.findViewById(R.id.listview);
					// The first brand-tab open only starts a request for brands and shows nothing.
					// The popup appears on a later tap, once brandList is filled.
					if (filterModel == null) {
						filterModel = new AdvanceSearchModel(this);
						filterModel.addResponseListener(this);
						filterModel.getAllBrand(brand_category_id);
					}
					else {
						// With no brands yet, the tap shows a toast and asks again instead of
						// opening the popup.
						if(brandList == null || brandList.size() == 0) {  // 网络不好情况下
							MyUtils.showShort("暂时连接不到网络,请重试");
							filterModel.getAllBrand(brand_category_id);
						}
						else {
							// With no specific child category chosen, only brandList element 0 is
							// listed. With 8 brands and isCheckClassify true, all 8 rows appear.
							int brandSize = 1;
							if (isCheckClassify)
								brandSize = brandList.size();

							brandListMap = new ArrayList<Map<String, ?>>();
							for (int num = 0; num < brandSize; num++) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("text", brandList.get(num).brand_name);
								brandListMap.add(map);
							}

							brandAdapter = new SimpleAdapter(this, brandListMap, 
									R.layout.position_list_item,
									new String[]{"text"}, new int[]{R.id.item_city_tv});
							popuListView.setAdapter(brandAdapter);							
							// 选择品牌
							popuListView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// 切换标签名字
									if (arg2 == 0) {
										filter.brand_id = "";
										tabTwoCellHolder.titleTextView
												.setText("全部品牌");
									} else {
										filter.brand_id = brandList.get(arg2).brand_id;
										tabTwoCellHolder.titleTextView
												.setText(brandList.get(arg2).brand_name);
									}
									dataModel.fetchPreSearch(filter);
									if(popuBrand!=null && popuBrand.isShowing()){
										popuBrand.dismiss();
									}						
								}
							});				
							popuBrand.setFocusable(true);
							popuBrand.setOutsideTouchable(true);
							popuBrand.setBackgroundDrawable(new ColorDrawable());
							popuBrand.showAsDropDown(tabTwoCellHolder.tabRelative, 0, 5);
						}
					}
					break;
				// 排序
				case 3:
					// The sort popup and its list were built once in onCreate.
					popuSort.showAsDropDown(tabThreeCellHolder.tabRelative, 0, 5);					
					break;
			}
	}

	/**
	 * Both branches send the same two requests. The model is created and registered on the first
	 * call only. Brands are fetched without a category here.
	 */
	private void getDropDown() {
		if (filterModel == null) {
			filterModel = new AdvanceSearchModel(this);
			filterModel.addResponseListener(this);
			filterModel.getAllBrand(null);
			filterModel.getCategory();
		} else {
			filterModel.getAllBrand(null);
			filterModel.getCategory();
		}

	}

	/**
	 * The adapter is created only on the first non-empty result. An empty first result shows
	 * null_pager instead. After that, isSetAdapter true (initially and after a refresh) attaches
	 * an adapter again, while false (after load-more) points the existing adapter at the shared
	 * list and notifies it. Sort, category and brand searches leave isSetAdapter as the last
	 * refresh or load-more set it.
	 */
	public void setContent() {
		if (goodsAdapter == null) {
			if (GoodsListModel.simplegoodsList.size() == 0) {
				bg.setVisibility(View.GONE);
				null_pager.setVisibility(View.VISIBLE);
			} else {
				bg.setVisibility(View.GONE);
				null_pager.setVisibility(View.GONE);
				goodsAdapter = new B0_IndexBaseAdapter(
						B1_ProductListActivity.this, GoodsListModel.simplegoodsList);
				goodlistView.setAdapter(goodsAdapter);
			}
		} else {
			if (isSetAdapter) {
				if (currentAdapter == goodsAdapter) {
					goodlistView.setAdapter(goodsAdapter);
				} else {
					goodsAdapter = new B0_IndexBaseAdapter(
							B1_ProductListActivity.this, GoodsListModel.simplegoodsList);
					goodlistView.setAdapter(goodsAdapter);
				}
			} else {
				goodsAdapter.simplegoodsList = GoodsListModel.simplegoodsList;
				goodsAdapter.notifyDataSetChanged();
			}
		}
		// The cart badge is refreshed after every search answer.
		if (ShoppingCartModel.getInstance().goods_num == 0) {
			good_list_shopping_cart_num_bg.setVisibility(LinearLayout.GONE);
		} else {
			good_list_shopping_cart_num_bg.setVisibility(LinearLayout.VISIBLE);
			if (ShoppingCartModel.getInstance() != null) {
				good_list_shopping_cart_num.setText(ShoppingCartModel
						.getInstance().goods_num + "");
			}
		}
	}

	// 将所有的HTTP回调集中在这个函数处理
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// Only the URL suffix selects the branch. Answers with any other suffix are ignored.
		if (url
				.endsWith("/search")) {
			// Reloads brands for the current category, so that the brand popup follows each new
			// search.
			filterModel.getAllBrand(brand_category_id);
			// Both indicators are stopped, because the same answer serves refresh, load-more and
			// filter searches.
			goodlistView.stopRefresh();
			goodlistView.stopLoadMore();
			goodlistView.setRefreshTime();
			setContent();
			PAGINATED paginated = new PAGINATED();
			paginated.fromJson(jo.optJSONObject("paginated"));
			// A paginated.more of 0 turns off pull-up loading. Any other value turns it on.
			if (!(paginated.more == 0)) {
				goodlistView.setPullLoadEnable(true);
			} else {
				goodlistView.setPullLoadEnable(false);
			}
		} else if (url.endsWith("/brand")) {
			// An empty brand answer keeps the previous brandList and only shows a toast.
			if (filterModel.brandList == null
					|| filterModel.brandList.size() == 0) {
				MyUtils.showShort("网络不好，请重试.");

			} else {
				if( brandList == null ) {
					brandList = new ArrayList<BRAND>();
					brandList.addAll(filterModel.brandList);
				}
				else {
					brandList.clear();
					brandList.addAll(filterModel.brandList);
				}
			}
		} else if (url
				.endsWith("/category")) {
			// An empty category answer keeps the previous categoryList.
			if (filterModel == null
					|| filterModel.categoryArrayList.size() == 0) {
				MyUtils.showShort("网络不好，请重试.");
			} else {
				if( categoryList == null) {
					categoryList = new ArrayList<CATEGORY>();
					categoryList.addAll(filterModel.categoryArrayList);
				}
				else {
					categoryList.clear();
					categoryList.addAll(filterModel.categoryArrayList);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search_filter view is handled. If the filter cannot be turned into JSON, the
		// filter screen still opens without the extras. Its answer comes back under request code
		// 1.
		switch (v.getId()) {
		case R.id.search_filter: {
			Intent it = new Intent(this, D2_FilterActivity.class);
			try {
				it.putExtra(FILTER, filter.toJson().toString());
				if (predefine_category_id != null) {
					it.putExtra("predefine_category_id", predefine_category_id);
				}
			} catch (JSONException e) {
			}
			startActivityForResult(it, 1);
		}
			break;
		}
	}

	/**
	 * Compared with goodsAdapter in setContent to decide between attaching goodsAdapter again and
	 * building a new adapter.
	 */
	private B0_IndexBaseAdapter currentAdapter;
	private int flag = 0;
	/**
	 * Starts true. It is set true by onRefresh and false by onLoadMore, before each request.
	 */
	private boolean isSetAdapter = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the left-slide animation, empties the filter and returns
		// false. Every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			filter = new FILTER();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh(int id) {
		// Makes setContent attach an adapter again for the first page of the new result.
		isSetAdapter = true;
		dataModel.fetchPreSearch(filter);
	}

	@Override
	public void onLoadMore(int id) {
		// Makes setContent keep the adapter and only notify it when the next page arrives.
		isSetAdapter = false;
		dataModel.fetchPreSearchMore(filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// From the filter screen, only category, price range and brand are copied into the static
		// filter. Sort and keywords are kept. The local filter here hides the static field, hence
		// the qualified names.
		case 1: {
			if (data != null) {
				String filter_string = data.getStringExtra(FILTER);
				if (filter_string != null) {
					try {
						JSONObject filterJSONObject = new JSONObject(
								filter_string);
						FILTER filter = new FILTER();
						filter.fromJson(filterJSONObject);
						B1_ProductListActivity.filter.category_id = filter.category_id;
						B1_ProductListActivity.filter.price_range = filter.price_range;
						B1_ProductListActivity.filter.brand_id = filter.brand_id;
						dataModel.fetchPreSearch(B1_ProductListActivity.filter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		// Returning from a product detail screen reruns the current search with the unchanged
		// filter.
		case reQuestCode: {
			if (dataModel != null && B1_ProductListActivity.filter != null)
				dataModel.fetchPreSearch(B1_ProductListActivity.filter);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Empties the shared filter after the default back handling, as the back arrow and back
		// key do.
		super.onBackPressed();
		filter = null;
		filter = new FILTER();
	}

	/**
	 * Pairs a tab's title with its touch area. The popups use the touch area as their drop-down
	 * anchor.
	 */
	protected class TitleCellHolder {
		public TextView titleTextView;
		public RelativeLayout tabRelative;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Updates the cart badge whenever the screen comes back, for example after the cart or
		// detail screen changed the count.
		super.onResume();
		if (ShoppingCartModel.getInstance().goods_num == 0) {
			good_list_shopping_cart_num_bg.setVisibility(LinearLayout.GONE);
		} else {
			good_list_shopping_cart_num_bg.setVisibility(LinearLayout.VISIBLE);
			good_list_shopping_cart_num.setText(ShoppingCartModel.getInstance().goods_num
							+ "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
