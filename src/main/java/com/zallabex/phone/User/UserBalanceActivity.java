/*
 * Shows a member's balance history as a paged list with pull-to-refresh and load-more. loadData
 * requests page pageIndex of size pageCount for the member id passed in the intent; the refresh
 * callbacks set pageIndex first, resetting it to 1 to replace the list or advancing it by one to
 * append. showData hands the accumulated JSONArray to the inner adapter, which renders one row per
 * entry.
 */
package com.zallabex.phone.User;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.R;
import com.zallabex.phone.openLibrary.PullToRefreshLayout;
import com.zallabex.phone.openLibrary.pullableview.PullableListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBalanceActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * pageIndex is one-based; pageCount is the requested page size, fixed at 10 in onCreate.
     */
    int memberId,pageIndex,pageCount;
    /**
     * Rows collected so far; page one replaces it with a new array, later pages append to it.
     */
    JSONArray dataArray = new JSONArray();
    PullToRefreshLayout refresh_layout;
    PullableListView listview;
    LoadingView loading;
    BalanceListViewAdapter balanceListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack();
        pageIndex = 1;
        pageCount = 10;
        refresh_layout = (PullToRefreshLayout)findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        listview = (PullableListView)findViewById(R.id.listview);
        memberId = (int)GetIntentData("memberid");
        loading = (LoadingView)findViewById(R.id.loading);

        loadData();
    }

    /**
     * 加载数据
     */
    void loadData()
    {
        // The full-screen loader appears only while nothing is listed yet; later loads rely on the
        // pull layout's own indicators.
        if(dataArray.length() == 0)
        {
            loading.start();
        }
        HashMap<String,String> para = new HashMap<String, String>();
        para.put("member_id",""+memberId);
        para.put("page",""+pageIndex);
        para.put("pagesize",""+pageCount);
        Default.PostServerInfo("m_user_get_money", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                // Both pull states are finished on every response, successful or not, so neither
                // indicator keeps spinning.
                loading.stop();
                refresh_layout.refreshFinish(0);
                refresh_layout.loadmoreFinish(0);
                Object data = Default.CheckServerStatus(strjson);
                if (data != null) {
                    JSONArray jsonArray = (JSONArray) data;
                    JSONArray newArrayPage = new JSONArray();
                    // The loop stops one short of the end, so the response's last element is never
                    // listed; with 11 elements returned, 10 are kept and compared against
                    // pageCount.
                    for (int i = 0 ; i < jsonArray.length() - 1;i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        newArrayPage.put(jsonObject);
                    }
                    if(newArrayPage.length() != pageCount){
                        refresh_layout.loadmoreFinish(0);
                    }
                    if(pageIndex == 1)
                    {
                        dataArray = newArrayPage;
                    }
                    else{
                        // Appends from jsonArray with the same last-element cutoff, so the
                        // appended rows match newArrayPage.
                        for (int i = 0 ; i < jsonArray.length() - 1;i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            dataArray.put(jsonObject);
                        }
                    }
                    showData();
                } else {
                    // On failure a load-more step is undone, so the next pull requests the same
                    // page again; page one needs no rollback.
                    if (pageIndex != 1)
                        pageIndex = pageIndex - 1;
                }

            }
        });
    }

    /**
     * 绑定数据
     */
    void showData()
    {
        // Because page one swaps dataArray for a new object, the existing adapter is re-pointed at
        // the current array before each notify.
        if(balanceListViewAdapter == null) {
            balanceListViewAdapter = new BalanceListViewAdapter(this, dataArray);
            listview.setAdapter(balanceListViewAdapter);
        }else{
            balanceListViewAdapter.setDataArray(dataArray);
        }
        balanceListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = pageIndex + 1;
        loadData();
    }

    /**
     * Adapter over the activity's JSONArray; getItem and getItemId both return the position, so
     * row data is read from the array itself.
     */
    class BalanceListViewAdapter extends BaseAdapter {
        JSONArray dataArray;
        Context context;

        public JSONArray getDataArray() {
            return dataArray;
        }

        public void setDataArray(JSONArray dataArray) {
            this.dataArray = dataArray;
        }

        public BalanceListViewAdapter(Context context, JSONArray dataArray) {
            this.context = context;
            this.dataArray = dataArray;
        }

        @Override
        public int getCount() {
            return this.dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            JSONObject jsonObject = dataArray.optJSONObject(position);
            // New rows cache their four TextViews in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_balanceitem, null);
                viewHolder.titleText = (TextView)convertView.findViewById(R.id.title_text);
                viewHolder.subtitleText = (TextView)convertView.findViewById(R.id.subtitle_text);
                viewHolder.balanceText = (TextView)convertView.findViewById(R.id.balance_text);
                viewHolder.timeText = (TextView)convertView.findViewById(R.id.time_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Entries whose realmoudle is payment are titled by related_id, all others by remark.
            if(jsonObject.optString("realmoudle").equals("payment")){
                viewHolder.titleText.setText(jsonObject.optString("related_id"));
            }else{
                viewHolder.titleText.setText(jsonObject.optString("remark"));
            }
            viewHolder.subtitleText.setText(jsonObject.optString("reason"));
            // money must hold a numeric string, since optString yields "" for a missing key and
            // Double.valueOf then throws; "12.5" is shown as 余额:12.50.
            viewHolder.balanceText.setText("余额:" + String.format("%.2f",Double.valueOf(jsonObject.optString("money"))));
            viewHolder.timeText.setText(jsonObject.optString("addtime_hum"));



            return convertView;
        }

        class ViewHolder {
            private TextView titleText;
            private TextView subtitleText;
            private TextView balanceText;
            private TextView timeText;
        }
    }
}
