/*
 * Hosts the favorites screen as a two-page ViewPager: the shop list is page 0 and the goods list
 * is page 1. Each tab header maps to one page. A tap calls setShadeBackgroung to reset both
 * headers, then highlights the tapped one and moves the pager to its index.
 */
package com.calnevio.ecmobile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.R;

import java.util.ArrayList;

public class E5_CollectionFavoriteFragment extends FragmentActivity implements
		View.OnClickListener {
	private RelativeLayout sd, sp;
	private TextView sj_tv, sp_tv;
	private View sj_view, sp_view;
	private ViewPager favorite_vp;
	
	private E5_CollectionGoodsFragment goodsFragment;
	private E5_CollectionShopFragment shopFragment;

	private ArrayList<Fragment> fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated and wired by initView before it becomes the content view.
		View mainView = getLayoutInflater().inflate(R.layout.mine_favorite, null);
		initView(mainView);
		setContentView(mainView);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("ResourceAsColor")
	private void initView(View mainView) {
		ImageView back = (ImageView) mainView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sd = (RelativeLayout) mainView.findViewById(R.id.sj_rl);
		sp = (RelativeLayout) mainView.findViewById(R.id.sp_rl);

		sj_view = mainView.findViewById(R.id.sj_view);
		sp_view = mainView.findViewById(R.id.sp_view);

		sj_tv = (TextView) mainView.findViewById(R.id.sj_tv);
		sp_tv = (TextView) mainView.findViewById(R.id.sp_tv);

		favorite_vp = (ViewPager) mainView.findViewById(R.id.favorite_vp);

		goodsFragment = new E5_CollectionGoodsFragment();
		shopFragment = new E5_CollectionShopFragment();
		
		fragment = new ArrayList<Fragment>();
		// The order of this list sets the page indices: shop at 0 matches the sj tab, and goods at
		// 1 matches the sp tab.
		fragment.add(shopFragment);
		fragment.add(goodsFragment);
		
		MyViewAdapter myAdapter = new MyViewAdapter(getSupportFragmentManager(), fragment);
		favorite_vp.setAdapter(myAdapter);
		favorite_vp.setCurrentItem(0); // 设置初始显示第一个页面

		// 默认选中第一个选项卡
		sj_tv.setTextColor(getResources().getColor(com.calnevio.R.color.main_color));
		sj_view.setVisibility(View.VISIBLE);

		sd.setOnClickListener(this);
		sp.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		// Both tabs are reset first, so that only the tab set by the case below ends up
		// highlighted.
		setShadeBackgroung();
		switch (v.getId()) {

		case R.id.sj_rl:
			sj_tv.setTextColor(getResources().getColor(com.calnevio.R.color.main_color));
			sj_view.setVisibility(View.VISIBLE);
			favorite_vp.setCurrentItem(0);
			break;

		case R.id.sp_rl:
			sp_tv.setTextColor(getResources().getColor(com.calnevio.R.color.main_color));
			sp_view.setVisibility(View.VISIBLE);
			favorite_vp.setCurrentItem(1);
			break;

		}
	}

	/*
	 * 重置两个选项卡的指示条及颜色
	 */
	@SuppressLint("ResourceAsColor")
	private void setShadeBackgroung() {
		sj_view.setVisibility(View.INVISIBLE);
		sp_view.setVisibility(View.INVISIBLE);

		sj_tv.setTextColor(getResources().getColor(com.calnevio.R.color.collect_tv_default));
		sp_tv.setTextColor(getResources().getColor(com.calnevio.R.color.collect_tv_default));

	}
	
	/**
	 * Serves pages straight from the list given to the two-argument constructor: position indexes
	 * that list, and its size is the page count.
	 */
	public class MyViewAdapter extends FragmentPagerAdapter{
		private ArrayList<Fragment> fragment;

		public MyViewAdapter(FragmentManager fm) {
			super(fm);
		}
		public MyViewAdapter(FragmentManager fm, ArrayList<Fragment> fragments){
			super(fm);
			fragment = fragments;
		}
		@Override
		public Fragment getItem(int position) {
			return fragment.get(position);
		}

		@Override
		public int getCount() {
			return fragment.size();
		}
	}
}
