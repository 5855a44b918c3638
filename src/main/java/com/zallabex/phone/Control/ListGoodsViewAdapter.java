/*
 * Adapter over a shared list of goods maps with two display modes chosen by type. Type 1 packs two
 * items per row into ListDoubleGoodsView, and type 2 shows one item per row in
 * ListSingleGoodsView. Any other type hands back the recycled view unchanged.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ListGoodsViewAdapter extends BaseAdapter {

	private Context context;
	private int type = 1;
	
	public ListGoodsViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {

		this.context = context;
		
		this.data = data;
	}

	public ArrayList<HashMap<String, String>> data;

	public int getCount() {
		int count = data.size();
		// In paired mode the row count rounds up. For example, 5 items give 5/2+1 = 3 rows.
		if(type == 1){
			if(count%2 == 1)
				count = (count/2)+1;
			else
				count = count/2;
		}
		return count;
	}

	/**
	 * This indexes the raw item list even in paired mode, where pos is a row index.
	 */
	public Object getItem(int pos) {
		return data.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Unlike RemoveData, this does not notify the list view.
	 */
	public void AddJSONObject(HashMap<String, String> item) {
		data.add(item);
	}
	
	public void Clear(){
		data.clear();
	}

	public View getView(int pos, View view, ViewGroup parent) {

		if(type == 1){
			ListDoubleGoodsView listview;
			if(view != null && view instanceof ListDoubleGoodsView){
				listview = (ListDoubleGoodsView) view;
			}else{
				listview = new ListDoubleGoodsView(context);
			}
			// Row pos covers items 2*pos and 2*pos+1. With 5 items, row 2 has only item 4, so it
			// gets a null right item.
			if(data.size()>((pos)*2)+1){
				listview.SetInfo(data.get((pos)*2), 
						data.get(((pos)*2)+1));
			}else{
				listview.SetInfo(data.get((pos)*2), null);
			}
			return listview;
		}else{
			if(type == 2){
				ListSingleGoodsView listview;
				if(view != null && view instanceof ListSingleGoodsView){
					listview = (ListSingleGoodsView) view;
				}else{
					listview = new ListSingleGoodsView(context);
				}
				
				listview.SetInfo(data.get(pos));
				return listview;
			}else{
				return view;
			}
		}
	}

	/**
	 * The notify makes the list re-query getCount, whose value depends on type.
	 */
	public void ChangeType(int type) {
		this.type = type;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only the first item whose "id" matches is removed. A null goodsid throws.
	 */
	public void RemoveData(String goodsid){
		for(int i=0;i<data.size();i++){
			if(goodsid.equals(data.get(i).get("id"))){
				data.remove(i);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
}
