/*
 * Shows a goods search list with pull-to-refresh and load-more, plus three drop-down tabs for
 * category, brand and sort order. Each tab edits the static filter and calls
 * dataModel.fetchPreSearch. The model answers through OnMessageResponse, and the "/search" branch
 * calls setContent to draw GoodsListModel.simplegoodsList. An AdvanceSearchModel loads categories
 * and brands, which fill categoryList and brandList. The category tab works only once a category
 * response has arrived; until then a tap on it asks for the data again. A ShoppingCartModel keeps
 * the small cart badge up to date.
 */
package com.calnevio.ecmobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import com.calnevio.BeeFramework.fragment.BaseFragment;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.activity.C0_ShoppingCartActivity;
import com.calnevio.ecmobile.activity.D2_FilterActivity;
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
 * Receives model responses through BusinessResponse, pull and load-more gestures through
 * IXListViewListener, and taps on top_view through OnClickListener; all three feed the same search
 * flow.
 */
public class F0_GoodsListFragment extends BaseFragment implements
		BusinessResponse, IXListViewListener, OnClickListener {

	public static final String KEYWORD = "keyword";
	public static final String TITLE = "title";
	public static final String FILTER = "filter";
	public static final String CATEGORY_ID = "category_id";
	public static final int IS_HOT = 0;
	public static final int PRICE_DESC_INT = 1;
	public static final int PRICE_ASC_INT = 2;
	private AdvanceSearchModel filterModel;
	/**
	 * Category id taken from a filter passed in the intent; it is only forwarded to the filter
	 * screen, never cleared.
	 */
	public String predefine_category_id;
	private GoodsListModel dataModel;
	private B0_IndexBaseAdapter goodsAdapter;
	private XListView goodlistView;
	private B0_IndexBaseAdapter currentAdapter;
	/**
	 * Set by onRefresh and onLoadMore just before they fetch, and read by setContent when the
	 * response arrives: true rebuilds the adapter, false appends through notifyDataSetChanged.
	 */
	private boolean isSetAdapter=true;

	private ImageView item_grid_button;
	private ImageView backImageButton;
	/**
	 * Replaced as a whole by each non-empty "/category" response; an empty response keeps the
	 * previous list.
	 */
	private ArrayList<CATEGORY> categoryList;//筛选用，所有分类列表
	/**
	 * Replaced by each non-empty "/brand" response. Row 0 of the brand popup is treated as "all
	 * brands", so real brands start at index 1.
	 */
	private ArrayList<BRAND> brandList;
	private ArrayList<CATEGORY> personcategory = new ArrayList<CATEGORY>();//筛选用，此时选择的分类的所有子分类,单独的
	private ArrayList<CATEGORY> allcategory = new ArrayList<CATEGORY>();//筛选用，此时选择的分类的所有子分类,allCategoryList对应
	private ImageView bg;
	private PopupWindow popuClassify,popuBrand,popuSort;
	private SimpleAdapter parentAdapter,personAdapter,brandAdapter,sortAdapter;
	private ListView parentlistview, personlistview,popuListView,sortListview;
	private List<Map<String, ?>> parentListMap,personListMap,allCategoryList,brandListMap;
	private View classifyView,brandView,sortView;
	private String clazz_name;
	private String sort_name;

	private TextView good_list_shopping_cart_num;
	private ImageView shopping_cart;
	private LinearLayout good_list_shopping_cart_num_bg;
	/**
	 * brand_category_id scopes every brand request; it is set when a category is picked and
	 * cleared in onPause.
	 */
	private String brand_name,brand_category_id;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Tab one holds the category, tab two the brand and tab three the sort order; each holder
	 * pairs the tab's title text with its clickable area.
	 */
	TitleCellHolder tabOneCellHolder;
	TitleCellHolder tabTwoCellHolder;
	TitleCellHolder tabThreeCellHolder;
	private View top_view;
	private ShoppingCartModel shoppingCartModel = new ShoppingCartModel(getActivity());
	private View null_pager;

	/**
	 * Static, so one filter is shared by every instance of this fragment. onCreateView replaces it
	 * when the intent carries a filter, and onPause replaces it with an empty one.
	 */
	private static FILTER filter = new FILTER();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View mainView = inflater
				.inflate(R.layout.b1_product_list, null);

		top_view = mainView.findViewById(R.id.top_view);
		top_view.setOnClickListener(this);
		ImageView return_image = (ImageView)mainView.findViewById(R.id.back);
		// Runs as a tab page, so the back arrow of the shared layout is hidden.
		return_image.setVisibility(View.GONE);

		// The "uid" entry of these preferences is what the cart button checks to decide whether
		// the user is signed in.
		shared = this.getActivity().getSharedPreferences("userInfo",	Context.MODE_PRIVATE);
		editor = shared.edit();

		bg = (ImageView) mainView.findViewById(R.id.goodslist_bg);
		null_pager = mainView.findViewById(R.id.null_pager);

		goodlistView = (XListView) mainView.findViewById(R.id.goods_listview);//商品列表
		goodlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent it = new Intent(getActivity(),
						B2_ProductDetailActivity.class);
				// The item position is shifted down by one before indexing the goods list, so row
				// 1 maps to simplegoodsList index 0.
				it.putExtra("good_id",
						GoodsListModel.simplegoodsList.get(position - 1).goods_id);
				// Request code 5 tells onActivityResult to reload the list after the detail screen
				// returns.
				getActivity().startActivityForResult(it,reQuestCode);
			}
		});

		// Starts enabled; each "/search" response switches it off or on according to
		// paginated.more.
		goodlistView.setPullLoadEnable(true);
		goodlistView.setRefreshTime();
		goodlistView.setXListViewListener(this,1);
		dataModel = new GoodsListModel(getActivity());
		// Starts the category and brand requests early so the drop-down tabs have data when first
		// tapped.
		getDropDown();
		String filter_string = getActivity().getIntent().getStringExtra(
				FILTER);

		// Without a filter extra, or when its JSON fails to parse, the static filter keeps
		// whatever value it already had.
		if (filter_string != null) {
			try {
				JSONObject filterJSONObject = new JSONObject(filter_string);
				filter = new FILTER();
				filter.fromJson(filterJSONObject);

				// A null category in the incoming filter leaves predefine_category_id unchanged.
				if (filter.category_id != null) {
					predefine_category_id = filter.category_id;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		dataModel.addResponseListener(this);

		// First search, made with the filter as it stands after the intent has been read.
		dataModel.fetchPreSearch(filter);

		tabOneCellHolder = new TitleCellHolder();
		tabTwoCellHolder = new TitleCellHolder();
		tabThreeCellHolder = new TitleCellHolder();
		tabOneCellHolder.titleTextView = (TextView)mainView.findViewById(R.id.filter_title_tabone);
		tabOneCellHolder.tabRelative = (RelativeLayout)mainView.findViewById(R.id.tabOne);
		tabOneCellHolder.tabRelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPopuWindow(1);
			}
		});
		tabTwoCellHolder.titleTextView = (TextView)mainView.findViewById(R.id.filter_title_tabtwo);
		tabTwoCellHolder.tabRelative = (RelativeLayout)mainView.findViewById(R.id.tabTwo);
		tabTwoCellHolder.tabRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopuWindow(2);
			}
		});
		tabThreeCellHolder.titleTextView = (TextView)mainView.findViewById(R.id.filter_title_tabthree);
		tabThreeCellHolder.tabRelative = (RelativeLayout)mainView.findViewById(R.id.tabThree);
		tabThreeCellHolder.tabRelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPopuWindow(3);
			}
		});

		classifyView = getActivity().getLayoutInflater().inflate(R.layout.myfind_qbsq,null);
		popuClassify = new PopupWindow(classifyView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popuClassify.setFocusable(true);
		popuClassify.setOutsideTouchable(true);
		// An outside-touchable popup with a background drawable closes when the user taps outside
		// it.
		popuClassify.setBackgroundDrawable(new ColorDrawable());
		parentlistview = (ListView)classifyView.findViewById(R.id.sq_parent_lv);
		personlistview = (ListView)classifyView.findViewById(R.id.sq_lv);
		parentListMap = new ArrayList<Map<String, ?>>();
		personListMap = new ArrayList<Map<String, ?>>();
		allCategoryList = new ArrayList<Map<String, ?>>() ;

		brandView = getActivity().getLayoutInflater().inflate(R.layout.listview,null);
		// The brand popup gets its focus, outside-touch and background settings only when it is
		// shown in setPopuWindow.
		popuBrand = new PopupWindow(brandView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		sortView = getActivity().getLayoutInflater().inflate(R.layout.listview,null);
		popuSort = new PopupWindow(sortView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popuSort.setFocusable(true);
		popuSort.setOutsideTouchable(true);
		popuSort.setBackgroundDrawable(new ColorDrawable());
		// Labels by list time, best selling, price low to high and price high to low; each index
		// matches the sort key array in setPopuWindow, so label 2 goes with "price_asc".
		sort_str = new String[] { "按上架时间", "销量最高", "价格由低到高", "价格由高到低" };
		sortList = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < sort_str.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", sort_str[i]);
			sortList.add(map);
		}
		sortListview = (ListView) sortView.findViewById(R.id.listview);
		sortAdapter = new SimpleAdapter(getActivity(), sortList,
				R.layout.position_list_item, new String[] { "text" },
				new int[] { R.id.item_city_tv });
		sortListview.setAdapter(sortAdapter);

		shoppingCartModel.addResponseListener(this);
		// Asks for the cart contents; the "/cart/list" response updates the tab badge.
		shoppingCartModel.homeCartList();
		initSmallCart(mainView);
		return mainView;
	}
	private void initSmallCart(View mainView) {
		shopping_cart = (ImageView)mainView.findViewById(R.id.good_list_shopping_cart);
		good_list_shopping_cart_num = (TextView)mainView.findViewById(R.id.good_list_shopping_cart_num);
		good_list_shopping_cart_num_bg = (LinearLayout)mainView.findViewById(R.id.good_list_shopping_cart_num_bg);
		shopping_cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing "uid" means not signed in, so the sign-in screen opens and a
				// toast shows instead of the cart.
				if (shared.getString("uid", "").equals("")) {
					Intent intent = new Intent(getActivity(),A0_SigninActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
					String nol = getActivity().getResources().getString(R.string.no_login);
					ToastView	 toast = new ToastView(getActivity(), nol);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent it = new Intent(getActivity(), C0_ShoppingCartActivity.class);
					startActivity(it);
				}
			}
		});

		// The badge is hidden at zero items; otherwise it shows the count, for example "3".
		if (ShoppingCartModel.getInstance().goods_num == 0) {
			good_list_shopping_cart_num_bg.setVisibility(View.GONE);
		} else {
			good_list_shopping_cart_num_bg.setVisibility(View.VISIBLE);
		if (ShoppingCartModel.getInstance() != null) {
				good_list_shopping_cart_num.setText(ShoppingCartModel.getInstance().goods_num+"");
			}
		}
	}
	/**
	 * Works as a toggle. Any open popup is closed first, and if it belongs to the tapped tab the
	 * method returns. So tapping tab 2 while the brand popup is open only closes it, while tapping
	 * tab 3 closes it and opens the sort popup.
	 */
	protected void setPopuWindow(int index) {
		if (popuBrand != null && popuBrand.isShowing()) {
			popuBrand.dismiss();
			if (index==2) {
				return;
			}
		}
		if (popuClassify != null &&popuClassify.isShowing()) {
			popuClassify.dismiss();
			if (index==1) {
				return;
			}
		}
		if (popuSort != null && popuSort.isShowing()) {
			popuSort.dismiss();
			if (index==3) {
				return;
			}
		}
		switch (index) {
			case 1:
				// With no categories loaded yet, the else branch requests them again and the popup
				// still opens, with whatever rows it already has.
				if (categoryList!= null && categoryList.size() >0) {
					// The parent rows are built only once, when no adapter or no rows exist yet,
					// so later opens reuse them.
					if (parentAdapter == null || parentListMap.size() <= 0) {
						for (int i = 0; i < categoryList.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("text", categoryList.get(i).name);
							parentListMap.add(map);
						}
						parentAdapter = new SimpleAdapter(getActivity(),
								parentListMap, R.layout.position_list_item,
								new String[] { "text" },
								new int[] { R.id.item_city_tv });
						parentlistview.setAdapter(parentAdapter);
					}
					parentlistview
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int position,
										long id) {
									// personListMap is cleared only together with a non-empty
									// personcategory; a "全部分类" row left behind by a parent without
									// children is caught by the isHas check below.
									if (personcategory.size() > 0) {
										personcategory.clear();
										personListMap.clear();
									}
									tabOneCellHolder.titleTextView.setText(categoryList.get(position).name);
									filter.category_id = categoryList.get(position).id;
									brand_category_id = filter.category_id;
									// Parent row 0 lists every child of every parent. Row 0 of
									// that list is "全部分类", so allCategoryList row n matches
									// allcategory index n - 1.
									if (position == 0) {
										if (allCategoryList.size()>0) {
											allCategoryList.clear();
										}
										if (allcategory.size() > 0) {
											allcategory.clear();
										}
										isCheckClassify = false;
										Map<String, String> map = new HashMap<String, String>();
										map.put("text", "全部分类");
										allCategoryList.add(map);
										for (int j = 0; j < categoryList.size(); j++) {
											for (int k = 0; k < categoryList.get(j).children.size(); k++) {
												map = new HashMap<String, String>();
												map.put("text",categoryList.get(j).children.get(k).name);
												allCategoryList.add(map);
												allcategory.add(categoryList.get(j).children.get(k));
											}
										}
										personAdapter = new SimpleAdapter(getActivity(),allCategoryList,R.layout.position_list_item,new String[] { "text" },new int[] { R.id.item_city_tv });
										personlistview.setAdapter(personAdapter);
										return;
									}
									// The flattened lists of row 0 must not answer this parent's child taps.
									allcategory.clear();
									allCategoryList.clear();
									// Setting the parent's id on the filter above means that
									// picking "全部分类" under this parent searches the whole parent
									// category.
									personcategory.addAll(categoryList.get(position).children);
									boolean isHas = false;
									for (int i = 0; i < personListMap.size(); i++) {//判断子分类中是否已经存在"全部分类"
										if (personListMap.get(i).get("text").equals("全部分类")) {
											isHas = true;//若存在，就不在添加
											break;
										}
									}
									if (!isHas) {//不存在，添加"全部分类"
										Map<String, String> map = new HashMap<String, String>();
										map.put("text", "全部分类");
										personListMap.add(map);
									}
									for (int i = 0; i < personcategory.size(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("text", personcategory.get(i).name);
										personListMap.add(map);
									}
									personAdapter = new SimpleAdapter(getActivity(),personListMap,R.layout.position_list_item,new String[] { "text" },new int[] { R.id.item_city_tv });
									personlistview.setAdapter(personAdapter);
								}
							});
					personlistview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
							// Row 0 counts as "all categories" only while the flattened list is
							// shown; it removes the category from the filter.
							if (position == 0 && allCategoryList.size()>0) {//点击全部分类,全部显示
								filter.category_id = null;
								isCheckClassify = false;
								dataModel.fetchPreSearch(filter);
								if (popuClassify != null && popuClassify.isShowing()) {
									tabOneCellHolder.titleTextView.setText("全部分类");
									popuClassify.dismiss();
								}
							}  else {
								// The flattened lists are filled only after parent row 0 is
								// tapped, so they decide which child list the position indexes;
								// both are emptied after a pick.
								if (allcategory.size()>0 && allCategoryList.size()>0) {
									filter.category_id = allcategory.get(position - 1).id;
									isCheckClassify = true;
									dataModel.fetchPreSearch(filter);
									tabOneCellHolder.titleTextView.setText(allcategory.get(position - 1).name);//设置顶部title
									allcategory.clear();
									allCategoryList.clear();
								} else {
									// Row 0 under a single parent leaves the parent's id in the
									// filter and marks no child as picked, so the brand tab shows
									// just one row.
									if (position != 0) {
										isCheckClassify = true;
										filter.category_id = personcategory.get(position - 1).id;
										tabOneCellHolder.titleTextView.setText(personcategory.get(position - 1).name);//设置顶部title
									} else {
										isCheckClassify = false;
									}
									dataModel.fetchPreSearch(filter);
								}
								// Brand requests from here on are limited to the category just
								// picked.
								brand_category_id = filter.category_id;
								if (popuClassify != null && popuClassify.isShowing()) {
									popuClassify.dismiss();
								}
							}
						}
					});
				} else {
					getDropDown();
				}
				popuClassify.showAsDropDown(tabOneCellHolder.tabRelative, 0, 5);
				break;
			case 2:
				popuListView = (ListView) brandView.findViewById(R.id.listview);
				// On the first brand tap with no model yet, brands are only requested and no popup
				// opens; the next tap shows them.
				if (filterModel == null) {
					filterModel = new AdvanceSearchModel(getActivity());
					filterModel.addResponseListener(this);
					filterModel.getAllBrand(brand_category_id);
				} else {
					// An empty brand list shows a network toast, asks again and leaves the popup
					// closed.
					if (brandList == null || brandList.size() == 0) {
						MyUtils.showShort("暂时连接不到网络,请重试");
						filterModel.getAllBrand(brand_category_id);
						break;
					}
					// Without a picked category only the first brand row appears, so the popup
					// offers just "all brands"; with one picked, all loaded brands are listed.
					int length = 1;
					if (isCheckClassify) {
						length = brandList.size();
					}
					brandListMap = new ArrayList<Map<String, ?>>();
					for (int i = 0; i < length; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("text", brandList.get(i).brand_name);
						brandListMap.add(map);
					}
					brandAdapter = new SimpleAdapter(getActivity(),brandListMap,R.layout.position_list_item,new String[] { "text" },new int[] { R.id.item_city_tv });
					popuListView.setAdapter(brandAdapter);
					popuListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
							// Row 0 clears the brand id with an empty string; any other row n uses
							// brandList index n directly.
							if (position == 0) {
								filter.brand_id = "";
								tabTwoCellHolder.titleTextView.setText("全部品牌");
							} else {
								filter.brand_id = brandList.get(position).brand_id;
								tabTwoCellHolder.titleTextView.setText(brandList.get(position).brand_name);
							}
							dataModel.fetchPreSearch(filter);
							if (popuBrand != null && popuBrand.isShowing()) {
								popuBrand.dismiss();
							}
						}
					});
					popuBrand.setFocusable(true);
					popuBrand.setOutsideTouchable(true);
					popuBrand.setBackgroundDrawable(new ColorDrawable());
					popuBrand.showAsDropDown(tabTwoCellHolder.tabRelative, 0, 5);
				}
				break;
			case 3:
				// Sort keys matched by index to sort_str; the empty key at index 0 asks for the
				// default order by list time.
				final String sort[] = {"", "sale_desc","price_asc","price_desc"};
				sortListview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						filter.sort_by = sort[position];
						tabThreeCellHolder.titleTextView.setText(sort_str[position]);
						dataModel.fetchPreSearch(filter);
						if (popuSort != null && popuSort.isShowing()) {
							popuSort.dismiss();
						}
					}
				});
				popuSort.showAsDropDown(tabThreeCellHolder.tabRelative, 0, 5);
				break;
			default:
				break;
		}
	}
	String[] sort_str;
	private List<Map<String, ?>> sortList;
	private boolean isCheckClassify = false;//是否有选择分类
	/**
	 * Both branches ask for brands, scoped by brand_category_id, and for categories; responses
	 * arrive in OnMessageResponse.
	 */
	private void getDropDown(){
		if (filterModel == null) {
			filterModel = new AdvanceSearchModel(getActivity());
			filterModel.addResponseListener(this);
			filterModel.getAllBrand(brand_category_id);
			filterModel.getCategory();
		} else {
			filterModel.getAllBrand(brand_category_id);
			filterModel.getCategory();
		}
	}
	/**
	 * On the first render an empty result shows null_pager, and otherwise an adapter is built over
	 * the shared goods list. After an adapter exists, null_pager is no longer changed here.
	 */
	public void setContent() {
		if (goodsAdapter == null) {
			if (GoodsListModel.simplegoodsList.size() == 0) {
				bg.setVisibility(View.GONE);
				null_pager.setVisibility(View.VISIBLE);
			} else {
				bg.setVisibility(View.GONE);
				null_pager.setVisibility(View.GONE);
				goodsAdapter = new B0_IndexBaseAdapter(getActivity(),
						GoodsListModel.simplegoodsList);
				goodlistView.setAdapter(goodsAdapter);
			}
		} else {
			// A refresh puts an adapter back on the list view, which returns it to the top; a
			// load-more keeps the adapter and only notifies it, so the scroll position stays.
			if (isSetAdapter) {
				if (currentAdapter == goodsAdapter) {
					goodlistView.setAdapter(goodsAdapter);
				} else {
					goodsAdapter = new B0_IndexBaseAdapter(getActivity(),
							GoodsListModel.simplegoodsList);
					goodlistView.setAdapter(goodsAdapter);
				}
			} else {
				goodsAdapter.simplegoodsList = GoodsListModel.simplegoodsList;
				goodsAdapter.notifyDataSetChanged();
			}
		}
		// The cart badge is redrawn after every search response as well.
		if (ShoppingCartModel.getInstance().goods_num == 0) {
			good_list_shopping_cart_num_bg.setVisibility(View.GONE);
		} else {
			good_list_shopping_cart_num_bg.setVisibility(View.VISIBLE);
			if (ShoppingCartModel.getInstance() != null) {
					good_list_shopping_cart_num.setText(ShoppingCartModel.getInstance().goods_num+"");
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Responses are routed by the end of the request URL, so each model call lands in one
		// branch.
		if (url.endsWith("/search")) {				//获取商品
			// Each search result triggers another brand request, keeping brandList in step with
			// brand_category_id.
			filterModel.getAllBrand(brand_category_id);
			goodlistView.stopRefresh();
			goodlistView.stopLoadMore();
			goodlistView.setRefreshTime();
			setContent();
			PAGINATED paginated = new PAGINATED();
			paginated.fromJson(jo.optJSONObject("paginated"));
			// A more value of 0 means the last page has arrived, so load-more is turned off until
			// a later response reports more pages.
			if (paginated.more == 0) {
				goodlistView.setPullLoadEnable(false);
			} else {
				goodlistView.setPullLoadEnable(true);
			}
		} else if (url.endsWith("/brand")) {		//获取品牌
			// An empty brand response keeps the previous brandList and only shows a toast.
			if (filterModel.brandList == null || filterModel.brandList.size() == 0) {
				MyUtils.showShort("网络不好，请重试.");
			} else {
				if (brandList == null) {
					brandList = new ArrayList<BRAND>();
					brandList.addAll(filterModel.brandList);
				} else {
					brandList.clear();
					brandList.addAll(filterModel.brandList);
				}
			}
		} else if (url.endsWith("/category")) {
			if (filterModel == null || filterModel.categoryArrayList.size() == 0) {
				MyUtils.showShort("网络不好，请重试.");
			} else {
				if (categoryList == null) {
					categoryList = new ArrayList<CATEGORY>();
					categoryList.addAll(filterModel.categoryArrayList);
				} else {
					categoryList.clear();
					categoryList.addAll(filterModel.categoryArrayList);
				}
			}
		} else if (url.endsWith("/cart/list")) {
			// Cart responses, from both the startup and the onPause requests, update the count on
			// the tab bar.
			TabsFragment.setShoppingcartNum();
		}
	}

	@Override
	public void onClick(View v) {
		// Only a view with the id search_filter opens the filter screen; clicks from any other
		// view do nothing.
		switch (v.getId()) {
		case R.id.search_filter: {
			Intent it = new Intent(getActivity(), D2_FilterActivity.class);
			try {
				it.putExtra(FILTER, filter.toJson().toString());
				if (predefine_category_id != null) {
					it.putExtra("predefine_category_id", predefine_category_id);
				}
			} catch (JSONException e) {
			}
			// Request code 1 is read back in onActivityResult. If toJson throws, the screen still
			// opens, just without the extras.
			startActivityForResult(it, 1);
		}
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh(int id) {
		// The flag must be set before fetching, because setContent reads it when the response
		// comes back.
		isSetAdapter=true;
		dataModel.fetchPreSearch(filter);
	}

	@Override
	public void onLoadMore(int id) {
		// Asks the model for the next page with the same filter; setContent then appends it to the
		// existing adapter.
		isSetAdapter=false;
		dataModel.fetchPreSearchMore(filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("request" + requestCode);
		switch (requestCode) {
		case 1:
			if (data != null) {
				String filter_string = data.getStringExtra(FILTER);

				if (filter_string != null) {

					try {
						JSONObject filterJSONObject = new JSONObject(
								filter_string);
						// This local shadows the static field, so the static filter is reached as
						// this.filter. Only the category, price range and brand are copied over,
						// so the chosen sort order is kept.
						FILTER filter = new FILTER();
						filter.fromJson(filterJSONObject);
						this.filter.category_id = filter.category_id;
						this.filter.price_range = filter.price_range;
						this.filter.brand_id = filter.brand_id;
						dataModel.fetchPreSearch(this.filter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		// Result of the product detail screen started with request code 5; it reloads the list
		// with the current filter.
		case reQuestCode:
			if(dataModel!=null&&filter!=null){
				dataModel.fetchPreSearch(filter);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every resume loads the list again. The filter and brand scope were dropped when the
	 * fragment paused, so a filter from the intent or the filter screen, set since, is kept.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(dataModel!=null){
			//重新加载
			dataModel.fetchPreSearch(filter);
		}
		if (ShoppingCartModel.getInstance().goods_num == 0) {
			good_list_shopping_cart_num_bg.setVisibility(View.GONE);
		} else {
			good_list_shopping_cart_num_bg.setVisibility(View.VISIBLE);
			good_list_shopping_cart_num.setText(ShoppingCartModel.getInstance().goods_num+"");
		}
	}

	/**
	 * Drops the current filter and brand scope, so the list shows unfiltered when the fragment
	 * comes back. The tab titles keep their previous text until the views are built again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		//重置筛选条件
		brand_category_id = null;
		filter = null;
		filter = new FILTER();
		// Refreshes the cart count on each pause, so the badge is up to date when another tab is
		// shown.
		shoppingCartModel.homeCartList();
	}

	/**
	 * Request code for the product detail screen, kept apart from code 1, which belongs to the
	 * filter screen.
	 */
	protected static final int reQuestCode = 5;

	/**
	 * Holds one drop-down tab's title view and its clickable layout, so setPopuWindow can anchor a
	 * popup to the tab and its click handlers can change the title.
	 */
	protected class TitleCellHolder {
		public TextView titleTextView;
		public RelativeLayout tabRelative;
	}
}
