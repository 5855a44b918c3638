/*
 * Panel for choosing a product variant. SetInfo turns the product JSON into red promotion labels,
 * one ListSkuView row of ProductButtons per spec group, and stored lookup maps. A tap records that
 * row's value in select_sku. get_product_id then joins the values with commas, finds the product
 * whose productlist value matches, and passes its store and market values to
 * ProductDetailsActivity.ChangeInfo. GetProductID returns the purchase id, falling back to the
 * first product_items key when no spec rows exist.
 */
package com.zallabex.phone.ProductDetails;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FlowLayout;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsSkuView extends BaseView {
	TextView down_view;
	LinearLayout listsku;
	FlowLayout listactivity;
	Button btn_distribution;
	JSONObject productlist;
	JSONObject productstore;
	JSONObject productmarket;
	/**
	 * "0" means no full combination matches yet; get_product_id resets it to "0" before every
	 * search.
	 */
	String productid = "0";
	String defaultproduct_id = "0";
	public ProductDetailsSkuView(Context context) {
		super(context);
		CreateView();
	}

	public ProductDetailsSkuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateView();
	}
	
	public void CreateView() {
		if (isInEditMode()) {
			return;
		}
		down_view = (TextView) findViewById(R.id.sku_down_view);
		btn_distribution = (Button) findViewById(R.id.btn_distribution);
		listactivity = (FlowLayout) findViewById(R.id.list_activity);
		listsku = (LinearLayout) findViewById(R.id.listsku);
		btn_distribution.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires this view to sit inside a ProductDetailsActivity.
				ProductDetailsActivity activity = (ProductDetailsActivity)GetBaseActivity();
				activity.ToDistribution();
			}
		});
	}

	@Override
	protected void viewFirstLoad() {
		if (isInEditMode()) {
			return;
		}
		// Space left below down_view: for example, root height 1200, down_view top 300, own top
		// 400 and down_view height 50 give 450.
		int value = GetBaseActivity().view.getHeight() - down_view.getTop() - getTop() - down_view.getHeight();
		if (value >= 0) {
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) listactivity.getLayoutParams();
			listactivity.setLayoutParams(para);
		}
	}
	
	public void SetInfo(JSONObject data) throws JSONException 
	{
		// product_items must have at least one key; keys().next() on an empty object throws
		// NoSuchElementException.
		defaultproduct_id = data.getJSONObject("product_items").keys().next();
		int padding = Default.dip2px(6, getContext());
		JSONObject pmt = data.getJSONObject("pmt");
		// INVISIBLE hides the promotion area but keeps its space in the layout.
		if (pmt.length() == 0) {
			listactivity.setVisibility(View.INVISIBLE);
		}
		for (Iterator<String> iterator = pmt.keys();iterator.hasNext();) {
			String type = iterator.next();
			JSONObject njson = pmt.getJSONObject(type);
			// Only the first key of each promotion object is shown, as "key:value".
			String key = njson.keys().next();
			TextView lab_name = new TextView(getContext());
			listactivity.addView(lab_name);
			// Params are read after addView because a new TextView has none until a parent assigns
			// them.
			ViewGroup.LayoutParams para = lab_name.getLayoutParams();
			para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			para.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lab_name.setText(key + ":" + njson.getString(key));
			lab_name.setTextColor(Color.WHITE);
			lab_name.setTextSize(13.0f);
			lab_name.setPadding(padding, 0, padding, 0);
			lab_name.setBackgroundColor(Color.RED);
			lab_name.setLayoutParams(para);
		}
		JSONObject sku = data.getJSONObject("sku");
		productlist = sku.getJSONObject("productlist");
		productstore = sku.getJSONObject("productstore");
		productmarket = sku.getJSONObject("productmarket");
		JSONArray model_sku = data.getJSONObject("spec_desc").getJSONArray("model_sku");
		// Hiding listsku with GONE is what later makes GetProductID use defaultproduct_id.
		if (model_sku.length() <= 0) {
			listsku.setVisibility(View.GONE);
		}
		else {
			for (int i = 0; i < model_sku.length(); i++) {
				JSONObject njson = model_sku.getJSONObject(i);
				String key = njson.keys().next();
				JSONObject group = njson.getJSONObject(key);
				ListSkuView listview = new ListSkuView(getContext());
				// Rows are appended in order and each SetInfo adds one select_sku slot, so index i
				// is this row's slot.
				listview.index = i;
				listview.SetInfo(group, data,model_sku.length());
				listsku.addView(listview);
			}
			// A single group holding a single option is selected automatically, so productid
			// resolves without a tap.
			if (listsku.getChildCount() == 1) {
				ListSkuView listview = (ListSkuView)listsku.getChildAt(0);
				if(listview.listview.getChildCount() == 1)
				{
					ProductButton productButton = (ProductButton)listview.listview.getChildAt(0);
					listview.onClick(productButton);
				}
			}
			
		}
		
		if(data.has("distribution_status"))
		{
			final String status = data.getString("distribution_status");
			// "2" shows the button and any other value hides it; without the key, the visibility
			// set by the layout stays.
			if("2".equals(status))
			{
				btn_distribution.setVisibility(View.VISIBLE);
			}else
			{
				btn_distribution.setVisibility(View.GONE);
			}
		}
	}
	
	public String GetProductID() {
		String reID = null;
		if (listsku.getVisibility() == View.GONE) {
			reID = defaultproduct_id;
		}
		else if (productid == "0") {
			MessageBox.Show("请先选择一项您要购买的商品", getContext());
		}
		else {
			reID = productid;
		}
		return reID;
	}
	
	public String GetProductIDNoDefault() {
		String id = "";
		// Unlike GetProductID, gives "" instead of the default product when there are no spec
		// rows.
		if (listsku.getVisibility() != View.GONE) {
			id = productid;
		}
		return id;
	}
	
	class ListSkuView extends BaseView implements OnClickListener {
		TextView lab_name = (TextView) findViewById(R.id.lab_name);
		FlowLayout listview = (FlowLayout) findViewById(R.id.list_view);
		public int index = 0;
		
		public void SetInfo(JSONObject data,JSONObject parentdata ,int count) throws JSONException {
			// Kept so onClick can restyle options by stock.
			this.parentdata = parentdata;
			// Reserves this row's slot in the outer select_sku, empty until an option is tapped.
			select_sku.add("");
			lab_name.setText(data.getString("title"));
			JSONObject skulist = data.getJSONObject("skulist");
			for (Iterator<String> iterator = skulist.keys();iterator.hasNext();) {
				String type = iterator.next();
				// with a single spec group, options that are off the market are not shown
				if(count == 1 && isMarketable(parentdata,type))
				{
					continue;
				}
				ProductButton lab_value = new ProductButton(getContext());
				listview.addView(lab_value);
				// skuStrs stays parallel to listview's children, so onClick can look up child i;
				// the skip above adds to neither.
				skuStrs.add(type);
				lab_value.skuname = type;
				lab_value.ChangeSize(skulist.getString(type));
				int color = Color.parseColor("#383838");
				if(isNoStore(parentdata,type))
				{
					color = Color.parseColor("#999999");
					lab_value.setBackgroundResource(R.drawable.lab_value_nostore);
				}else 
				{
					color = Color.parseColor("#383838");
					lab_value.setBackgroundResource(R.drawable.lab_value);
				}
				lab_value.setTextColor(color);
				lab_value.setOnClickListener(this);
			}
		}
		
		private JSONObject parentdata;
		private List<String> skuStrs = new ArrayList<String>();
		public ListSkuView(Context context) {
			super(context);
		}

		public ListSkuView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private boolean isNoStore(JSONObject parentdata,String mysku) throws JSONException
		{
			boolean isNoStore = false;
			JSONObject product_items = parentdata.getJSONObject("product_items");
			for (Iterator<String> iterator = product_items.keys();iterator.hasNext();) {
				String productid = iterator.next();
				JSONObject njson = product_items.getJSONObject(productid);
				String spec_desc = njson.getString("spec_desc");
				if(!mysku.equals(spec_desc))
				{
					continue;
				}
				int store = Integer.parseInt(njson.getString("store"));
				if(store == 0)
				{
					isNoStore = true;
					break;
				}
			}
			
			return isNoStore;
		}
		
		public boolean isMarketable(JSONObject parentdata,String mysku) throws JSONException
		{
			boolean isNo = false;
			JSONObject product_items = parentdata.getJSONObject("product_items");
			for (Iterator<String> iterator = product_items.keys();iterator.hasNext();) {
				String productid = iterator.next();
				JSONObject njson = product_items.getJSONObject(productid);
				String spec_desc = njson.getString("spec_desc");
				if(!mysku.equals(spec_desc))
				{
					continue;
				}
				String marketable = njson.getString("marketable");
				if("0".equals(marketable))
				{
					isNo = true;
					break;
				}
			}
			return isNo;
		}
		
		@Override
		public void onClick(View sender) {
			ProductButton lab_value = (ProductButton)sender;
			// Every option is restyled by stock first, then only the tapped one gets the
			// highlight.
			for (int i = 0; i < listview.getChildCount(); i++) {
				ProductButton view = (ProductButton) listview.getChildAt(i);
				int color = 0;
				try {
					if(isNoStore(parentdata, skuStrs.get(i)))
					{
						color = Color.parseColor("#999999");
						view.setBackgroundResource(R.drawable.lab_value_nostore);
					}else 
					{
						color = Color.parseColor("#383838");
						view.setBackgroundResource(R.drawable.lab_value);
					}
					view.setTextColor(color);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			lab_value.setTextColor(Color.parseColor("#f63b80"));
			lab_value.setBackgroundResource(R.drawable.lab_value1);
			// Stores the choice in this row's slot, then recomputes the product id from all slots.
			select_sku.set(index, lab_value.skuname);
			get_product_id();
		}
	}
	
	class ProductButton extends TextView
	{
		public String skuname = "";
		public ProductButton(Context context) {
			super(context);
		}
		
		public void ChangeSize(String sizestr)
		{
			int padding = Default.dip2px(12, getContext());
			int color = Color.parseColor("#383838");
			// Non-null only because SetInfo adds the button to listview before calling this.
			ViewGroup.LayoutParams para = getLayoutParams();
			para.height = Default.dip2px(30, getContext());
			para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			setLayoutParams(para);
			setText(sizestr);
			setBackgroundResource(R.drawable.lab_value);
			setTextColor(color);
			setTextSize(13.0f);
			setGravity(Gravity.CENTER);
			setPadding(padding, 0, padding, 0);
		}
	}
	
	/**
	 * One entry per spec row, in row order; "" until that row is chosen.
	 */
	ArrayList<String> select_sku = new ArrayList<String>();
	public void get_product_id() {
		try {
			String sku = get_now_sku();
			productid = "0";
			for (Iterator<String> iterator = productlist.keys();iterator.hasNext();) {
				String key = iterator.next();
				// For example, select_sku ["Red","XL"] gives "Red,XL", and an entry
				// "1024":"Red,XL" sets productid to "1024"; if several match, the last one seen
				// wins.
				if (sku.equals(productlist.getString(key))) {
					productid =  key;
				}
			}
			if (!"0".equals(productid)) {
				ProductDetailsActivity activity = (ProductDetailsActivity) GetBaseActivity(); 
				// Store and market values are keyed by the joined sku string, not by product id.
				activity.ChangeInfo(productstore.getString(sku), productmarket.getString(sku), productid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String get_now_sku() {
		String sku = "";
		for (int i = 0; i < select_sku.size(); i++) {
			// Commas go only between entries, so one row gives just its value.
			if (i != 0) {
				sku += ",";
			}
			sku += select_sku.get(i);
		}
		return sku;
	}
	
}
