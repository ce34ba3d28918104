/*
 * Hosts the main screen's five tabs and switches between them in select. One transaction detaches
 * every other tab fragment and adds or attaches the chosen one. Fragments are created lazily by
 * newTab and found again by tag after a restore, and the selected index survives through saved
 * state. The cart badge lives in static views so setShoppingcartNum can be called from anywhere.
 * It is refreshed when the view is made, on resume, on a handler message and by the cart screen.
 */
package com.calnevio.ecmobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevio.R;
import com.calnevio.ecmobile.model.ShoppingCartModel;

/**
 * The tab bar of the main screen: home, goods, find, cart and profile. Each tab has one fragment
 * instance; a switch detaches the old one and attaches the new one, so the new one's views are
 * built again and its onResume runs. The cart tab carries the badge with the cart count.
 */
public class TabsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Tags used to add the tab fragments and find them again; EcmobileMainActivity looks up
	 * TAB_GOODS.
	 */
	public static final String TAB_HOME = "tab_home";
	public static final String TAB_GOODS = "tab_goods";
	public static final String TAB_FIND = "tab_find";
	public static final String TAB_CART = "tab_cart";
	public static final String TAB_PROFILE = "tab_profile";
	/** The request code F0_GoodsListFragment starts the goods detail with, through the activity. */
	public static final int GOODS_REQUEST = 5;

	/**
	 * TAGS, TAB_IDS and newTab share one index order: 0 home, 1 goods, 2 find, 3 cart, 4 profile.
	 */
	private static final String[] TAGS = { TAB_HOME, TAB_GOODS, TAB_FIND, TAB_CART, TAB_PROFILE };
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_goods, R.id.tab_find,
			R.id.tab_cart, R.id.tab_profile };
	/**
	 * Saved-state key for current.
	 */
	private static final String CURRENT = "current_tab";

	/** message what=5: refresh the cart badge (E0 sends it after a sign-out zeroed the count) */
	public static Handler mHandler;

	/**
	 * Static so the static badge method can reach them; onDestroyView clears them, and the null
	 * check then skips updates.
	 */
	private static LinearLayout shopping_cart_num_bg;
	private static TextView shopping_cart_num;

	private Fragment[] tabs = new Fragment[TAGS.length];
	private View[] tabViews = new View[TAGS.length];
	/**
	 * Index of the shown tab, or -1 while none is shown.
	 */
	private int current = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced each time the fragment is created, and handled on the main thread that creates
		// it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 5) {
					setShoppingcartNum();
				}
			}
		};
		// after a restore the fragment manager holds the tab fragments already
		FragmentManager fm = getFragmentManager();
		for (int i = 0; i < TAGS.length; i++) {
			tabs[i] = fm.findFragmentByTag(TAGS[i]);
		}
		// A restored index is kept only so onActivityCreated can select it again.
		if (savedInstanceState != null) {
			current = savedInstanceState.getInt(CURRENT, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabs_fragment, container, false);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabViews[i] = view.findViewById(TAB_IDS[i]);
			tabViews[i].setOnClickListener(this);
		}
		shopping_cart_num_bg = (LinearLayout) view.findViewById(R.id.shopping_cart_num_bg);
		shopping_cart_num = (TextView) view.findViewById(R.id.shopping_cart_num);
		setShoppingcartNum();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// the content frame is in this fragment's view, which the activity holds by now
		int tab = current < 0 ? 0 : current;
		current = -1;
		select(tab);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				select(i);
			}
		}
	}

	private void select(int index) {
		// Tapping the shown tab again does nothing, so its fragment is not rebuilt.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			// Only fragments that are still attached are detached; after a restore all five may
			// exist and some may already be detached.
			if (i != index && tabs[i] != null && !tabs[i].isDetached()) {
				ft.detach(tabs[i]);
			}
		}
		// On the first visit the fragment is created and added under its tag into the frame inside
		// this fragment's view.
		if (tabs[index] == null) {
			tabs[index] = newTab(index);
			ft.add(R.id.tabs_content, tabs[index], TAGS[index]);
		} else if (tabs[index].isDetached()) {
			ft.attach(tabs[index]);
		}
		// commit is carried out later by the fragment manager, while current and the buttons'
		// selected state change right away.
		ft.commit();
		current = index;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index);
		}
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new B0_IndexFragment();
		case 1:
			return new F0_GoodsListFragment();
		case 2:
			return new D0_MCategoryFragment();
		case 3:
			return new C0_ShoppingCartFragment();
		// Any index other than 0 to 3 gives the profile tab.
		default:
			return new E0_ProfileFragment();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// the detail screens change the count while the main screen is away
		setShoppingcartNum();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves -1 if no tab has been shown yet.
		outState.putInt(CURRENT, current);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		shopping_cart_num_bg = null;
		shopping_cart_num = null;
	}

	/**
	 * Shows ShoppingCartModel's goods_num on the cart tab, or hides the badge at 0. Does nothing
	 * while the tab bar is not shown.
	 */
	public static void setShoppingcartNum() {
		// Both are null before onCreateView and after onDestroyView.
		if (shopping_cart_num_bg == null || shopping_cart_num == null) {
			return;
		}
		ShoppingCartModel cart = ShoppingCartModel.getInstance();
		// A missing model counts as an empty cart; for example goods_num 3 shows "3", and 0 hides
		// the badge.
		int num = cart == null ? 0 : cart.goods_num;
		if (num == 0) {
			shopping_cart_num_bg.setVisibility(View.GONE);
		} else {
			shopping_cart_num.setText(String.valueOf(num));
			shopping_cart_num_bg.setVisibility(View.VISIBLE);
		}
	}
}
