/*
 * A five-star rating control. Tapping a star selects it and every star before it. index holds the
 * 0-based choice, and getCount turns it into a 1-based star count. Lookups and listeners are
 * skipped in the layout editor.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import java.util.ArrayList;

public class StarView extends BaseView {
	
	private ArrayList<ImageView> arrayList = new ArrayList<ImageView>();

	public StarView(Context context) {
		super(context);		
		if(!this.isInEditMode()){
			getChildControl();
		}
	}
	
	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(!this.isInEditMode()){
			getChildControl();
		}
	}
	
    private void getChildControl(){
    	arrayList.add((ImageView) this.findViewById(R.id.star_view1));
    	arrayList.add((ImageView) this.findViewById(R.id.star_view2));
    	arrayList.add((ImageView) this.findViewById(R.id.star_view3));
    	arrayList.add((ImageView) this.findViewById(R.id.star_view4));
    	arrayList.add((ImageView) this.findViewById(R.id.star_view5));
    	
        OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the star's 0-based position, set in the loop below.
				int tag = (Integer)v.getTag();
				index = tag;
				for(int i=0;i<arrayList.size();i++){
					// For example, tapping the third star gives tag 2. Stars 0 to 2 turn selected,
					// index becomes 2 and getCount returns 3.
					if(i<=tag){
						arrayList.get(i).setImageResource(R.drawable.star_select);
					}else{
						arrayList.get(i).setImageResource(R.drawable.star_noselect);
					}
				}
			}
		};
    	for(int i=0;i<arrayList.size();i++){
    		ImageView img = arrayList.get(i);
    		img.setOnClickListener(listener);
    		img.setTag(i);
    	}
    }
    
    /**
     * With the default of 4, getCount returns 5 before any tap. The initial images come from the
     * layout, not from this code.
     */
    public int index = 4;
    
    public int getCount(){
    	return index+1;
    }
}
