/*
 * Builds the home screen: a pull-to-refresh product list whose two header views hold an
 * auto-rotating banner pager and a block of entry buttons with an embedded news WebView.
 * onCreateView inflates the headers, attaches them to the list, then starts the home data, product
 * search, config and version requests. Every reply comes back through OnMessageResponse, which
 * picks its action from the URL suffix and fills the banner, the cart badge or the product
 * adapter. A Handler turns the banner every three seconds and restarts the wait while the user
 * drags it. The uid in the "userInfo" preferences decides whether the payment and card entries
 * open their screens or sign-in.
 */
package com.calnevio.ecmobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.fragment.BaseFragment;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.MyListView;
import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.EcmobileManager;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.B1_ProductListActivity;
import com.calnevio.ecmobile.activity.B1_StoreListActivity;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.activity.D2_FilterActivity;
import com.calnevio.ecmobile.activity.F3_MyRegionPickActivity;
import com.calnevio.ecmobile.activity.FindClassifyActivity;
import com.calnevio.ecmobile.activity.G0_SettingActivity;
import com.calnevio.ecmobile.activity.GouKaNotesActivity;
import com.calnevio.ecmobile.activity.GroupBuyListActivity;
import com.calnevio.ecmobile.activity.LifePayment01Activity;
import com.calnevio.ecmobile.activity.MyGroupBuyActivity;
import com.calnevio.ecmobile.activity.MyToDaKaBagActivity;
import com.calnevio.ecmobile.activity.NewsListActivity;
import com.calnevio.ecmobile.activity.NewsWebActivity;
import com.calnevio.ecmobile.adapter.B0_IndexBaseAdapter;
import com.calnevio.ecmobile.adapter.Bee_PageAdapter;
import com.calnevio.ecmobile.model.ConfigModel;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.model.HomeModel;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.model.UserInfoModel;
import com.calnevio.ecmobile.protocol.FILTER;
import com.calnevio.ecmobile.protocol.PLAYER;
import com.calnevio.ecmobile.protocol.SIMPLEGOODS;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.viewpagerindicator.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for model replies, clicks, list refresh and load-more, and app
 * registration; onRegisterResponse does nothing.
 */
public class B0_IndexFragment extends BaseFragment implements BusinessResponse, View.OnClickListener, XListView.IXListViewListener, EcmobileManager.RegisterApp {

	/**
	 * Request code for the city picker; onActivityResult only acts on results that carry this code
	 * together with RESULT_OK.
	 */
	private static int ADDRESSMANAGERRESULT = 1;
	private LinearLayout belowLL;
	private TextView tab_one_address, index_sc, index_cs, index_qc, index_more;
	private EditText tab_one_search;
	private ImageView tab_one_right_setting, top;
	private TextView mall, groupBuy, livingPayment, toDaKaBag;
	private MyListView mListView;
	private B0_IndexBaseAdapter goodsAdapter;
	/**
	 * Handed to the adapter when it is created; it is filled from the model's static search list
	 * only on the first search reply.
	 */
	public ArrayList<SIMPLEGOODS> simplegoodsList = new ArrayList<SIMPLEGOODS>();
	private PushAgent mPushAgent;

	private GoodsListModel goodsModel;
	private HomeModel dataModel;
	private UserInfoModel userInfoModel;
	private ShoppingCartModel shoppingCartModel;

	/**
	 * Static, so the handle set in onCreate is shared by every instance; it holds uid, the chosen
	 * city and the image settings.
	 */
	private static SharedPreferences shared = null;
	private static SharedPreferences.Editor editor = null;
	private String uid = "";
	/**
	 * Last city picked in F3_MyRegionPickActivity, set only by onActivityResult; it stays null
	 * until a pick succeeds.
	 */
	public static String cityName = null;

	/**
	 * Index of the last banner page, not the page count: four banners give 3, and the rotation
	 * wraps to page 0 once the current page reaches it.
	 */
	private static int bannerSize = 0;
	private ArrayList<View> bannerListView;
	private ViewPager bannerViewPager;
	private CirclePageIndicator mIndicator;
	private FrameLayout bannerView, b0_rl;
	private Bee_PageAdapter bannerPageAdapter;

	// 头条
	private LinearLayout toutiao_ll;
	private WebView toutiao_wv;

	private ImageView index_groupbuy_notices, index_merchant_notices;
	private View mainView, mTouchTarget;
	private FILTER filter;
	/*
	 * 轮播图定时器消息
	 */
	protected static final int MSG_UPDATE_IMAGE = 1;
	/*
	 * 暂停消息
	 */
	protected static final int MSG_KEEP_SILENT = 2;
	/*
	 * 开始消息
	 */
	protected static final int MSG_BREAK_SILENT = 3;
	/*
	 * 当页面变化时才发
	 */
	protected static final int MSG_PAGE_CHANGED = 4;
	// 消息控制时间
	protected static final long MSG_DELAY = 3000;
	// 自定义的消息
	protected static final int MSG_DESTORY = 5;

	/**
	 * Set on the first resume after registering and cleared in onStop only when the app has left
	 * the foreground, so registerApp runs once per return from the background.
	 */
	public boolean isActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which reads the saved city name from these preferences.
		shared = getActivity().getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		filter = new FILTER();
	}

	/**
	 * 实例化控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.b0_index, null);
		tab_one_address = (TextView) mainView.findViewById(R.id.tab_one_address);
		// Shows the city saved by onActivityResult, or the built-in default city before any pick
		// has been made.
		tab_one_address.setText(shared.getString("chooseCityName", "南京"));
		tab_one_search = (EditText) mainView.findViewById(R.id.tab_one_search);
		tab_one_right_setting = (ImageView) mainView.findViewById(R.id.tab_one_right_setting);
		top = (ImageView) mainView.findViewById(R.id.removetop);
		mListView = (MyListView) mainView.findViewById(R.id.home_listview);
		top.setOnClickListener(this);
		tab_one_search.setOnClickListener(this);
		tab_one_address.setOnClickListener(this);
		tab_one_right_setting.setOnClickListener(this);

		// 初始化
		initBanner();
		// initBanner above and this call must come before configListView, which adds the banner
		// and this entry block as list headers, and before initToutiao, which finds its WebView
		// inside the entry block.
		initShopAndStore();
		configListView();
		initToutiao();
		getConfig();
		initSearch();
		updateVersion();

		return mainView;
	}

	// 检测版本更新
	private void updateVersion() {
		// Runs only while no model exists, so the version check is asked for once per fragment
		// instance; a non-empty download link in the reply opens the update dialog.
		if (userInfoModel == null) {
			userInfoModel = new UserInfoModel(getActivity());
			userInfoModel.getLastVersion();
			userInfoModel.addResponseListener(this);
		}
	}

	// 初始化ListView
	private void configListView() {
		// The banner header is added first so it sits at the very top, with the entry block below
		// it.
		mListView.addHeaderView(bannerView);
		mListView.bannerView = bannerView;
		mListView.addHeaderView(belowLL);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this, 0);
		mListView.setRefreshTime();
		// A null adapter lets the headers show before any product data; homeSetAdapter or the
		// first search reply installs the real adapter.
		mListView.setAdapter(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getActivity(), B2_ProductDetailActivity.class);
				// The clicked position has 3 taken off before it indexes the adapter's list, so
				// position 3 opens the first product.
				it.putExtra("good_id", goodsAdapter.simplegoodsList.get(position - 3).goods_id);
				getActivity().startActivity(it);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The back-to-top button appears once the first visible row passes 5 and hides
				// only when scrolling stops above row 5; at exactly row 5 it keeps its current
				// state.
				if(view.getFirstVisiblePosition() > 5 && top.getVisibility()!=View.VISIBLE){
					top.setVisibility(View.VISIBLE);
				}
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&top.getVisibility()==View.VISIBLE&&view.getFirstVisiblePosition()<5){
					top.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Starts the home data request for the banners, then installs the product adapter at once
		// if the model already holds cached home data.
		getBannerList();
		homeSetAdapter();
	}

	/*
	 * 初始化BannerPager
	 */
	private void initBanner() {
		bannerView = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.b0_index_banner, null);
		bannerViewPager = (ViewPager) bannerView.findViewById(R.id.banner_viewpager);
		mIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.indicator);
		mIndicator.setCentered(true);
		// 动态设置ViewPager的高
		ViewGroup.LayoutParams params1 = bannerViewPager.getLayoutParams();
		params1.width = MyUtils.getDisplayMetricsWidth(getActivity());
		// Keeps a 484:200 width-to-height ratio: a 1080-pixel-wide screen gives 1080 × 200 / 484 ≈
		// 446 pixels.
		params1.height = (int) (params1.width * (1.0 / 484.0) * 200); // 宽高比例
		bannerViewPager.setLayoutParams(params1);

		bannerListView = new ArrayList<View>();

		bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int mPreviousState = 0;

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float offset, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging sends a pause message, which drops the pending turn and restarts the
				// three-second wait; coming to rest schedules the next turn only when the pager
				// holds pages.
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					handler.sendEmptyMessage(MSG_KEEP_SILENT);
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if (bannerViewPager.getChildCount() > 0) {
						handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
					}
					break;
				}
			}
		});
	}

	// 商品搜索
	private void initSearch() {
		// Created once; the filter is replaced with a fresh one and the first search page is asked
		// for. onResume asks for the same page again whenever the model exists, including the
		// first resume right after this.
		if (goodsModel == null) {
			goodsModel = new GoodsListModel(getActivity());
			goodsModel.addResponseListener(this);
			filter = new FILTER();
			goodsModel.fetchPreSearch(filter);
		}
	}

	// 购物车
	private void initShopCart() {
		// Created once; onResume asks for the cart again on each return.
		if (shoppingCartModel == null) {
			shoppingCartModel = new ShoppingCartModel(getActivity());
			shoppingCartModel.addResponseListener(this);
		}
		shoppingCartModel.homeCartList();
	}

	// 轮播图
	private void getBannerList() {
		if (dataModel == null) {
			dataModel = new HomeModel(getActivity());
			dataModel.addResponseListener(this);
		}
		dataModel.fetchHotSelling();
	}

	// 基础设置
	private void getConfig() {
		// Only fetches the config while no shared ConfigModel instance exists; both onCreateView
		// and onResume call this.
		if (ConfigModel.getInstance() == null) {
			ConfigModel configModel = new ConfigModel(getActivity());
			configModel.getConfig();
		}
	}

	// 初始化轮播图下方的入口
	public void initShopAndStore() {
		// Inflated without a parent, so it gets its layout params only when configListView adds it
		// as a list header.
		belowLL = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.b0_index_belowbanner, null);
		toutiao_ll = (LinearLayout) belowLL.findViewById(R.id.toutiao_ll);
		mall = (TextView) belowLL.findViewById(R.id.grid_sdm_tv);
		// 团购
		groupBuy = (TextView) belowLL.findViewById(R.id.grid_tg_tv);
		// 生活缴费
		livingPayment = (TextView) belowLL.findViewById(R.id.grid_hf_tv);
		// 卡包
		toDaKaBag = (TextView) belowLL.findViewById(R.id.grid_kb_tv);
		// 超市、汽车等
		index_cs = (TextView) belowLL.findViewById(R.id.index_cs);
		index_more = (TextView) belowLL.findViewById(R.id.index_moresh);
		index_sc = (TextView) belowLL.findViewById(R.id.index_sc);
		index_qc = (TextView) belowLL.findViewById(R.id.index_qiche);
		// 团购公告、商户公告
		index_merchant_notices = (ImageView) belowLL.findViewById(R.id.ad1_iv);
		index_groupbuy_notices = (ImageView) belowLL.findViewById(R.id.ad2_iv);
		index_groupbuy_notices.setOnClickListener(this);
		index_merchant_notices.setOnClickListener(this);
		index_cs.setOnClickListener(this);
		index_more.setOnClickListener(this);
		index_sc.setOnClickListener(this);
		index_qc.setOnClickListener(this);
		mall.setOnClickListener(this);
		groupBuy.setOnClickListener(this);
		toDaKaBag.setOnClickListener(this);
		livingPayment.setOnClickListener(this);
	}

	/**
	 * 初始化今日头条
	 */
	private void initToutiao() {
		toutiao_wv = (WebView) belowLL.findViewById(R.id.toutiao_wv);
		toutiao_wv.setWebViewClient(new WebViewClient());
		toutiao_wv.setWebChromeClient(new WebChromeClient());
		WebSettings localWebSettings = toutiao_wv.getSettings();
		// JavaScript is on and form data is not saved for the headline page; setting a plain
		// WebViewClient keeps page links inside this view.
		localWebSettings.setSaveFormData(false);
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// A tap anywhere on the headline row opens the news list with type "toutiao".
		toutiao_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), NewsListActivity.class);
				i.putExtra("type", "toutiao");
				startActivity(i);
			}
		});
		toutiao_wv.loadUrl("http://www.news.example/typenews.php");
	}

	@Override
	public void onResume() {
		if (!isActive) {
			isActive = true;
			EcmobileManager.registerApp(this);
		}
		// uid and the cart are reloaded on every resume, so a sign-in made elsewhere unlocks the
		// gated entries below and shows its cart in the badge.
		uid = shared.getString("uid", "");
		initShopCart();
		if (goodsModel != null) {
			goodsModel.fetchPreSearch(filter);
		}
		getConfig();
		// Page analytics start here and end in onPause.
		MobclickAgent.onPageStart("Home");
		super.onResume();
	}

	// 设置适配器
	public void homeSetAdapter() {
		// Does nothing until the home model holds cached data; then it reuses or creates the
		// adapter over simplegoodsList and attaches it again.
		if (dataModel.homeDataCache() != null) {
			if (goodsAdapter == null) {
				goodsAdapter = new B0_IndexBaseAdapter(getActivity(), simplegoodsList);
			}
			mListView.setAdapter(goodsAdapter);
			goodsAdapter.notifyDataSetChanged();
		}
	}

	// 接口调用后返回的值
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The reply's status object decides between the success branch and the error message
		// below.
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// A search reply ends a load-more, whether or not it succeeded.
		if (url.endsWith("/search")) {
			mListView.stopLoadMore();
		}
		if (mySta.succeed == 1) {
			// 轮播图广告
			if (url.endsWith("/home/data")) {
				// A successful home reply ends any pull-to-refresh, stamps the refresh time and
				// rebuilds the banner pages from the model's player list.
				mListView.stopRefresh();
				mListView.setRefreshTime();
				addBannerView();
			} else if (url.endsWith("/cart/list")) {// 添加当前的数字购物车
				// The cart reply only refreshes the tab badge count kept by TabsFragment.
				TabsFragment.setShoppingcartNum();
			} else if (url.endsWith("/search")) {
				// The first reply copies the model's static result list into this fragment's own
				// list; later replies point the adapter straight at the model's list, so from then
				// on the adapter and simplegoodsList hold different lists.
				if (goodsAdapter == null) {
					simplegoodsList.addAll(GoodsListModel.simplegoodsList);
					goodsAdapter = new B0_IndexBaseAdapter(getActivity(), simplegoodsList);
					mListView.setAdapter(goodsAdapter);
				} else {
					goodsAdapter.simplegoodsList = GoodsListModel.simplegoodsList;
				}
				goodsAdapter.notifyDataSetChanged();
			} else if (url.endsWith("/check_app")) { // 版本更新
				if (!TextUtils.isEmpty(UserInfoModel.ljdz)) {
					MyAddressDialog dialog = new MyAddressDialog();
					dialog.showUpdateDialog(this.getActivity(), "更新最新版本", UserInfoModel.ljdz);
				}
			}
		} else {
			// A failed home data reply also ends a pull-to-refresh. A failed version check stays
			// silent. Every other failed request shows its error_desc.
			if (url.endsWith("/home/data")) {
				mListView.stopRefresh();
			}
			if (!url.endsWith("/check_app")) {
				MyUtils.showShort(mySta.error_desc);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onRefresh(int id) {
		// Refresh reloads the banners and the first page of products with the current filter.
		getBannerList();
		// The first page is asked for here; onLoadMore asks for the next page with the same
		// filter, and the search reply stops its spinner.
		goodsModel.fetchPreSearch(filter);
	}

	@Override
	public void onLoadMore(int id) {
		goodsModel.fetchPreSearchMore(filter);
	}

	/**
	 * 添加轮播图
	 */
	public void addBannerView() {
		// Runs on each successful home reply; the old pages are cleared and a fresh adapter is
		// built, so repeated refreshes do not stack banners.
		b0_rl = (FrameLayout) bannerView.findViewById(R.id.b0_rl);

		bannerListView.clear();
		// With no players this is -1, so every rotation tick sets page 0.
		bannerSize = dataModel.playersList.size() - 1;
		// "high" always loads the thumb image and "low" the small one; any other value, the
		// default included, loads thumb on wifi and small otherwise.
		String imageType = shared.getString("imageType", "mind");
		// Refreshes uid so the sign-in checks in the click handler below see the current state.
		uid = shared.getString("uid", "");
		for (int i = 0; i < dataModel.playersList.size(); i++) {
			PLAYER player = dataModel.playersList.get(i);
			final ImageView viewOne = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.b0_index_banner_cell, null);
			if (imageType.equals("high")) {
				imageLoader.displayImage(player.photo.thumb, viewOne, EcmobileApp.options);
			} else if (imageType.equals("low")) {
				imageLoader.displayImage(player.photo.small, viewOne, EcmobileApp.options);
			} else {
				if (shared.getString("netType", "wifi").equals("wifi")) {
					imageLoader.displayImage(player.photo.thumb, viewOne, EcmobileApp.options);
				} else {
					imageLoader.displayImage(player.photo.small, viewOne, EcmobileApp.options);
				}
			}
			try {
				// The player is stored as JSON text in the view tag and parsed back on click, so
				// each listener reads its own banner's data.
				viewOne.setTag(player.toJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bannerListView.add(viewOne);
			viewOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String playerJSONString = (String) v.getTag();
					try {
						JSONObject jsonObject = new JSONObject(playerJSONString);
						PLAYER player = new PLAYER();
						player.fromJson(jsonObject);
						// With no action, only a URL ending in appDownload.html does anything: it
						// opens the notes screen with app_or set to "1".
						if (MyUtils.isEmpty(player.action)) {
							if (!MyUtils.isEmpty(player.url) && player.url.endsWith("appDownload.html")) {
								Intent intent = new Intent(getActivity(), GouKaNotesActivity.class);
								intent.putExtra("app_or", "1");
								startActivity(intent);
							}
						} else if ("merchant/search".equals(player.action)) {
							Intent intent = new Intent(getActivity(), B1_StoreListActivity.class);
							getActivity().startActivity(intent);
						} else if ("/search".endsWith(player.action)) {
							Intent intent = new Intent(getActivity(), B1_ProductListActivity.class);
							getActivity().startActivity(intent);
						} else if ("/article".endsWith(player.action)) {// 公告
							// action_id is turned into a string before the emptiness check and is
							// passed on as the article_id extra.
							if (!MyUtils.isEmpty(player.action_id + "")) {
								Intent intent = new Intent(getActivity(), NewsWebActivity.class);
								intent.putExtra("article_id", player.action_id + "");
								intent.putExtra("title", "公告");
								getActivity().startActivity(intent);
							}
						} else if (player.action.equals("self_pay")) {
							// For self_pay and card actions an empty uid sends the user to sign-in
							// instead of the target screen.
							if (uid.equals("")) {
								Intent intent = new Intent(getActivity(), A0_SigninActivity.class);
								getActivity().startActivity(intent);
							} else {
								MyUtils.startForIntent(getActivity(), LifePayment01Activity.class);
							}
						} else if ("/card/list".endsWith(player.action)) {
							if (uid.equals("")) {
								Intent intent = new Intent(getActivity(), A0_SigninActivity.class);
								getActivity().startActivity(intent);
							} else {
								MyUtils.startForIntent(getActivity(), MyToDaKaBagActivity.class);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			});
		}
		// The pager, indicator and bottom-centred dot container are reset to page 0, then the
		// first turn is scheduled three seconds later.
		bannerPageAdapter = new Bee_PageAdapter(bannerListView);
		bannerViewPager.setAdapter(bannerPageAdapter);
		bannerViewPager.setCurrentItem(0);
		mIndicator.setViewPager(bannerViewPager);
		mIndicator.notifyDataSetChanged();
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		b0_rl.setLayoutParams(fp);
		b0_rl.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);

	}

	@Override
	public void onRegisterResponse(boolean success) {

	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("Home");
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// isActive is kept while another screen of the app covers this one, so the next onResume
		// does not register again.
		if (!MyUtils.isAppOnForeground(getActivity())) {
			isActive = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); // 修改城市
		// A pick counts only when the city picker returns RESULT_OK and both name and id are
		// non-empty; then both are saved to preferences and the label updated.
		if ((resultCode == getActivity().RESULT_OK) && (requestCode == ADDRESSMANAGERRESULT)) {
			String city_name = data.getStringExtra("city_name");
			String city_id = data.getStringExtra("city_id");
			if (!MyUtils.isEmpty(city_name) && !MyUtils.isEmpty(city_id)) {
				cityName = city_name;
				editor.putString("chooseCityName", cityName);
				editor.putString("city_id", city_id);
				editor.commit();
				tab_one_address.setText(city_name);
			}
		}
	}

	// Event Methods
	@Override
	public void onClick(View v) {
		Intent i = null;
		// Each entry opens its own screen; the three store-list buttons differ only in the
		// category_id extra they pass.
		switch (v.getId()) {
		case R.id.tab_one_address:// 城市选择
			i = new Intent(getActivity(), F3_MyRegionPickActivity.class);
			startActivityForResult(i, ADDRESSMANAGERRESULT);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// 搜索框
		case R.id.tab_one_search:
			i = new Intent(getActivity(), D2_FilterActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// 设置
		case R.id.tab_one_right_setting:
			i = new Intent(getActivity(), G0_SettingActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.removetop:
			// Jumps the list back to its first row, the banner header.
			mListView.setSelection(0);
			break;
		case R.id.index_sc:
			i = new Intent(getActivity(), B1_StoreListActivity.class);
			i.putExtra("category_id", "22");
			startActivity(i);
			break;
		case R.id.index_cs:
			i = new Intent(getActivity(), B1_StoreListActivity.class);
			i.putExtra("category_id", "26");
			startActivity(i);
			break;
		case R.id.index_qiche:
			i = new Intent(getActivity(), B1_StoreListActivity.class);
			i.putExtra("category_id", "33");
			startActivity(i);
			break;
		case R.id.index_moresh:
			MyUtils.startForIntent(getActivity(), FindClassifyActivity.class);
			break;
		case R.id.grid_sdm_tv:
			i = new Intent(getActivity(), B1_ProductListActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.grid_hf_tv:
			// Living payment and the card bag need sign-in: an empty uid, as read on the last
			// resume or banner build, opens sign-in instead.
			if (uid.equals("")) {
				i = new Intent(getActivity(), A0_SigninActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyUtils.startForIntent(getActivity(), LifePayment01Activity.class);
			}
			break;
		case R.id.grid_kb_tv:
			if ((uid.equals("")) || (uid.length() <= 0)) {
				i = new Intent(getActivity(), A0_SigninActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyUtils.startForIntent(getActivity(), MyToDaKaBagActivity.class);
			}
			break;
		case R.id.grid_tg_tv:
			MyUtils.startForIntent(getActivity(), MyGroupBuyActivity.class);
			break;
		case R.id.ad1_iv:
			Intent intent = new Intent(getActivity(), NewsListActivity.class);
			intent.putExtra("type", "sh");
			startActivity(intent);
			break;
		case R.id.ad2_iv:
			MyUtils.startForIntent(getActivity(), GroupBuyListActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// The WebView is detached from its parent before it is destroyed, then the banner
		// resources are released.
		if (toutiao_wv != null) {
			((ViewGroup) toutiao_wv.getParent()).removeView(toutiao_wv);
			toutiao_wv.destroy();
			toutiao_wv = null;
		}
		removeBanner();
		super.onDestroyView();
	}

	// 释放轮播图资源
	public void removeBanner() {
		// Once bannerViewPager is nulled below, the handler ignores every message, so a turn still
		// queued is dropped without being rescheduled and the timer chain ends.
		handler.sendEmptyMessage(MSG_DESTORY);
		bannerListView.clear();
		bannerListView = null;

		bannerViewPager.removeAllViews();
		bannerViewPager = null;

		bannerView.removeAllViews();
		bannerView = null;

		mIndicator = null;
	}

	/*****************************************************************************/
	private WeakReference<B0_IndexFragment> weakReference = new WeakReference<B0_IndexFragment>(this);
	/*
	 * 轮播图和显示标题的操作
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// After removeBanner the pager is null, so each message is ignored from then on.
			if (bannerViewPager != null) {
				B0_IndexFragment f = weakReference.get();
				if (f != null) {

					// Every handled message first clears queued turns, so the several turns that
					// state changes and addBannerView may queue collapse into one chain; a pause
					// message then restarts the three-second wait.
					if (f.handler.hasMessages(MSG_UPDATE_IMAGE)) {
						f.handler.removeMessages(MSG_UPDATE_IMAGE);
					}
					switch (msg.what) {
					case MSG_BREAK_SILENT:
						break;
					case MSG_PAGE_CHANGED:
						break;
					case MSG_KEEP_SILENT:
						f.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
						break;
					case MSG_UPDATE_IMAGE:
						// Moves one page per tick and wraps to page 0 at bannerSize: with 3 pages
						// bannerSize is 2, giving 0, 1, 2, 0.
						int current = bannerViewPager.getCurrentItem();
						if (current >= bannerSize) {
							bannerViewPager.setCurrentItem(0);
						} else {
							bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
						}
						f.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
						break;
					case MSG_DESTORY:
						break;
					}
					super.handleMessage(msg);
				}
			}
		}
	};

}
