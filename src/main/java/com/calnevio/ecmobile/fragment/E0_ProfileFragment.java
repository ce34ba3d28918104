/*
 * Shows the signed-in user's profile screen, where every navigation row sits in a header view of
 * an XListView. It reads uid and the user name from the "userInfo" preferences, and an empty uid
 * means signed out. UserInfoModel and ShoppingCartModel send the user-info, version-check and cart
 * requests. Their replies come back through OnMessageResponse, which picks a branch from the URL
 * suffix. The uid field is re-read in onCreateView and onResume and gates clicks, refresh and
 * activity results; user_name is cleared in onPause so that setUserInfo rewrites the shown name on
 * the next user-info reply.
 */
package com.calnevio.ecmobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.BeeFramework.fragment.BaseFragment;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.activity.A0_SigninActivity;
import com.calnevio.ecmobile.activity.C0_ShoppingCartActivity;
import com.calnevio.ecmobile.activity.E1_UserInfo;
import com.calnevio.ecmobile.activity.E2_My_TopOrderActivity;
import com.calnevio.ecmobile.activity.E7_GOUKA;
import com.calnevio.ecmobile.activity.F0_AddressListActivity;
import com.calnevio.ecmobile.activity.GouKaNotesActivity;
import com.calnevio.ecmobile.activity.MyToDaKaBagActivity;
import com.calnevio.ecmobile.activity.NewsWebActivity;
import com.calnevio.ecmobile.model.ShoppingCartModel;
import com.calnevio.ecmobile.model.UserInfoModel;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.USER;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class E0_ProfileFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, BusinessResponse
{
	/**
	 * Set to true when a signed-out click opens sign-in, and reset to false in every onResume.
	 */
	public static boolean isRefresh = false;
	private View view;
	private View headView;

	protected Context mContext;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private String uid;
	private RelativeLayout mine_login_rl, mine_wdgwc_rl, mine_buycard_rl, about_todaka;
	private RelativeLayout mine_wdkb_rl, mine_wdzd_rl, profile_head_address_manage, mine_buycard_notes_rl;
	private ImageView profile_head_camera;
	private RelativeLayout mine_wdsc_rl;
	private RelativeLayout checkupdate_rl;
	private TextView checkupdate_tv;
	private TextView mine_name_tv;
	private File file;
	Intent intent;
	private XListView xlistView;
	private USER user;
	private UserInfoModel userInfoModel;
	/**
	 * Request code for sign-in and the card-bag screen; onActivityResult reloads user info for
	 * this code and for 2.
	 */
	private int USERINFO_RETURN = 6;
	private static LinearLayout shopping_cart_num_bg;
	public static final String USER_NAME = "username";
	private String user_name = null;
	private ShoppingCartModel shoppingCartModel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(com.calnevio.R.layout.e0_profile, null);
		mContext = getActivity();

		shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		// mine_fragment是profile页面ListView的头view
		headView = LayoutInflater.from(getActivity()).inflate(com.calnevio.R.layout.mine_fragment, null);

		xlistView = (XListView) view.findViewById(com.calnevio.R.id.profile_list);
		// The header must be added before setAdapter; with a null adapter the list shows only this
		// header, which holds all the profile content.
		xlistView.addHeaderView(headView);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		// The id 1 passed here is the one handed back to onRefresh and onLoadMore.
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		mine_login_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.mine_login_rl);
		mine_name_tv = (TextView) headView.findViewById(com.calnevio.R.id.mine_name_tv);
		mine_wdgwc_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.mine_wdgwc_rl);
		mine_buycard_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.mine_buycard_rl);
		mine_wdkb_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.mine_wdkb_rl);
		mine_wdzd_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.mine_wdzd_rl);
		profile_head_address_manage = (RelativeLayout) headView.findViewById(com.calnevio.R.id.profile_head_address_manage);
		profile_head_camera = (ImageView) headView.findViewById(com.calnevio.R.id.profile_head_camera);
		mine_wdsc_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.mine_wdsc_rl);
		about_todaka = (RelativeLayout) headView.findViewById(com.calnevio.R.id.about_todaka);
		mine_buycard_notes_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.mine_buycard_notes_rl);
		checkupdate_rl = (RelativeLayout) headView.findViewById(com.calnevio.R.id.checkupdate_rl);
		checkupdate_tv = (TextView) headView.findViewById(com.calnevio.R.id.checkupdate);
		// Shows the installed version name inside the check-for-update label.
		checkupdate_tv.setText("当前版本" + MyUtils.getVersionName(getActivity()) + "(检测新版本)");

		// 跳转监听
		mine_login_rl.setOnClickListener(this);
		mine_buycard_rl.setOnClickListener(this);
		mine_wdgwc_rl.setOnClickListener(this);
		profile_head_address_manage.setOnClickListener(this);
		mine_wdkb_rl.setOnClickListener(this);
		mine_wdsc_rl.setOnClickListener(this);
		mine_wdzd_rl.setOnClickListener(this);

		mine_buycard_notes_rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent = new Intent(getActivity(), GouKaNotesActivity.class);
				intent.putExtra("app_or", "1");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		about_todaka.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), NewsWebActivity.class);
				intent.putExtra(
						"article_id",
						"1");
				intent.putExtra("title", "关于通达卡");
				startActivity(intent);
			}
		});

		checkupdate_rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The reply arrives as /check_app in OnMessageResponse; userInfoModel is assigned
				// further down in onCreateView, before any click can occur.
				userInfoModel.getLastVersion();
			}
		});

		uid = shared.getString("uid", "");
		// Keeps an existing model when the view is rebuilt, but the response listener is added
		// again on every onCreateView.
		if (userInfoModel == null)
			userInfoModel = new UserInfoModel(getActivity());
		userInfoModel.addResponseListener(this);

		// 初始化用户状态
		if (uid.equals(""))
		{
			String click = mContext.getResources().getString(com.calnevio.R.string.click_to_login);
			mine_name_tv.setText(click);
			user_name = mine_name_tv.getText().toString();
		}
		else
		{
			user_name = shared.getString(USER_NAME, "");
			mine_name_tv.setText(user_name);
			// 获取我的资料
			userInfoModel.getUserInfo();
		}

		// The /cart/list reply only refreshes the tab-bar cart count through TabsFragment.
		shoppingCartModel = new ShoppingCartModel(getActivity());
		shoppingCartModel.addResponseListener(this);
		shoppingCartModel.homeCartList();
		return view;
	}

	public void onResume()
	{
		// Re-read on every resume so that a sign-in or sign-out finished on another screen is
		// picked up before clicks are handled.
		uid = shared.getString("uid", "");
		if (!uid.equals(""))
		{
			// 获取我的资料
			userInfoModel.getUserInfo();
		}
		else
		{
			mine_name_tv.setText("点击此处登录");
		}
		isRefresh = false;
		shoppingCartModel.homeCartList();
		MobclickAgent.onPageStart("Profile");
		// Must run after uid is refreshed above, because it only acts when uid is empty.
		changeShopCartNum();
		super.onResume();
	}

	/**
	 * When signed out, zeroes the shared cart count and posts message 5 to TabsFragment's handler.
	 */
	private void changeShopCartNum()
	{
		if (uid.equals(""))
		{
			ShoppingCartModel.getInstance().goods_num = 0;
			if (ShoppingCartModel.getInstance() != null && ShoppingCartModel.getInstance().goods_num == 0)
			{
				TabsFragment.mHandler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Needs user to have been set from userInfoModel first. The label changes only for a non-empty
	 * name that differs from user_name; for example, after onPause user_name is "", so a reply
	 * with name "Li" is written, while a name equal to the cached one is skipped.
	 */
	public void setUserInfo()
	{
		if (!MyUtils.isEmpty(user.name))
		{
			if (!user_name.equals(user.name))
			{
				mine_name_tv.setText(user.name);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// The row id is ignored when signed out: any tap starts sign-in with request code
		// USERINFO_RETURN.
		if (uid.equals(""))
		{
			isRefresh = true;
			intent = new Intent(getActivity(), A0_SigninActivity.class);
			startActivityForResult(intent, USERINFO_RETURN);
			getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		}
		else
		{
			switch (v.getId())
			{

				case com.calnevio.R.id.profile_head_address_manage:
					intent = new Intent(getActivity(), F0_AddressListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

					break;
				case com.calnevio.R.id.mine_login_rl:
					// Also needs SESSION to hold a uid; if it doesn't, the tap does nothing.
					if (!uid.equals("") && SESSION.getInstance().uid != null)
					{
						intent = new Intent(getActivity(), E1_UserInfo.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
					}
					break;

				case com.calnevio.R.id.mine_wdgwc_rl:
					intent = new Intent(getActivity(), C0_ShoppingCartActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;

				case com.calnevio.R.id.mine_wdzd_rl:
					intent = new Intent(getActivity(), E2_My_TopOrderActivity.class);
					// Request code 2 makes onActivityResult reload user info when the order screen
					// returns.
					startActivityForResult(intent, 2);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;

				case com.calnevio.R.id.mine_wdkb_rl:
					intent = new Intent(getActivity(), MyToDaKaBagActivity.class);
					// This is the only row that opens without a transition animation.
					startActivityForResult(intent, USERINFO_RETURN);
					break;

				case com.calnevio.R.id.mine_wdsc_rl:
					intent = new Intent(getActivity(), E5_CollectionFavoriteFragment.class);
					startActivityForResult(intent, 2);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;

				case com.calnevio.R.id.mine_buycard_rl:
					intent = new Intent(getActivity(), E7_GOUKA.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Pull-down handler: when signed in, the spinner is stopped by the /user/info reply, whether
	 * it succeeds or fails.
	 */
	public void onRefresh(int id)
	{
		if (!uid.equals(""))
		{
			userInfoModel.getUserInfo();
		}
		else
		{
			// Signed out there is nothing to reload.
			xlistView.stopRefresh();
		}
	}

	public void onLoadMore(int id)
	{
	}

	/**
	 * resultCode is not checked, so any return with code 2 or 6 reloads user info if the cached
	 * uid is non-empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 || requestCode == USERINFO_RETURN)
		{
			if (!uid.equals(""))
			{
				userInfoModel.getUserInfo();
			}
		}

	}

	/**
	 * A reply counts as a success only when status.succeed is 1; a success is then routed by URL
	 * suffix.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{

		STATUS mySta = new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		if (mySta.succeed == 1)
		{
			if (url.endsWith("/cart/list"))
			{
				/* 设置tabhost上的购物车数量 */
				TabsFragment.setShoppingcartNum();
			}
			else if (url.endsWith("/user/info"))
			{
				// Ends the pull-down animation that onRefresh started and stamps the refresh time.
				xlistView.stopRefresh();
				xlistView.setRefreshTime();
				user = userInfoModel.user;
				setUserInfo();

			}
			else if (url.endsWith("/check_app"))
			{
				// An update dialog appears only when UserInfoModel.ljdz is non-empty; otherwise a
				// successful check shows nothing.
				if (!TextUtils.isEmpty(UserInfoModel.ljdz))
				{
					MyAddressDialog dialog = new MyAddressDialog();
					dialog.showUpdateDialog(mContext, "更新最新版本", UserInfoModel.ljdz);
				}
			}
		}
		else
		{
			// A failed user-info reply also ends the pull-down animation.
			if (url.endsWith("/user/info"))
			{
				xlistView.stopRefresh();
			}
			// Any failed request shows its error text, including cart and version-check failures.
			MyUtils.showShort(mySta.error_desc);
		}
	}

	public void onPause()
	{
		// Clearing the cached name makes the next setUserInfo call write any non-empty name.
		user_name = "";
		MobclickAgent.onPageEnd("Profile");
		super.onPause();
	}
}
