package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;

/**
 * List row that builds its child view by reflection from ListHomeViewData and keeps that child
 * while the id stays the same.
 */
public class ListHomeChildView extends RelativeLayout{
	
	int thisid=-1;
	ListHomeChildViewDelegate main_view;
	
	public ListHomeChildView(Context context) {
		super(context);
		// AbsListView params are needed because this view is a list row.
		AbsListView.LayoutParams para=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(para);
	}
	
	public void SetInfo(ListHomeViewData viewdata){
		// The child is rebuilt only when the id changes, except id 1, which is rebuilt on every
		// bind.
		if (thisid != viewdata.thisid || thisid==1) {     
			try {      
				// The id is recorded before building. If construction fails, the row is emptied and
				// the id forgotten, so no earlier item shows and the next bind tries again.
				thisid=viewdata.thisid;
	            // viewclass needs a constructor taking only a Context and must implement
	            // ListHomeChildViewDelegate.
	            Constructor<?> constructor=viewdata.viewclass.getDeclaredConstructor(Context.class);
	            main_view=(ListHomeChildViewDelegate)constructor.newInstance(getContext());
				 
				main_view.SetInfo(viewdata.arrjson);
				if(getChildCount()>0) {
					removeAllViews();
				}  
			    addView(main_view.getView());
			}catch (Exception e) {
				e.printStackTrace(); 
				thisid=-1;
				removeAllViews();
			}
		}
	} 
	
	
}
