/*
 * Lists the user's favorited goods in an XListView with pull-to-refresh and load-more, using pages
 * fetched by CollectListModel. A tap opens product detail. A long press opens a confirm dialog,
 * and confirming it sends a delete through GoodDetailModel. Both models report to
 * OnMessageResponse, which picks a branch from the URL suffix. A delete removes the item at the
 * saved position from the local list, then reloads the list from the server. myAddressDialog is
 * non-null only while a confirm dialog is open, and item taps are ignored during that time.
 */
package com.calnevio.ecmobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.calnevio.BeeFramework.fragment.BaseFragment;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.B2_ProductDetailActivity;
import com.calnevio.ecmobile.adapter.E5_CollectionGoodsAdapter;
import com.calnevio.ecmobile.model.CollectListModel;
import com.calnevio.ecmobile.model.GoodDetailModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class E5_CollectionGoodsFragment extends BaseFragment implements BusinessResponse, XListView.IXListViewListener {
	private ImageView back;
	private View null_pager;
	private Button edit;
	private CollectListModel collectListModel;
	private GoodDetailModel dataModel;
	private XListView xlistView;

	private E5_CollectionGoodsAdapter goodsAdapter;
	private MyAddressDialog myAddressDialog;
	private boolean isEdit = false;

	/**
	 * Adapter index of the item chosen for deletion, saved at long press and used when the delete
	 * reply arrives.
	 */
	private int position;

	public Handler messageHandler;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.e5_collection, null);
		back = (ImageView) mainView.findViewById(R.id.collect_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		dataModel = new GoodDetailModel(getActivity());
		dataModel.addResponseListener(this);

		null_pager = mainView.findViewById(R.id.null_pager);
		edit = (Button) mainView.findViewById(R.id.collect_edit);
		xlistView = (XListView) mainView.findViewById(R.id.collect_list);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// onItemLongClick returns false, so the same press can also arrive here as a
				// click; the open dialog stops it from opening the detail screen.
				if (myAddressDialog == null || !myAddressDialog.isShow()) {
					Intent intent = new Intent(getActivity(), com.calnevio.ecmobile.activity.B2_ProductDetailActivity.class);
					// List positions include the pull-down header at 0, so position 1 maps to list
					// index 0.
					intent.putExtra("good_id", goodsAdapter.list.get(position - 1).goods_id);
					startActivity(intent);
				}
			}

		});

		xlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured as final so the confirm button's listener deletes the item that was
				// long-pressed even if the list changes later.
				final String rec_id = goodsAdapter.list.get(position - 1).rec_id;
				// 记录待删除项在列表中的下标（去掉头部）
				E5_CollectionGoodsFragment.this.position = position - 1;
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
						// With an empty rec_id the dialog stays open and only a toast is shown.
						if (!MyUtils.isEmpty(rec_id)) {
							dataModel.collectDelete(rec_id);
							myAddressDialog.dismiss();
							myAddressDialog = null;
						}
						else {
							MyUtils.showShort("数据有误");
						}
					}
				});
				myAddressDialog.show();
				return false;
			}
		});

		collectListModel = new CollectListModel(getActivity());
		collectListModel.addResponseListener(this);
		collectListModel.getCollectList();
		return mainView;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			if (url.endsWith("/user/collect/list")) {
				xlistView.setRefreshTime();
				xlistView.stopRefresh();
				xlistView.stopLoadMore();
				// A more flag of 0 means no further pages, so load-more is turned off; any other
				// value turns it back on.
				if (collectListModel.paginated.more == 0) {
					xlistView.setPullLoadEnable(false);
				}
				else {
					xlistView.setPullLoadEnable(true);
				}
				setCollectList();
			}
			else if (url.endsWith("/user/collect/delete")) {
				// The bounds check skips removal if the list no longer holds the saved index.
				if (position >= 0 && position < collectListModel.collectList.size()) {
					collectListModel.collectList.remove(position);
				}
				// The local removal updates the list at once; the reload that follows then
				// replaces the list with the server's copy.
				goodsAdapter.list = collectListModel.collectList;
				goodsAdapter.notifyDataSetChanged();
				collectListModel.getCollectList();
			}
		}
		else {
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			MyUtils.showShort(mySta.error_desc);
		}
	}

	/**
	 * For an empty list, the list view is hidden, the empty page is shown and editing is disabled.
	 * The adapter is built on the first non-empty list and only refreshed after that.
	 */
	public void setCollectList() {
		String com = getActivity().getResources().getString(R.string.collect_compile);
		if (collectListModel.collectList.size() == 0) {
			edit.setEnabled(false);

			if (goodsAdapter != null) {
				goodsAdapter.list = collectListModel.collectList;
				goodsAdapter.notifyDataSetChanged();
				// The edit label is reset only when an adapter already exists.
				edit.setText(com);
			}
			null_pager.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		}
		else {
			xlistView.setVisibility(View.VISIBLE);
			null_pager.setVisibility(View.GONE);
			edit.setEnabled(true);

			if (goodsAdapter == null) {
				goodsAdapter = new E5_CollectionGoodsAdapter(getActivity(), collectListModel.collectList);
				xlistView.setAdapter(goodsAdapter);
			}
			else {
				goodsAdapter.list = collectListModel.collectList;
				goodsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		// Pull-down starts again from the first page through getCollectList.
		collectListModel.getCollectList();
	}

	@Override
	public void onLoadMore(int id) {
		// Asks the model for the next page; the reply uses the same /user/collect/list branch.
		collectListModel.getCollectListMore();
	}

	public void onResume() {
		super.onResume();
		// Also runs on first display, so a list request goes out both here and from onCreateView.
		collectListModel.getCollectList();
	}

	public void onPause() {
		super.onPause();

	}
}
