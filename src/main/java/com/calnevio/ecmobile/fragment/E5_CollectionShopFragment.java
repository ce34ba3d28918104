/*
 * Lists the user's favourite shops through CollectShopListModel, with this fragment as both the
 * model's listener and the pull list's listener. onResume, pull-down and a completed delete ask
 * for the first page, and pull-up asks for the next. Each list answer stops the spinners, sets
 * whether more can load, and redraws through setCollectList. A long-press opens a confirm dialog
 * whose confirm sends the delete. The index saved at that moment lets the row vanish before the
 * reload arrives.
 */
package com.calnevio.ecmobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.calnevio.BeeFramework.fragment.BaseFragment;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.B2_StoreListDetailActivity;
import com.calnevio.ecmobile.adapter.E5_CollectionShopAdapter;
import com.calnevio.ecmobile.model.CollectShopListModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favourite shops, page 0 of E5_CollectionFavoriteFragment. Pull down to refresh, pull up for
 * more, tap a row to open the shop, long-press to delete it after confirming.
 */
public class E5_CollectionShopFragment extends BaseFragment implements BusinessResponse, XListView.IXListViewListener {
	/**
	 * Shown in place of the list when the model's list is empty.
	 */
	private View null_pager;
	/**
	 * Enabled only while there are favourites; nothing here gives it a click handler.
	 */
	private Button edit;
	private XListView xlistView;
	private CollectShopListModel shopModel;
	private E5_CollectionShopAdapter shopAdapter;
	/**
	 * Holds the open delete dialog; row taps are ignored while it shows.
	 */
	private MyAddressDialog myAddressDialog;
	/** List index of the row being deleted. */
	private int position;

	public E5_CollectionShopFragment() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.e5_collection_shop, null);
		mainView.findViewById(R.id.collect_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		null_pager = mainView.findViewById(R.id.null_pager);
		edit = (Button) mainView.findViewById(R.id.collect_edit);
		xlistView = (XListView) mainView.findViewById(R.id.collect_list);
		// Loading more starts enabled; each list answer then sets it from the model's
		// paginated.more.
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		// The id 1 comes back as the argument of onRefresh and onLoadMore, which both ignore it.
		xlistView.setXListViewListener(this, 1);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (myAddressDialog == null || !myAddressDialog.isShow()) {
					Intent intent = new Intent(getActivity(), B2_StoreListDetailActivity.class);
					// position - 1 skips the list's header row.
					intent.putExtra("merchant_id", shopAdapter.list.get(position - 1).merchant_id);
					startActivity(intent);
				}
			}
		});
		xlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Read at press time, because the adapter's list may be replaced before the dialog
				// is confirmed.
				final String rec_id = shopAdapter.list.get(position - 1).rec_id;
				E5_CollectionShopFragment.this.position = position - 1;
				// A new dialog is made per long-press; both buttons clear the field after
				// dismissing, so row taps work again.
				myAddressDialog = new MyAddressDialog(getActivity(), "删除", "确认删除？");
				myAddressDialog.negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAddressDialog.dismiss();
						myAddressDialog = null;
					}
				});
				myAddressDialog.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty rec_id keeps the dialog open and only shows a message.
						if (!MyUtils.isEmpty(rec_id)) {
							shopModel.collectDelete(rec_id);
							myAddressDialog.dismiss();
							myAddressDialog = null;
						} else {
							MyUtils.showShort("数据有误");
						}
					}
				});
				myAddressDialog.show();
				// Returning false leaves the long-press unconsumed; the item click's dialog check
				// then keeps a following click from opening the shop.
				return false;
			}
		});

		shopModel = new CollectShopListModel(getActivity());
		shopModel.addResponseListener(this);
		return mainView;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/user/collect_merchant/list")) {
				// Both indicators stop whichever request this answered, because first and further
				// pages share the URL.
				xlistView.setRefreshTime();
				xlistView.stopRefresh();
				xlistView.stopLoadMore();
				// A paginated.more of 0 disables pull-up; any other value keeps it enabled.
				xlistView.setPullLoadEnable(shopModel.paginated.more != 0);
				setCollectList();
			} else if (url.endsWith("/user/collect_merchant/delete")) {
				// The index from the long-press is used only while it lies inside the current
				// list.
				if (position >= 0 && position < shopModel.collectList.size()) {
					shopModel.collectList.remove(position);
				}
				shopAdapter.list = shopModel.collectList;
				shopAdapter.notifyDataSetChanged();
				// The first page is reloaded after the local removal, so the list ends on the
				// server's state.
				shopModel.getCollectList();
			}
		} else {
			// A failure stops both indicators so the list does not stay in its loading state.
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			MyUtils.showShort(mySta.error_desc);
		}
	}

	private void setCollectList() {
		// An empty result still hands the empty list to an existing adapter before the list is
		// hidden.
		if (shopModel.collectList.size() == 0) {
			edit.setEnabled(false);
			if (shopAdapter != null) {
				shopAdapter.list = shopModel.collectList;
				shopAdapter.notifyDataSetChanged();
			}
			null_pager.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		} else {
			xlistView.setVisibility(View.VISIBLE);
			null_pager.setVisibility(View.GONE);
			edit.setEnabled(true);
			// The adapter is made on the first non-empty answer and afterwards is only given the
			// model's list.
			if (shopAdapter == null) {
				shopAdapter = new E5_CollectionShopAdapter(getActivity(), shopModel.collectList);
				xlistView.setAdapter(shopAdapter);
			} else {
				shopAdapter.list = shopModel.collectList;
				shopAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		shopModel.getCollectList();
	}

	@Override
	public void onLoadMore(int id) {
		shopModel.getCollectListMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on every resume, e.g. after a shop was unfavourited in its page.
		shopModel.getCollectList();
	}
}
