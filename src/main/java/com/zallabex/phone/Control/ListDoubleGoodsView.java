/*
 * A list row that shows two goods side by side, each filled from a string map of goods fields. The
 * constructor finds the child views and gives both image cells the same height. It also attaches
 * tap handlers that read the id fields, which only SetInfo writes. A tap on a cell opens the
 * goods. A tap on the cart or delete icon removes the goods through the host CollectActivity, but
 * only when the item carried an "otherid". The right half is hidden when the row has only one
 * item.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.CollectActivity;
import com.zallabex.phone.R;

import java.util.HashMap;

class ListDoubleGoodsView extends BaseView {
	
	ImageView img_car1, img_car2;
	RelativeLayout leftview, rightview;
	TextView lab_left_name, lab_right_name;
	TextView lab_left_money, lab_right_money;
	TextView lab_left_nostore, lab_right_nostore;
	LinearLayout right_view_parent, left_view_parent;
	/**
	 * Both ids start as "", so the first SetInfo call binds, unless the incoming left id is itself
	 * "".
	 */
	String goodsid1 = "", goodsid2 = "";
	/**
	 * An empty otherid means the item had no "otherid" key. A tap on the cell then opens goodsid,
	 * and a tap on the icon does nothing.
	 */
	String otherid1 = "", otherid2 = "";
	ExtendImageView leftviewimg, rightviewimg;

	public ListDoubleGoodsView(Context context) {
		super(context);
		// In the layout editor every lookup and listener is skipped, so all view fields stay null
		// there.
		if (!this.isInEditMode()){
			img_car1 = (ImageView) this.findViewById(R.id.img_car1);
			img_car2 = (ImageView) this.findViewById(R.id.img_car2);
			leftview = (RelativeLayout) this.findViewById(R.id.left_view);
			rightview = (RelativeLayout)this
					.findViewById(R.id.right_view);
			lab_left_name = (TextView) this
					.findViewById(R.id.lab_left_name);
			lab_right_name = (TextView)this
					.findViewById(R.id.lab_right_name);
			lab_left_money = (TextView)this
					.findViewById(R.id.lab_left_money);
			lab_right_money = (TextView) this
					.findViewById(R.id.lab_right_money);
			lab_left_nostore = (TextView) this
					.findViewById(R.id.lab_left_nostore);
			lab_right_nostore = (TextView) this
					.findViewById(R.id.lab_right_nostore);
			right_view_parent = (LinearLayout)this
					.findViewById(R.id.right_view_parent);
			left_view_parent = (LinearLayout)this
					.findViewById(R.id.left_view_parent);
			
			LinearLayout.LayoutParams leftpara = (LinearLayout.LayoutParams) leftview
					.getLayoutParams();
			
			LinearLayout.LayoutParams rightpara = (LinearLayout.LayoutParams) rightview
					.getLayoutParams();
			// Both cells get the same height, dip2px of (ScreenWidth-30)/2. For example, a
			// ScreenWidth of 360 gives (360-30)/2 = 165 before conversion.
			leftpara.height = rightpara.height = Default.dip2px((Default.ScreenWidth-30)/2,
					this.getContext());
			this.leftviewimg = ExtendImageView.CreateImageView(leftview) ;
			this.rightviewimg = ExtendImageView.CreateImageView(rightview) ;
			leftview.setLayoutParams(leftpara);
			rightview.setLayoutParams(rightpara);
			
			left_view_parent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens otherid when one is set, and goodsid otherwise.
					GetBaseActivity().OpenLinkCheckIsInt(otherid1.equals("")?goodsid1:otherid1, null);
				}
			});
			
			right_view_parent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GetBaseActivity().OpenLinkCheckIsInt(otherid2.equals("")?goodsid2:otherid2, null);
				}
			});


			img_car1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removal only happens for items that carried an otherid, which is the case
					// where SetInfo swapped the icon to the delete button. The cast needs the host
					// to be a CollectActivity. RemoveData receives the goods id, not the otherid.
					if(!otherid1.equals("")){
						CollectActivity col = (CollectActivity)GetBaseActivity();
						col.RemoveData(goodsid1);
					}
				}
			});
			
			img_car2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!otherid2.equals("")){
						CollectActivity col = (CollectActivity)GetBaseActivity();
						col.RemoveData(goodsid2);
					}
				}
			});
		}
	}

	/**
	 * leftobj must not be null. Rebinding is skipped when the same ids are already shown (with a
	 * null rightobj: the same left id and no right goods), so a recycled row does not reload its
	 * images. Any exception is caught and printed, which can leave the row partly updated.
	 */
	public void SetInfo(HashMap<String, String> leftobj,
			HashMap<String, String> rightobj) {
		try {
			// The visibility check catches a row that showed two items before and now gets one. In
			// that case a rebind is still needed to hide the right half, even though the left id
			// is unchanged.
			if ((rightobj != null && !(goodsid1.equals(leftobj.get("id")) && goodsid2
					.equals(rightobj.get("id")))) || (rightobj == null && (!goodsid1.equals(leftobj.get("id"))
					|| right_view_parent.getVisibility() == View.VISIBLE))) {
				
				if (leftobj.containsKey("store")) {
					// A non-numeric "store" throws NumberFormatException, which the catch below
					// prints. A store of 0 shows the out-of-stock label and the minicar1 icon.
					int store = Integer.parseInt(leftobj.get("store"));
					if (store == 0) {
						lab_left_nostore.setVisibility(View.VISIBLE);
						img_car1.setImageResource(R.drawable.minicar1);
					} else {
						lab_left_nostore.setVisibility(View.GONE);
						img_car1.setImageResource(R.drawable.minicar);
					}
					img_car1.setVisibility(View.VISIBLE);
				} else {
					lab_left_nostore.setVisibility(View.GONE);
					img_car1.setVisibility(View.GONE);
				}
				
				// The reset keeps a recycled row from keeping the previous item's otherid.
				this.otherid1 = "";
				if(leftobj.containsKey("otherid")){
					this.otherid1 = leftobj.get("otherid");
					// This comes after the store branch, so the delete icon wins over either cart
					// icon and shows even without a "store" key.
					this.img_car1.setImageResource(R.drawable.btn_deletes);
					this.img_car1.setVisibility(View.VISIBLE);
				}

				goodsid1 = leftobj.get("id");
				lab_left_name.setText(leftobj.get("name"));
				String money = "￥" + leftobj.get("money");
				lab_left_money.setText(money);
				// The counts 1, length-4 and 3 add up to the whole string length. For example,
				// "￥12.50" (6 chars) gives 1, 2 and 3.
				ExtendTextView.setFontSize(lab_left_money, new int[]{1,12,money.length()-4,15,3,12});
				this.leftviewimg.SetUrl(leftobj.get("image"));
				
				if (rightobj != null) {

					if (rightobj.containsKey("store")) {
						int store = Integer.parseInt(rightobj.get("store"));
						if (store == 0) {
							lab_right_nostore.setVisibility(View.VISIBLE);
							img_car2.setImageResource(R.drawable.minicar1);
						} else {
							lab_right_nostore.setVisibility(View.GONE);
							img_car2.setImageResource(R.drawable.minicar);
						}
						img_car2.setVisibility(View.VISIBLE);
					} else {
						lab_right_nostore.setVisibility(View.GONE);
						img_car2.setVisibility(View.GONE);
					}
					
					this.otherid2 = "";
					if(rightobj.containsKey("otherid")){
						this.otherid2 = rightobj.get("otherid");
						this.img_car2.setImageResource(R.drawable.btn_deletes);
						this.img_car2.setVisibility(View.VISIBLE);
					}

					goodsid2 = rightobj.get("id");
					lab_right_name.setText(rightobj.get("name"));					
					String money2 = "￥" + rightobj.get("money");
					lab_right_money.setText(money2);
					ExtendTextView.setFontSize(lab_right_money, new int[]{1,12,money2.length()-4,15,3,12});
					this.rightviewimg.SetUrl(rightobj.get("image"));
					
					// The right half may have been made invisible by an earlier one-item bind, so
					// it is shown again here.
					right_view_parent.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the right half's place in the layout. The
					// rebind check above also reads this state.
					right_view_parent.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
