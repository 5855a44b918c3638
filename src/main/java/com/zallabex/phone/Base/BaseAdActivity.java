/*
 * Base screen that inserts ADView banners, built from the activity and tid, as the header or
 * footer row of a ListView.
 */
package com.zallabex.phone.Base;

import android.widget.ListView;

import com.zallabex.phone.Control.ADView;

public class BaseAdActivity extends BaseActivity {
    public void addTopAdToView(ListView listView, int tid){
        listView.addHeaderView(new ADView(this,tid));
    }

    public void addBottomAdToView(ListView listView, int tid){
        listView.addFooterView(new ADView(this,tid));
    }

}
