package com.zallabex.phone.Base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows above the cells. Each header takes the first cell of a row of its
 * own and is measured at the grid's full width; the other cells of that row stay empty. Item
 * positions given to listeners count these header cells.
 */
public class HeaderGridView extends GridView {
	private ArrayList<HeaderLayout> headerViews = new ArrayList<>();
	private HeaderAdapter headerAdapter;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		HeaderLayout layout = new HeaderLayout(getContext());
		layout.addView(v);
		headerViews.add(layout);
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	// Every new adapter is wrapped, so the headers stay across adapter changes.
	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = new HeaderAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is only known after measuring.
		if (headerAdapter != null && headerAdapter.numcolumns != Math.max(getNumColumns(), 1)) {
			headerAdapter.numcolumns = Math.max(getNumColumns(), 1);
			headerAdapter.notifyDataSetChanged();
		}
	}

	// Measured at the grid's full width instead of one column.
	private class HeaderLayout extends FrameLayout {
		public HeaderLayout(Context context) {
			super(context);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	// The empty rest of a header row, as tall as its header so the next row starts below it.
	private class EmptyView extends View {
		HeaderLayout header;

		public EmptyView(Context context, HeaderLayout header) {
			super(context);
			this.header = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		ListAdapter adapter;
		int numcolumns = 1;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			if (adapter != null) {
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}
		}

		private int headerCount() {
			return headerViews.size() * numcolumns;
		}

		@Override
		public int getCount() {
			return headerCount() + (adapter == null ? 0 : adapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			return position < headerCount() ? null : adapter.getItem(position - headerCount());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCount() ? -1 : adapter.getItemId(position - headerCount());
		}

		@Override
		public boolean hasStableIds() {
			return adapter != null && adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter == null ? 1 : adapter.getViewTypeCount();
		}

		// Header cells are never recycled.
		@Override
		public int getItemViewType(int position) {
			return position < headerCount() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCount());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCount() && adapter.isEnabled(position - headerCount());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCount()) {
				HeaderLayout header = headerViews.get(position / numcolumns);
				if (position % numcolumns == 0) {
					return header;
				}
				return new EmptyView(getContext(), header);
			}
			return adapter.getView(position - headerCount(), convertView, parent);
		}
	}
}
