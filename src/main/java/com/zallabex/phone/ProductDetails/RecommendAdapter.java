/*
 * Grid adapter for recommended goods, one row per object in a JSON array. It is handed an array at
 * construction; setJsonArray swaps in a new one, and the caller must then call
 * notifyDataSetChanged. Each cell shows a square image, the name, the price with a yuan sign and
 * the sales count. The context must be a ProductDetailsActivity, because image loading goes
 * through that activity.
 */
package com.zallabex.phone.ProductDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;
import com.zallabex.phone.utils.DensityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAdapter extends BaseAdapter {
	private JSONArray jsonArray;
   private Context context;
	
   
   /**
    * 构造方法
    */
   public RecommendAdapter(Context context, JSONArray jsonArray) {
   	super();
   	this.context = context;
   	this.jsonArray = jsonArray;

   }

   
   /**
	 * @return the jsonArray
	 */
	public JSONArray getJsonArray() {
		return jsonArray;
	}


	/**
	 * @param jsonArray the jsonArray to set
	 */
	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}


   @Override
	public int getCount() {
		// The array must not be null; it is used directly for the row count.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row data; callers read rows from the JSON array by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
   	ViewHolder viewHolder;
   	// Recycled cells reuse the holder stored in their tag, so the child views are looked up only
   	// once per inflated cell.
   	if (convertView == null) {
   		viewHolder = new ViewHolder();
   		convertView = LayoutInflater.from(context).inflate(
				R.layout.activity_recommend, null);
   		viewHolder.title_text = (TextView) convertView
				.findViewById(R.id.title_text);
   		viewHolder.price_text = (TextView) convertView
				.findViewById(R.id.price_text);
   		viewHolder.count_text = (TextView) convertView
				.findViewById(R.id.count_text);
   		viewHolder.good_img = (ExtendImageView) convertView
				.findViewById(R.id.good_img);
   		convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
   	JSONObject jsonObject = jsonArray.optJSONObject(position);
   	// An entry that is not a JSON object leaves the cell as it was, including the contents of a
   	// recycled cell.
   	if(jsonObject!=null){
   	 ProductDetailsActivity activity = (ProductDetailsActivity) context;
			//图片
		 LinearLayout.LayoutParams avop = new LinearLayout.LayoutParams(
					(DensityUtil.getWindowsWidth(context) - DensityUtil.dp2px(context, 30)) / 2,
					(DensityUtil.getWindowsWidth(context) - DensityUtil.dp2px(context, 30)) / 2);		
		viewHolder.good_img.setLayoutParams(avop);		
   	 activity.loadImageView(jsonObject.optString("pic1"), viewHolder.good_img);
   	 //标题
    viewHolder.title_text.setText(jsonObject.optString("name"));
    //价格
    viewHolder.price_text.setText("￥"+jsonObject.optString("price"));
    //售出量
    viewHolder.count_text.setText("量:"+jsonObject.optString("sales"));
     }
   	return convertView;
   }
   

   

   class ViewHolder {
   	ExtendImageView good_img;  //图片
   	TextView title_text; //标题
   	TextView price_text; //价格
   	TextView count_text; //售出量
   }
   

}
