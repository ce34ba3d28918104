/*
 * Hosts the cart fragment in cart_container, so the cart can also be opened from other screens.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.R;
import com.calnevio.ecmobile.fragment.C0_ShoppingCartFragment;

/**
 * The cart as its own screen: it shows C0_ShoppingCartFragment, as the main screen's cart tab
 * does.
 */
public class C0_ShoppingCartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c0_shopping_cart_activity);
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.cart_container, new C0_ShoppingCartFragment()).commit();
		}
	}
}
