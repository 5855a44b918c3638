/*
 * Shows a member's coupons in a pull-to-refresh list. onCreate reads the memberid extra, which
 * UserCenterView puts in the intent, and then calls loadData. Both pull-down and pull-up call
 * loadData again, which posts get_member_coupons for that member and replaces the whole list with
 * the reply. showData creates the adapter once and afterwards swaps its array. Each row's go
 * button broadcasts COUPONS_TO_HOME_ACTION to any receiver registered for it.
 */
package com.zallabex.phone.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class UserCouponsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener
{
    /**
     * Action string of the broadcast sent by each row's go button; a receiver must register for
     * this exact value.
     */
    public static String COUPONS_TO_HOME_ACTION = "COUPONS_TO_HOME_ACTION";

    PullableListView listview;
    CouponsListViewAdapter couponsListViewAdapter;

    /**
     * Starts empty so that loadData shows the loading view only on the first fetch; afterwards it
     * holds the last successful reply.
     */
    JSONArray dataArray;

    int memberId;

    PullToRefreshLayout refresh_layout;

    LoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AddBack();

        dataArray = new JSONArray();

        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        listview = (PullableListView) findViewById(R.id.listview);

        loading = (LoadingView) findViewById(R.id.loading);

        // The extra must unbox to an int; UserCenterView supplies it from the member_id field of
        // the login info.
        memberId = (Integer) GetIntentData("memberid");

        loadData();
    }

    void loadData()
    {
        // The loading view appears only while the list is still empty, so refreshing a filled list
        // shows just the pull indicator.
        if (dataArray.length() == 0)
            loading.start();

        HashMap<String, String> para = new HashMap<>();
        para.put("member_id", "" + memberId);

        Default.PostServerInfo("get_member_coupons", para, new ServerInfo.ServerJsonBack()
        {
            @Override
            public void OnJsonObject(String strjson)
            {
                // Both finish calls run on every response, whether it succeeds or fails, so
                // whichever gesture started the request is ended; each call is passed 0.
                loading.stop();
                refresh_layout.refreshFinish(0);
                refresh_layout.loadmoreFinish(0);

                Object nowobjs = Default.CheckServerStatus(strjson);

                if (nowobjs != null)
                {
                    // A failed reply keeps the previous data, and a successful one replaces it
                    // entirely, so load-more does not append to the list.
                    dataArray = (JSONArray) nowobjs;
                    showData();
                }
            }
        });
    }

    void showData()
    {
        // The adapter keeps its own reference to the array, so it has to be given the new array
        // through setDataArray each time dataArray is reassigned.
        if (couponsListViewAdapter == null)
        {
            couponsListViewAdapter = new CouponsListViewAdapter(this, dataArray);
            listview.setAdapter(couponsListViewAdapter);
        } else
        {
            couponsListViewAdapter.setDataArray(dataArray);
        }
        couponsListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {
        loadData();
    }

    class CouponsListViewAdapter extends BaseAdapter
    {
        Context context;
        JSONArray dataArray;

        /**
         * Row backgrounds cycle through these colors by position; for example, position 5 gets
         * index 5 % 4 = 1, the second color.
         */
        String[] randomColors = {"#f39c01", "#d24162", "#7fac1e", "#52aed3"};

        public CouponsListViewAdapter(Context context, JSONArray dataArray)
        {
            this.context = context;
            this.dataArray = dataArray;
        }

        public JSONArray getDataArray()
        {
            return dataArray;
        }

        public void setDataArray(JSONArray dataArray)
        {
            this.dataArray = dataArray;
        }

        @Override
        public int getCount()
        {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself rather than the coupon object.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            JSONObject jsonObject = dataArray.optJSONObject(position);
            ViewHolder viewHolder;
            // A new row view and holder are created only when convertView is null; otherwise the
            // holder stored in the row's tag is reused.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_couponsitem, null);
                viewHolder.bgview = (CouponBGView) convertView.findViewById(R.id.bgview);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.price_text);
                viewHolder.isAppText = (TextView) convertView.findViewById(R.id.isapp_text);
                viewHolder.infoText = (TextView) convertView.findViewById(R.id.info_text);
                viewHolder.startText = (TextView) convertView.findViewById(R.id.start_text);
                viewHolder.endText = (TextView) convertView.findViewById(R.id.end_text);
                viewHolder.goText = (TextView) convertView.findViewById(R.id.go_text);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field, the color included, is set on each call, because a recycled row still
            // shows the previous coupon's values.
            viewHolder.bgview.setBackgroundColor(Color.parseColor(randomColors[position % randomColors.length]));
            viewHolder.titleText.setText(jsonObject.optString("name", ""));
            viewHolder.priceText.setText(jsonObject.optString("money", ""));
            // An isapp value of "1" selects the app-only label; any other value, or a missing key,
            // gives the plain label.
            if (jsonObject.optString("isapp", "").equals("1"))
            {
                viewHolder.isAppText.setText("APP专用优惠券");
            } else
            {
                viewHolder.isAppText.setText("优惠券");
            }
            viewHolder.infoText.setText(jsonObject.optString("coupon_abstract", ""));
            // Only the first 10 characters are shown; a shorter value, or a missing one that
            // defaults to "", is shown whole.
            String begin = jsonObject.optString("coupon_begin", ""), end = jsonObject.optString("coupon_end", "");
            // The Math.min cap keeps substring within bounds; for example, "2020-01-05 10:00" is
            // cut to its first ten characters.
            viewHolder.startText.setText(begin.substring(0, Math.min(10, begin.length())));
            viewHolder.endText.setText(end.substring(0, Math.min(10, end.length())));
            // A new listener is attached on each bind and replaces the one left on a recycled row;
            // it sends the same broadcast whichever coupon the row shows.
            viewHolder.goText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendBroadcast(new Intent(UserCouponsActivity.COUPONS_TO_HOME_ACTION));
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views in the row's tag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder
        {
            View bgview;
            TextView titleText;
            TextView priceText;
            TextView isAppText;
            TextView infoText;
            TextView startText;
            TextView endText;
            TextView goText;

        }
    }
}
