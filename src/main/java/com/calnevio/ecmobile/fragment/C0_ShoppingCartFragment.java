/*
 * Drives the cart screen from a ShoppingCartModel. onResume chooses between the sign-in prompt and
 * a fresh cart load, and every server answer arrives in OnMessageResponse. A successful list
 * answer redraws the rows and total through setCart. A successful update or delete, and also a
 * failed update, trigger another list load, so the screen ends on the server's cart. Row buttons
 * in the adapter reach the model through cartHandler.
 */
package com.calnevio.ecmobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.BeeFramework.fragment.BaseFragment;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.C0_ShoppingCartActivity;
import com.calnevio.ecmobile.activity.C1_CheckOutActivity;
import com.calnevio.ecmobile.adapter.C0_MyShoppingCartAdapter;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart: its rows with + and − (a count of 1 asks to remove the row), the total and the way
 * to checkout. Shown by the main screen's cart tab and by C0_ShoppingCartActivity. Signed out, it
 * asks the user to sign in.
 */
public class C0_ShoppingCartFragment extends BaseFragment implements BusinessResponse {
	/** The cart total as a plain decimal, e.g. "25.00"; C1_CheckOutActivity shows it. */
	public static String goods_price = "0.00";

	/**
	 * Made in onCreateView with this fragment as its listener, so each new view gets its own
	 * model.
	 */
	private ShoppingCartModel cartModel;
	private C0_MyShoppingCartAdapter cartAdapter;
	private ListView cart_list;
	private View cart_signin_ll, null_pager, cart_bottom_ll;
	private TextView cart_total_tv;

	public C0_ShoppingCartFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.c0_shopping_cart, null);
		// Only the cart activity has a way back; in the tab the bar stays without it.
		View back = mainView.findViewById(R.id.back);
		if (getActivity() instanceof C0_ShoppingCartActivity) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		cart_list = (ListView) mainView.findViewById(R.id.cart_list);
		cart_signin_ll = mainView.findViewById(R.id.cart_signin_ll);
		null_pager = mainView.findViewById(R.id.null_pager);
		cart_bottom_ll = mainView.findViewById(R.id.cart_bottom_ll);
		cart_total_tv = (TextView) mainView.findViewById(R.id.cart_total_tv);
		mainView.findViewById(R.id.cart_signin_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), A0_SigninActivity.class));
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
		});
		mainView.findViewById(R.id.cart_checkout_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), C1_CheckOutActivity.class));
			}
		});
		// The adapter belongs to the old view, so the first list answer after a rebuild makes a
		// new one for the new ListView.
		cartAdapter = null;
		cartModel = new ShoppingCartModel(getActivity());
		cartModel.addResponseListener(this);
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty or absent uid in the "userInfo" preferences means signed out; the cart is then
		// hidden and no request is made.
		if (getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", "").equals("")) {
			cart_signin_ll.setVisibility(View.VISIBLE);
			cart_list.setVisibility(View.GONE);
			null_pager.setVisibility(View.GONE);
			cart_bottom_ll.setVisibility(View.GONE);
		} else {
			cart_signin_ll.setVisibility(View.GONE);
			// The list, empty page and bottom bar keep their previous visibility until the list
			// answer reaches setCart.
			cartModel.homeCartList();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1) {
			// Requests are told apart by the end of their URL, so list, update and delete all come
			// through this one listener.
			if (url.endsWith("/cart/list")) {
				setCart();
			} else if (url.endsWith("/cart/update") || url.endsWith("/cart/delete")) {
				cartModel.homeCartList();
			}
		} else {
			// A failed list or delete leaves the screen as it was, with only the message shown.
			MyUtils.showShort(mySta.error_desc);
			// the row already shows the refused count: show the cart as the server keeps it
			if (url.endsWith("/cart/update")) {
				cartModel.homeCartList();
			}
		}
	}

	private void setCart() {
		goods_price = cartModel.goods_amount;
		// The badge reads the model's count and does nothing while the tab bar is not shown.
		TabsFragment.setShoppingcartNum();
		// An empty cart shows the empty page and hides the list and the bottom bar, including the
		// checkout button.
		if (cartModel.goods_list.size() == 0) {
			null_pager.setVisibility(View.VISIBLE);
			cart_list.setVisibility(View.GONE);
			cart_bottom_ll.setVisibility(View.GONE);
			return;
		}
		null_pager.setVisibility(View.GONE);
		cart_list.setVisibility(View.VISIBLE);
		cart_bottom_ll.setVisibility(View.VISIBLE);
		// For goods_amount "25.00" the label reads 合计：¥25.00元.
		cart_total_tv.setText("合计：¥" + goods_price + "元");
		// The adapter is created once per view; later answers give it the model's new list and
		// redraw.
		if (cartAdapter == null) {
			cartAdapter = new C0_MyShoppingCartAdapter(getActivity(), cartModel.goods_list);
			// Row changes come back through cartHandler, so the fragment, not the adapter, talks
			// to the model.
			cartAdapter.parentHandler = cartHandler;
			cart_list.setAdapter(cartAdapter);
		} else {
			cartAdapter.list = cartModel.goods_list;
			cartAdapter.notifyDataSetChanged();
		}
	}

	/** The rows' + / − / remove, called directly by the adapter on the UI thread. */
	private Handler cartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == C0_MyShoppingCartAdapter.CART_CHANGE_MODIFY) {
				// arg1 and arg2 are passed on exactly as the adapter set them; the server's answer
				// then reloads the list.
				cartModel.cartUpdate(msg.arg1, msg.arg2);
			} else if (msg.what == C0_MyShoppingCartAdapter.CART_CHANGE_REMOVE) {
				// After a delete succeeds, the list is loaded again rather than the row being
				// removed locally.
				cartModel.cartDelete(msg.arg1);
			}
		}
	};
}
