/*
 * Reads every picture path from the media store, shows them in a three-column grid and lets the
 * user toggle pictures into a bounded selection. The click handler and the adapter share allpath
 * and selectpath, and each tap redraws the grid and the button caption. The done button hands
 * selectpath to BackActivity in an Intent.
 */
package com.zallabex.phone.ImageSelect;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to selectcount pictures from the device. "完成" returns "imagegroup", the ArrayList of
 * the chosen file paths in the order they were picked; back returns nothing.
 */
public class ImageGroupActivity extends BaseActivity {
	// 最多可选数量, set by the caller before opening.
	public static int selectcount;

	GridView list_view;
	Button btn_ok;
	/**
	 * Every picture path in query order; grid position n shows allpath.get(n).
	 */
	ArrayList<String> allpath = new ArrayList<String>();
	/**
	 * Picked paths in pick order; a path appears at most once, because tapping a picked path
	 * removes it.
	 */
	ArrayList<String> selectpath = new ArrayList<String>();
	ImageGroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		AddTitle("选择图片");

		// Loaded before the adapter is set, so the grid's first layout already sees every path;
		// the adapter reads allpath directly and keeps no copy.
		LoadImagePath();

		list_view = (GridView) findViewById(R.id.list_view);
		adapter = new ImageGroupAdapter();
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A second tap unpicks; a pick past selectcount is refused.
				String path = allpath.get(position);
				if (selectpath.contains(path)) {
					// With a String argument this is remove(Object), so it drops the matching path
					// rather than an index.
					selectpath.remove(path);
				} else if (selectpath.size() < selectcount) {
					selectpath.add(path);
				} else {
					MessageBox.Toast("最多选择" + selectcount + "张图片", ImageGroupActivity.this);
				}
				// Redraws so the frames follow selectpath, even when a pick was refused.
				adapter.notifyDataSetChanged();
				ChangeCount();
			}
		});

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty selection still returns the extra, as an empty list.
				intent.putStringArrayListExtra("imagegroup", selectpath);
				BackActivity(intent);
			}
		});
		// Sets the caption before any tap, e.g. 完成(0/9).
		ChangeCount();
	}

	// Pictures on the device, newest first. No pictures, or no access, gives an empty grid.
	private void LoadImagePath() {
		try {
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// A null cursor leaves allpath empty.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Skips rows whose file is gone, so deleted pictures leave no empty cells.
					if (path != null && new File(path).exists()) {
						allpath.add(path);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ChangeCount() {
		btn_ok.setText("完成(" + selectpath.size() + "/" + selectcount + ")");
	}

	class ImageGroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allpath.size();
		}

		@Override
		public Object getItem(int position) {
			return allpath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its size and padding, but its frame and picture must be set
			// again because it may have shown another path.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				// Square cells, three to a row.
				int width = Default.getScreenWidth(ImageGroupActivity.this) / 3;
				imageView = new ImageView(ImageGroupActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int padding = Default.dip2px(4, ImageGroupActivity.this);
				imageView.setPadding(padding, padding, padding, padding);
			}
			String path = allpath.get(position);
			// A picked picture gets a frame in the app colour.
			imageView.setBackgroundColor(selectpath.contains(path) ? getResources().getColor(R.color.appcolor) : Color.TRANSPARENT);
			Glide.with(ImageGroupActivity.this).load(new File(path)).into(imageView);
			return imageView;
		}
	}
}
