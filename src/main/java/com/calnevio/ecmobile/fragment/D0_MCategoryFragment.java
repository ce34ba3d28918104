/*
 * A screen that shows three tappable rows and a search field, each opening a different activity.
 * It also asks ShoppingCartModel for the cart list as soon as the view is built. The fragment is
 * registered as that model's response listener, so the reply comes back later in
 * OnMessageResponse. A successful cart reply refreshes the tab bar's cart count. A failed reply
 * shows the server's error text.
 */
package com.calnevio.ecmobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calnevio.BeeFramework.fragment.BaseFragment;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.D2_FilterActivity;
import com.calnevio.ecmobile.activity.FindBusinessDistrictActivity;
import com.calnevio.ecmobile.activity.FindClassifyActivity;
import com.calnevio.ecmobile.activity.FindSubwayActivity;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class D0_MCategoryFragment extends BaseFragment implements View.OnClickListener, BusinessResponse {
	private EditText search_input;
	private RelativeLayout find_dt_rl,find_sq_rl,find_fl_rl;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.d0_mycategory, null);
		initView(view);
		return view;
	}

	/**
	 * Must run on the freshly inflated view, because every lookup goes through v, and it sends the
	 * cart request only after the click listeners are bound.
	 */
	private void initView(View v) {
		find_dt_rl = (RelativeLayout) v.findViewById(R.id.find_dt_rl);
		find_sq_rl = (RelativeLayout) v.findViewById(R.id.find_sq_rl);
		find_fl_rl = (RelativeLayout) v.findViewById(R.id.find_fl_rl);
		search_input = (EditText) v.findViewById(R.id.search_input);
		find_dt_rl.setOnClickListener(this);
		find_fl_rl.setOnClickListener(this);
		find_sq_rl.setOnClickListener(this);
		search_input.setOnClickListener(this);

		// 接口
		ShoppingCartModel shoppingCartModel = new ShoppingCartModel(getActivity());
		// The listener is added before homeCartList is called, so the reply can reach
		// OnMessageResponse.
		shoppingCartModel.addResponseListener(this);
		shoppingCartModel.homeCartList();
	}

	@Override
	public void onClick(View v) {
		// The one Intent variable declared in the first case is reused by the later cases, since
		// all cases share the switch's scope.
		switch (v.getId()) {
		
		case R.id.find_sq_rl:
			Intent i = new Intent(getActivity(),FindBusinessDistrictActivity.class);
			startActivity(i);
			break;
		case R.id.find_fl_rl:
			i = new Intent(getActivity(),FindClassifyActivity.class);
			startActivity(i);
			break;
		case R.id.find_dt_rl:
			i = new Intent(getActivity(),FindSubwayActivity.class);
			startActivity(i);
			break;
		case R.id.search_input:
			 i = new Intent(getActivity(),D2_FilterActivity.class);
			 startActivity(i);
			 // Only the search path sets a slide animation, and it is applied right after
			 // startActivity.
			 getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// A succeed value of 1 means success; any other value shows error_desc in a short message.
		if (mySta.succeed == 1) {
			if (url.endsWith("/cart/list")) {// 获取购物车列表
				TabsFragment.setShoppingcartNum();
			}
			// The base handler runs only for successful replies.
			super.OnMessageResponse(url, jo, status);
		} else {
			MyUtils.showShort(mySta.error_desc);
		}
	}

}
