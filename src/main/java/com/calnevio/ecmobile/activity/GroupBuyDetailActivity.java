/*
 * Shows one group-buy goods item and lets a signed-in user add it to the cart. onCreate reads the
 * goods_id extra and asks GoodDetailModel for the goods detail and its HTML description.
 * OnMessageResponse fills the price, title, sold count, promotion dates, photo pager and WebView
 * as each reply arrives, telling replies apart by URL suffix. Once the goods reply shows a
 * promotion end date, a Timer posts message 5 every second to the main-thread handler, which
 * redraws the time left in red; stopCountdown ends that on back and on destroy. The buy button
 * sends the draft's specification ids and quantity to the cart, and a successful reply raises the
 * shared cart count.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.Utils.TimeUtil;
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
import com.external.viewpagerindicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyDetailActivity extends BaseActivity implements
        BusinessResponse, View.OnClickListener {

    private static final int REQUEST_SHOPPINGCAR = 1;
    private static final int REQUEST_SPECIFICATION = 2;

    private ViewPager viewPager;
    private CirclePageIndicator viewpagerIndicator;

    private Bee_PageAdapter bannerPageAdapter;
    private ArrayList<View> bannerListView;
    private WebView detail_wv;

    private TextView title_tv, price_tv, nowbuy, starttime_tv, endtime_tv,
            ysc_tv, status_tv;

    private GoodDetailModel dataModel;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Filled from the display width in initView and also used as the banner height, so the photo
     * pager is square.
     */
    private int screenWidth = 0;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private ImageView vp_default_iv;
    private ArrayList<PHOTO> arrayPictures;
    private Timer timer;
    private Resources resource;
    private SimpleDateFormat df;
    private Date date = null;
    private Long starttime = null;
    private Long endTime = null;
    private SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupbuy_detail);
        // The shared ImageLoader has to be configured before addBannerView calls displayImage on
        // it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        initView();
        // Each detail screen starts from an empty draft, not the last goods' specification.
        GoodDetailDraft.getInstance().selectedSpecification.clear();

        dataModel = new GoodDetailModel(this);
        dataModel.addResponseListener(this);
        // A missing or non-numeric goods_id extra makes Integer.parseInt throw on the next lines,
        // so callers must pass a numeric string.
        dataModel.goodId = getIntent().getStringExtra("goods_id");
        dataModel.fetchGoodDetail(Integer.parseInt(dataModel.goodId));
        // Both requests are in flight together and may answer in either order; OnMessageResponse
        // handles each reply on its own, so neither depends on the other.
        dataModel.goodsDesc(Integer.parseInt(dataModel.goodId));
    }

    private void initView() {
        // 获取屏幕长宽
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        MyUtils.back(this);


        // The uid stored in these preferences is what onClick checks to decide whether the user is
        // signed in.
        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = shared.edit();

        status_tv = (TextView) findViewById(R.id.status_tv);
        starttime_tv = (TextView) findViewById(R.id.starttime_tv);
        endtime_tv = (TextView) findViewById(R.id.endtime_tv);
        ysc_tv = (TextView) findViewById(R.id.ysc_tv);
        vp_default_iv = (ImageView) findViewById(R.id.vp_default_iv);
        nowbuy = (TextView) findViewById(R.id.nowbuy);
        price_tv = (TextView) findViewById(R.id.price_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);

        detail_wv = (WebView) findViewById(R.id.detail_wv);
        // Loading the URL in this same view and returning true keeps links in the description
        // inside the WebView instead of handing them to another app.
        detail_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 初始缩放比例
        detail_wv.setInitialScale(25);
        // setInitialScale takes a percentage, so the page starts at 25% before wide-viewport and
        // overview mode fit it to the screen width.
        WebSettings webSettings  = detail_wv.getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 页面自适应屏幕宽度
        detail_wv.getSettings().setUseWideViewPort(true);
        detail_wv.getSettings().setLoadWithOverviewMode(true);

        viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
        RelativeLayout vp_rl = (RelativeLayout) findViewById(R.id.vp_rl);
        // Both the container and the pager get height screenWidth; on a 1080-pixel-wide display
        // the banner is 1080 by 1080.
        vp_rl.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, screenWidth));
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, screenWidth));

        viewpagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        bannerListView = new ArrayList<View>();
        // The adapter starts on an empty list; addBannerView fills that same list once the goods
        // reply arrives.
        bannerPageAdapter = new Bee_PageAdapter(bannerListView);
        viewPager.setAdapter(bannerPageAdapter);
        viewPager.setCurrentItem(0);
        viewpagerIndicator.setViewPager(viewPager);
        viewpagerIndicator.notifyDataSetChanged();
        resource = this.getBaseContext().getResources();

        nowbuy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nowbuy://立刻购买
                // An empty uid, including no stored key because of the "" default, counts as
                // signed out and leads to the sign-in screen instead of the cart.
                if (shared.getString("uid", "").equals("")) {

                    Intent intent = new Intent(this, A0_SigninActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                    String nol = resource.getString(R.string.no_login);
                    ToastView toast = new ToastView(this, nol);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else {
                    cartCreate();
                }
                break;
        }
    }

    /**
     * 将选中的商品加入到购物车
     */
    private void cartCreate() {
        ArrayList<Integer> specIdList = new ArrayList<Integer>();
        int i;

        // With nothing picked, each single-select specification falls back to its first value, and
        // other attribute types add nothing; a single-select colour [red, blue] plus a
        // multi-select list sends only red's id.
        if (GoodDetailDraft.getInstance().selectedSpecification.size() == 0) {
            for (i = 0; i < dataModel.goodDetail.specification.size(); i++) {
                SPECIFICATION specification = dataModel.goodDetail.specification
                        .get(i);
                if (specification.attr_type != null
                        && specification.attr_type
                        .compareTo(SPECIFICATION.SINGLE_SELECT) == 0) {
                    SPECIFICATION_VALUE specification_value_one = specification.value
                            .get(0);
                    // GoodDetailDraft is a process-wide singleton, so these defaults stay in the
                    // draft until the next detail screen opens.
                    GoodDetailDraft.getInstance().addSelectedSpecification(
                            specification_value_one);
                }
            }
        }

        // The request carries value ids, not value objects; each id string is parsed with
        // Integer.valueOf, which throws if it is not numeric.
        for (i = 0; i < GoodDetailDraft.getInstance().selectedSpecification
                .size(); i++) {
            SPECIFICATION_VALUE specification_value = GoodDetailDraft
                    .getInstance().selectedSpecification.get(i);
            specIdList.add(Integer.valueOf(specification_value.id));
        }

        dataModel.cartCreate(Integer.parseInt(dataModel.goodId), specIdList,
                GoodDetailDraft.getInstance().goodQuantity);
    }

    private void updateTime() {

        // The countdown only starts when the end date is set and TimeUtil still reports time left;
        // otherwise the status line is hidden.
        if (dataModel.goodDetail.promote_end_date != null
                && dataModel.goodDetail.promote_end_date.length() > 0) {
            String timeLeft = TimeUtil
                    .timeLeft(dataModel.goodDetail.promote_end_date);
            if (timeLeft.length() != 0) {
                // A second goods reply would otherwise leave the earlier timer ticking next to the
                // new one.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                // The task runs on the Timer's own thread, so it only posts message 5; the view is
                // changed on the main thread by the handler. It first runs right away, then every
                // 1000 ms.
                timer.schedule(new TimerTask() {
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                }, new Date(), 1000);
                status_tv.setVisibility(View.VISIBLE);
            } else {
                status_tv.setVisibility(View.GONE);
            }
        } else {
            status_tv.setVisibility(View.GONE);
        }

    }

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    countDownPromote();
                default:
                    break;
            }
        }
    };

    public void countDownPromote() {
        Resources resources = getResources();
        // The time left is recomputed from promote_end_date on every tick and wrapped in a red
        // font tag, which Html.fromHtml turns into styled text.
        String Et = "<font color=" + '#' + "FF0000" + ">"
                + TimeUtil.timeLeft(dataModel.goodDetail.promote_end_date)
                + "</font>";
        Spanned date = Html.fromHtml(Et);
        status_tv.setText(date);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

        STATUS mySta = new STATUS();
        mySta.fromJson(jo.optJSONObject("status"));
        // Any reply whose status has succeed other than 1 only shows its error_desc, whichever
        // request it answers.
        if (mySta.succeed == 1) {

            // A "/goods/desc" URL does not end with "/goods", so each reply takes exactly one of
            // these branches.
            if (url.endsWith("/goods")) {

                price_tv.setText(dataModel.goodDetail.promote_price + "");
                title_tv.setText(dataModel.goodDetail.goods_name);
                updateTime();

                ysc_tv.setText("已经售出" + dataModel.goodDetail.selled_count + "件");
                starttime_tv.setText("开始时间:"
                        + dataModel.goodDetail.promote_start_date);
                endtime_tv.setText("结束时间:"
                        + dataModel.goodDetail.promote_end_date);

                addBannerView();
            }
            if (url.endsWith("/goods/desc")) {
                // The description HTML comes from the model as a string and is rendered inline
                // with no base URL.
                detail_wv.loadDataWithBaseURL(null, dataModel.goodsWeb,
                        "text/html", "utf-8", null);
            }
            if (url.endsWith("/cart/create")) {
                MyUtils.showShort("已加入购物车");
                // The local cart count goes up by the quantity just sent, without fetching the
                // cart again.
                ShoppingCartModel.getInstance().goods_num += GoodDetailDraft
                        .getInstance().goodQuantity;
            }
        } else {
            MyUtils.showShort(mySta.error_desc);
        }

    }

    private void addBannerView() {
        // With no pictures the default image stays visible and the pager stays empty.
        if (dataModel.goodDetail.pictures.size() > 0) {
            arrayPictures = dataModel.goodDetail.pictures;
            vp_default_iv.setVisibility(View.GONE);
            for (int i = 0; i < arrayPictures.size(); i++) {
                PHOTO photo = arrayPictures.get(i);
                ImageView viewOne = (ImageView) LayoutInflater.from(this)
                        .inflate(R.layout.b0_index_banner_cell, null);
                // The thumb URL is preferred, then the small one; if both are empty the cell is
                // added with no image.
                if (!MyUtils.isEmpty(photo.thumb)) {
                    imageLoader.displayImage(photo.thumb, viewOne,
                            EcmobileApp.options);
                } else if (!MyUtils.isEmpty(photo.small)) {
                    imageLoader.displayImage(photo.small, viewOne,
                            EcmobileApp.options);
                }
                try {
                    // Each cell keeps its photo as a JSON string in its tag.
                    viewOne.setTag(photo.toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bannerListView.add(viewOne);
            }
            // Both the adapter and the indicator are told about the change, so the page dots match
            // the number of photos.
            bannerPageAdapter.mListViews = bannerListView;
            bannerPageAdapter.notifyDataSetChanged();
            viewpagerIndicator.notifyDataSetChanged();
            viewpagerIndicator.setCurrentItem(0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The countdown stops before its model goes, so no later tick reads it.
        stopCountdown();
        // Cleared only after stopCountdown, so no queued tick reaches countDownPromote after this.
        dataModel = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, however it is left.
        stopCountdown();
    }

    /** Cancels the countdown timer and drops its queued ticks. */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        // Cancelling the timer stops new ticks, but messages it already posted stay queued until
        // this removes them.
        handler.removeMessages(5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back finishes with the left-slide animation. Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
