/*
 * Lists promotion goods in a list that can load more pages. initData runs one search with intro
 * set to promotion through GoodsListModel, and onLoadMore asks for the next page with the same
 * filter. OnMessageResponse turns each /search reply into GROUP rows, replacing the rows after a
 * fresh search and appending after a load-more, then turns load-more off when the paginated block
 * reports no more. Tapping a row opens GroupBuyDetailActivity with that row's goods_id.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.GroupBuyListAdapter;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.protocol.FILTER;
import com.calnevio.ecmobile.protocol.GROUP;
import com.calnevio.ecmobile.protocol.PAGINATED;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyListActivity extends BaseActivity implements
        BusinessResponse, XListView.IXListViewListener {
    /**
     * This holds the most recently created instance; it is set in onCreate and cleared when that
     * instance is destroyed.
     */
    public static GroupBuyListActivity instance = null;
    private XListView pull_refresh_list;

    private GoodsListModel goodsModel;

    private GroupBuyListAdapter groupAdapter;

    /**
     * The adapter is given this same list object, so the rows it shows are the rows kept here.
     */
    public ArrayList<GROUP> simplegoodsList = new ArrayList<GROUP>();

    private FILTER filter = new FILTER();

    /**
     * Set by onLoadMore and cleared by the next reply that carries data, so only that one reply
     * appends instead of replacing.
     */
    private boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.groupbuy_list);
        initView();
        initData();
    }

    private void initData() {
        // The guard keeps a second call from adding another listener and sending another
        // first-page search.
        if (goodsModel == null) {
            goodsModel = new GoodsListModel(this);
            goodsModel.addResponseListener(this);
            filter.intro = "promotion";
            goodsModel.fetchPreSearch(filter);
        }
    }

    private void initView() {
        MyUtils.back(this);
        pull_refresh_list = (XListView) findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setXListViewListener(this,1);
        pull_refresh_list.setPullLoadEnable(true);
        // Pull-to-refresh is off, so new rows only come from load-more at the bottom.
        pull_refresh_list.setPullRefreshEnable(false);
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent i = new Intent(GroupBuyListActivity.this,
                        GroupBuyDetailActivity.class);
                // List positions are one ahead of simplegoodsList, so position 1 opens item 0.
                i.putExtra("goods_id",
                        simplegoodsList.get(arg2 - 1).goods_id);
                startActivity(i);
            }
        });
        // Only a byte extra "groupbuy" equal to 1 changes the title; with no extra the default 0
        // keeps the layout's title.
        if(getIntent().getByteExtra("groupbuy", (byte)0)==1){
            ((TextView)findViewById(R.id.title)).setText("团购列表");
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        STATUS mySta = new STATUS();
        mySta.fromJson(jo.optJSONObject("status"));


        // The refresh and load-more indicators stop on every reply, whether or not it succeeded.
        if (pull_refresh_list != null) {
            pull_refresh_list.setRefreshTime();
            pull_refresh_list.stopRefresh();
            pull_refresh_list.stopLoadMore();
        }
        if (mySta.succeed == 1) {
            if (url.endsWith("/search")) {

                final JSONArray jsonarray = jo.optJSONArray("data");
                if (jsonarray != null) {
                    // A first page of 10 replaces the rows; after onLoadMore the next 10 are
                    // appended for 20; the flag then resets so a later plain search replaces them
                    // again.
                    if(!isLoadMore){
                        simplegoodsList.clear();
                    }
                    isLoadMore = false;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        GROUP group = new GROUP();
                        group.fromjson(jsonarray.optJSONObject(i));
                        simplegoodsList.add(group);
                    }
                    if (groupAdapter == null) {
                        groupAdapter = new GroupBuyListAdapter(this,
                                simplegoodsList);
                        pull_refresh_list.setAdapter(groupAdapter);
                    } else {
                        groupAdapter.arrayList = simplegoodsList;
                        groupAdapter.notifyDataSetChanged();
                    }

                    PAGINATED paginated = new PAGINATED();
                    paginated.fromJson(jo.optJSONObject("paginated"));
                    // With more equal to 0 the footer stops offering more pages; any other value
                    // turns it back on.
                    if (paginated.more == 0) {
                        pull_refresh_list.setPullLoadEnable(false);
                    }else{
                        pull_refresh_list.setPullLoadEnable(true);
                    }

                } else {
                    MyUtils.showShort("暂时没有促销商品");
                }

            }
        } else {
            // For error code 11007 load-more is switched off as well as showing the error text.
            if(mySta.error_code == 11007){
                pull_refresh_list.setPullLoadEnable(false);
            }
            MyUtils.showShort(mySta.error_desc);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupAdapter = null;
        // Only clears the static reference if it still points at this instance, so a newer
        // instance stays reachable.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onRefresh(int id) {
            // Starts again from the first page; isLoadMore stays false, so the reply replaces the
            // rows.
            goodsModel.fetchPreSearch(filter);
    }

    @Override
    public void onLoadMore(int id) {
        isLoadMore = true;
        goodsModel.fetchPreSearchMore(filter);
    }

}
