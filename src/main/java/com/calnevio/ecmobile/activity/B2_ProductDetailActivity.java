/*
 * onCreate reads good_id and asks GoodDetailModel for the details and for the description. Both
 * replies return to OnMessageResponse, which tells them apart by URL suffix and updates the
 * matching views. Clicks first check for a saved uid and send a shopper who is not signed in to
 * sign-in. On success the cart count in ShoppingCartModel and the collected flag of the loaded
 * goods are updated locally, so the screen reflects them without fetching again.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.BeeFramework.view.ToastView;
import com.calnevio.R;
import com.calnevio.ecmobile.EcmobileApp;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.Bee_PageAdapter;
import com.calnevio.ecmobile.model.GoodDetailDraft;
import com.calnevio.ecmobile.model.GoodDetailModel;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.protocol.PHOTO;
import com.calnevio.ecmobile.protocol.SPECIFICATION;
import com.calnevio.ecmobile.protocol.SPECIFICATION_VALUE;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product page of the goods named by the String extra "good_id": photos, name, price, sales and
 * the HTML description. The shopper adds it to the cart or to the favourites, or opens the cart.
 */
public class B2_ProductDetailActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	private GoodDetailModel dataModel;
	private ViewPager viewPager;
	private Bee_PageAdapter bannerPageAdapter;
	private ArrayList<View> bannerListView;
	private ImageView vp_default_iv, collect_iv;
	private TextView title_tv, price_tv, ysc_tv;
	private WebView detail_wv;
	/**
	 * Hides the inherited field of the same name; both hold the same singleton.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_product_detail);
		MyUtils.back(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		ysc_tv = (TextView) findViewById(R.id.ysc_tv);
		vp_default_iv = (ImageView) findViewById(R.id.vp_default_iv);
		collect_iv = (ImageView) findViewById(R.id.collect_iv);
		detail_wv = (WebView) findViewById(R.id.detail_wv);
		detail_wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside the WebView instead of being handed to a browser.
				view.loadUrl(url);
				return true;
			}
		});
		viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
		bannerListView = new ArrayList<View>();
		// The adapter shares bannerListView, so filling that list and notifying the adapter is
		// enough to show the banners.
		bannerPageAdapter = new Bee_PageAdapter(bannerListView);
		viewPager.setAdapter(bannerPageAdapter);

		findViewById(R.id.collect_ll).setOnClickListener(this);
		findViewById(R.id.add_cart_tv).setOnClickListener(this);
		findViewById(R.id.shopping_cart_tv).setOnClickListener(this);

		dataModel = new GoodDetailModel(this);
		dataModel.addResponseListener(this);
		dataModel.goodId = getIntent().getStringExtra("good_id");
		// good_id arrives as a String extra and is parsed to an int for each request.
		dataModel.fetchGoodDetail(Integer.parseInt(dataModel.goodId));
		dataModel.goodsDesc(Integer.parseInt(dataModel.goodId));
	}

	@Override
	public void onClick(View v) {
		// Every action here needs a signed-in user.
		if (getSharedPreferences("userInfo", MODE_PRIVATE).getString("uid", "").equals("")) {
			startActivity(new Intent(this, A0_SigninActivity.class));
			// The sign-in screen slides in from the bottom.
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			ToastView toast = new ToastView(this, getResources().getString(R.string.no_login));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		switch (v.getId()) {
		case R.id.add_cart_tv:
			cartCreate();
			break;
		case R.id.collect_ll:
			// collected is compared as the string "1"; any other value, null included, counts as
			// not collected.
			if ("1".equals(dataModel.goodDetail.collected)) {
				MyUtils.showShort("已收藏");
			} else {
				dataModel.collectCreate(Integer.parseInt(dataModel.goodId));
			}
			break;
		case R.id.shopping_cart_tv:
			startActivity(new Intent(this, C0_ShoppingCartActivity.class));
			break;
		}
	}

	/**
	 * Adds one item to the cart. There is no specification picker here, so the first value of
	 * every single-select specification is sent.
	 */
	private void cartCreate() {
		ArrayList<Integer> specIdList = new ArrayList<Integer>();
		for (int i = 0; i < dataModel.goodDetail.specification.size(); i++) {
			SPECIFICATION specification = dataModel.goodDetail.specification.get(i);
			// Multi-select and empty specifications add nothing; e.g. single-select colour [red,
			// blue] and size [S, M] send the ids of red and S.
			if (SPECIFICATION.SINGLE_SELECT.equals(specification.attr_type) && specification.value.size() > 0) {
				SPECIFICATION_VALUE value = specification.value.get(0);
				// Value ids are strings, parsed to Integer here.
				specIdList.add(Integer.valueOf(value.id));
			}
		}
		// The quantity comes from the shared GoodDetailDraft, not from this screen.
		dataModel.cartCreate(Integer.parseInt(dataModel.goodId), specIdList,
				GoodDetailDraft.getInstance().goodQuantity);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// Every reply is checked by its status object first; a failed one shows its error and
		// changes nothing.
		if (mySta.succeed == 1) {
			// endsWith("/goods") does not match "/goods/desc", so the two replies never mix.
			if (url.endsWith("/goods")) {
				title_tv.setText(dataModel.goodDetail.goods_name);
				price_tv.setText(dataModel.goodDetail.shop_price);
				ysc_tv.setText("已售出" + dataModel.goodDetail.selled_count + "件");
				if ("1".equals(dataModel.goodDetail.collected)) {
					// Only switches to the filled icon; goods that are not collected keep the
					// layout's icon.
					collect_iv.setImageResource(R.drawable.icon_collect1);
				}
				addBannerView();
			} else if (url.endsWith("/goods/desc")) {
				// The description is HTML text, loaded as data without a base URL.
				detail_wv.loadDataWithBaseURL(null, dataModel.goodsWeb, "text/html", "utf-8", null);
			} else if (url.endsWith("/cart/create")) {
				MyUtils.showShort("已加入购物车");
				// Keeps the shared cart count in step without a new cart request, adding the same
				// quantity that was sent.
				ShoppingCartModel.getInstance().goods_num += GoodDetailDraft.getInstance().goodQuantity;
			} else if (url.endsWith("/user/collect/create")) {
				MyUtils.showShort("收藏成功");
				// Set locally, so a second tap shows "已收藏" without asking the server again.
				dataModel.goodDetail.collected = "1";
				collect_iv.setImageResource(R.drawable.icon_collect1);
			}
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}

	private void addBannerView() {
		ArrayList<PHOTO> pictures = dataModel.goodDetail.pictures;
		// With no pictures, the default image stays visible.
		if (pictures.size() == 0) {
			return;
		}
		vp_default_iv.setVisibility(View.GONE);
		// Cleared first, so a repeated details reply does not append duplicate pages.
		bannerListView.clear();
		for (int i = 0; i < pictures.size(); i++) {
			PHOTO photo = pictures.get(i);
			// Inflated with no parent, because the pager adds the view itself.
			ImageView viewOne = (ImageView) LayoutInflater.from(this).inflate(R.layout.b0_index_banner_cell, null);
			// thumb is preferred and small is the fallback; with neither, the cell stays blank.
			if (!MyUtils.isEmpty(photo.thumb)) {
				imageLoader.displayImage(photo.thumb, viewOne, EcmobileApp.options);
			} else if (!MyUtils.isEmpty(photo.small)) {
				imageLoader.displayImage(photo.small, viewOne, EcmobileApp.options);
			}
			bannerListView.add(viewOne);
		}
		// This is the same list the adapter was built with, so the assignment keeps the two in
		// step.
		bannerPageAdapter.mListViews = bannerListView;
		bannerPageAdapter.notifyDataSetChanged();
	}
}
