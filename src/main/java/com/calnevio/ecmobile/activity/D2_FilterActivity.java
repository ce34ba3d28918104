/*
 * Search screen with a spinner that picks product or store search, a keyword box that suggests
 * entries from saved history, and two grids of popular shops and goods. The shop and goods lists
 * are fetched once, sorted by "collects DESC". onCreate sets up the views, then the search box,
 * then the fetches. Replies come back through OnMessageResponse, which copies each model's static
 * result list into a field and builds that grid's adapter. A tapped grid cell or a submitted
 * keyword opens B1_ProductListActivity or B1_StoreListActivity with a "keywords" extra.
 */
package com.calnevio.ecmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.model.GoodsListModel;
import com.calnevio.ecmobile.model.ShopListModel;
import com.calnevio.ecmobile.protocol.FILTER;
import com.calnevio.ecmobile.protocol.MERCHANTS;
import com.calnevio.ecmobile.protocol.MERCHANTS_FILTER;
import com.calnevio.ecmobile.protocol.SIMPLEGOODS;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class D2_FilterActivity extends BaseActivity implements BusinessResponse {

	private TextView back;
	private Spinner mSpinner; // 下拉选择框
	private AutoCompleteTextView search_text_edt = null;

	private GridView productGridView;
	private GridView shopGridView;
	
	/**
	 * Built in initData. GridViewAdapter gives it to the first three shop cells: fill parent both
	 * ways with a 45-pixel bottom margin.
	 */
	private LinearLayout.LayoutParams params;
	private FILTER filter = new FILTER();
	private GridViewAdapter shopGridviewAdapter;
	private SimpleAdapter simpelAdapter;
	private ArrayAdapter<String> arr_adapter = null;
	private GoodsListModel dataModel;

	private ArrayList<SIMPLEGOODS> goodsList;
	private ArrayList<MERCHANTS> shopList;
	
	/**
	 * One map per goods item, each holding only the "text" key; from and to bind that key to
	 * R.id.text in class_item.
	 */
	private ArrayList<Map<String, Object>> simpleList;
	private String[] from = { "text"};
	private int[] to = { R.id.text};
	private Map<String, Object> mapName = null;
	private ShopListModel shopModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.d2_filter);

		// Views are looked up before initData starts the fetches, because the reply handlers fill
		// shopGridView and productGridView.
		initView();
		initSearch();
		initData();
	}

	private void initData() {
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 45);		
		shopModel = new ShopListModel(this);
		MERCHANTS_FILTER merchant_filte = new MERCHANTS_FILTER();
		// Results are ordered by collection count, highest first; the same sort string goes to the
		// goods filter below.
		merchant_filte.sort_by = "collects DESC";
		// PAGE_COUNT is static, so setting 9 here changes the page size for every ShopListModel,
		// not only this one; the same holds for GoodsListModel below.
		ShopListModel.PAGE_COUNT = 9;
		shopModel.fetchPreSearch(merchant_filte);
		shopModel.addResponseListener(this);
		
		dataModel = new GoodsListModel(this);
		GoodsListModel.PAGE_COUNT = 9;
		filter.intro="collects DESC";
		dataModel.fetchPreSearch(filter);
		dataModel.addResponseListener(this);

	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shopGridView = (GridView) findViewById(R.id.search_gv);
		productGridView = (GridView) findViewById(R.id.product_gv);

		mSpinner = (Spinner) findViewById(R.id.search_type_spinner);
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item);
		// Entries from the spingarr resource are added one by one in array order, so the spinner
		// position matches the array index.
		String[] strarr = this.getResources().getStringArray(R.array.spingarr);

		for (int i = 0; i < strarr.length; i++) {

			adapter.add(strarr[i]);

		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinner.setAdapter(adapter);

		mSpinner.setSelection(0, true);
	}

	private void initSearch() {
		search_text_edt = (AutoCompleteTextView) findViewById(R.id.search_text_edt);
		SharedPreferences settings = getSharedPreferences("search_history", MODE_PRIVATE);

		// History is stored as one comma-separated string; when the key is absent, the single
		// default entry is used.
		String history[] = settings.getString("history", "新百").split(",");
		
		
		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1);

		arr_adapter.addAll(history);

		// With more than 50 entries, the adapter is replaced by one built from the first 50; for
		// 60 saved entries, indexes 0 to 49 are suggested.
		if(history.length > 50) {

			String newString[] = new String[50];
			System.arraycopy(history, 0, newString, 0, 50);

			// 只保留前50条记录
			arr_adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, newString);

		}

		search_text_edt.setAdapter(arr_adapter);

		search_text_edt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean return_Boolean = false;
						// Fires on the keyboard's search action or on an Enter key; event can be
						// null for editor actions, so it is checked first.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							Intent searchIntent = new Intent();
							searchIntent.putExtra("keywords",search_text_edt.getText().toString());
							String word = "";
							if (search_text_edt.getText().toString().length()<0) {
								word  = "";
							}else {
								word = search_text_edt.getText().toString();
							}
							// ArrayAdapter returns the position as the item id, so 1 means the
							// second spingarr entry opens product search; every other choice opens
							// store search.
							if (mSpinner.getSelectedItemId() == 1) {
								Intent intent = new Intent(
										D2_FilterActivity.this,
										B1_ProductListActivity.class);
								intent.putExtra("keywords", word);
								startActivity(intent);
							}else {
								Intent intent = new Intent(
										D2_FilterActivity.this,
										B1_StoreListActivity.class);
								intent.putExtra("keywords", word);
								startActivity(intent);
							}
							// Returning true consumes the action, so the keyboard does not also
							// handle it.
							return_Boolean = true;
						}
						return return_Boolean;
					}
				});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS mySta =  new STATUS();
		mySta.fromJson(jo.optJSONObject("status"));
		// succeed equal to 1 means success; anything else shows the server's error_desc as a short
		// message.
		if (mySta.succeed ==1 ) {
			
			// Replies are told apart by the path the URL ends with. Results are read from the
			// models' static lists, not from jo.
			if (url.endsWith("/merchant/search")) {
				// An empty result leaves whatever the grid already shows.
				if (ShopListModel.simpleshopList.size() > 0) {
					shopList = new ArrayList<MERCHANTS>();
					shopList.addAll(ShopListModel.simpleshopList);
					initShop();
				}
			}else {
				// Reached only when the merchant check failed, which matters because
				// "/merchant/search" also ends with "/search".
				if (url.endsWith("/search")) {
					if (GoodsListModel.simplegoodsList.size() == 0) {
						return;
					}
					// A new list is made so that the adapter and the click handler keep indexing
					// the same entries even if the model's static list changes later.
					goodsList = new ArrayList<SIMPLEGOODS>();
					goodsList.addAll(GoodsListModel.simplegoodsList);
					initGoods();
				}
			}
		}else {
			MyUtils.showShort(mySta.error_desc);
		}
		
		
		
	}

	private void initShop() {
		
		// A fresh adapter is made on every shop reply, over the list just copied.
		shopGridviewAdapter = new GridViewAdapter(shopList);
		
		shopGridView.setAdapter(shopGridviewAdapter);
		shopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(D2_FilterActivity.this,B1_StoreListActivity.class);
				// The tapped shop's category, merchant, area, district and metro ids are passed
				// on, with its name as the keywords.
				intent.putExtra("category_id",shopList.get(position).cat_id);
				intent.putExtra("merchant_id",shopList.get(position).merchant_id );
				intent.putExtra("area_id",shopList.get(position).area_id);
				intent.putExtra("district_id",shopList.get(position).district_id );
				intent.putExtra("metro_id",shopList.get(position).metro_id );
				intent.putExtra("keywords",shopList.get(position).merchant_name );
				startActivity(intent);
			}
		});
		
		
	}

	@Override
	protected void onStart() {

		super.onStart();
	}


	private void initGoods() {
		// Rebuilt in the same order as goodsList, so a grid position indexes both lists alike.
		simpleList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < goodsList.size(); i++) {
			mapName = new HashMap<String, Object>();
			mapName.put("text", goodsList.get(i).name);
			simpleList.add(mapName);
		}
		
		simpelAdapter = new SimpleAdapter(this, simpleList, R.layout.class_item, from, to);
		productGridView.setAdapter(simpelAdapter);

		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(D2_FilterActivity.this,B1_ProductListActivity.class);
				// The goods name becomes the keyword for the product list search.
				intent.putExtra("keywords",goodsList.get(position).name );
				startActivity(intent);
			}
		});
		
		
	}
	
	/**
	 * An inner class, so it can use the activity's params and its context for the inflater.
	 */
	class GridViewAdapter extends BaseAdapter
	{
		ArrayList<MERCHANTS> arraylist;
		
		LayoutInflater layoutInfalter;
		public GridViewAdapter(ArrayList<MERCHANTS> arraylist) {
			this.arraylist = arraylist;			
			this.layoutInfalter = LayoutInflater.from(D2_FilterActivity.this);
		}

		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return arraylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return arraylist.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is offered; otherwise the holder set on the
			// recycled view is reused.
			if( null == convertView ) {
				convertView = layoutInfalter.inflate(R.layout.class_item, null);

				// Creates a ViewHolder and stores a reference to the text view
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				// Keeps the layout's own params so cells at position 3 and beyond can be restored
				// when reused.
				viewHolder.params = viewHolder.text.getLayoutParams();

				convertView.setTag(viewHolder);
			}
			
			ViewHolder viewHolder = (ViewHolder)convertView.getTag();	
			// Only the first three cells get the margin params; a recycled cell gets its own back.
			if (position < 3) {
				viewHolder.text.setLayoutParams(params);
				viewHolder.text.setText(arraylist.get(position).merchant_name);
			}else {
				viewHolder.text.setLayoutParams(viewHolder.params);
				viewHolder.text.setText(arraylist.get(position).merchant_name);	
			}
						
			
			
			return convertView;
		}
		
		class ViewHolder {
			TextView text;		
			ViewGroup.LayoutParams params;
		}
	}

}
