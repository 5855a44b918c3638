package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of the home list. It holds the same list HomeView keeps changing, and each row is a
 * ListHomeChildView that builds its own child from the row data.
 */
public class ListHomeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ListHomeViewData> data;

	public ListHomeAdapter(Context context, ArrayList<ListHomeViewData> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHomeChildView view;
		if (convertView instanceof ListHomeChildView)
			view = (ListHomeChildView) convertView;
		else
			view = new ListHomeChildView(context);
		view.SetInfo(data.get(position));
		return view;
	}
}
