/*
 * Shows the signed-in user's browsing history as a paged goods list, loaded from the server action
 * "m_user_get_footprint". onCreate builds the list with a loading-text footer and an empty
 * adapter, attaches a scroll listener, and requests the first page. Each reply is a JSON array:
 * the leading elements are goods rows, which become adapter entries, and the final element carries
 * "index" and "maxpage" for paging. GetServerData calls loading.start() before posting and
 * loading.stop() when the reply is handled, and the scroll listener checks loading.isRun() before
 * asking for another page.
 */
package com.zallabex.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseAdActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ListGoodsViewAdapter;
import com.zallabex.phone.Control.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的足迹
 */
public class FootprintsActivity extends BaseAdActivity {
    ListGoodsViewAdapter adapter;
    ListView list_view;
    TextView footertextView;

    /*
     * 当前页码
     */
    int pagecount = 10;
    /**
     * Next page to request, starting at 1. It advances only after a reply parses without a
     * JSONException, so a page that failed is requested again on the next trigger.
     */
    int pageindex = 1;

    LoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack();
        AddRight();

        list_view = (ListView) findViewById(R.id.list_view);
        loading = (LoadingView) findViewById(R.id.loading);

        // The footer shows loading text below the last goods row while more pages remain. Its
        // presence lets the last visible position exceed the goods count, which is what the scroll
        // listener tests.
        footertextView = new TextView(this);
        footertextView.setText("正在加载...");
        footertextView.setTextSize(16);
        footertextView.setGravity(Gravity.CENTER);
        footertextView.setTextColor(Color.parseColor("#999999"));
        list_view.addFooterView(footertextView);

        // The footer fills the list width and is 44dp tall, converted by Default.dip2px.
        AbsListView.LayoutParams para = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                Default.dip2px(44, FootprintsActivity.this));
        footertextView.setLayoutParams(para);

        addTopAdToView(list_view, 1449284815);

        // The adapter starts empty, and GetServerData appends rows to it page by page.
        adapter = new ListGoodsViewAdapter(this, new ArrayList<HashMap<String, String>>());
        list_view.setAdapter(adapter);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Positions here include header and footer rows, so this only fires when the last
                // visible position is past the goods count. It runs on every scroll state change
                // while that holds and no page is loading, and the footer is removed on the last
                // page.
                if (view.getLastVisiblePosition() > adapter.getCount() && !loading.isRun())
                    GetServerData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // The first page is requested at once rather than waiting for a scroll.
        GetServerData();
    }

    /*
     * 判断是否是结束
     */
    public boolean isEnd(JSONObject enddata) throws JSONException {
        // Both values arrive as strings. For example, index "3" with maxpage "3" returns true and
        // index "2" returns false. Non-numeric text throws NumberFormatException, not
        // JSONException.
        int index = Integer.parseInt(enddata.getString("index"));
        int maxpage = Integer.parseInt(enddata.getString("maxpage"));
        if (index >= maxpage)
            return true;

        return false;
    }

    public void GetServerData() {
        // Marks a request as in flight, so loading.isRun() blocks scroll-triggered requests until
        // stop is called below.
        loading.start();

        HashMap<String, String> para = new HashMap<String, String>();
        para.put("page", "" + pageindex);

        Default.PostServerInfo("m_user_get_footprint", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                if (data != null) {
                    try {
                        JSONArray arr = (JSONArray) data;
                        // The final element is paging metadata, not a goods row, so the loop stops
                        // one short. For example, a 6-element array gives 5 rows, and element 5 is
                        // read by isEnd. An empty array makes getJSONObject(-1) throw, and the
                        // catch handles it.
                        JSONObject enddata = arr.getJSONObject(arr
                                .length() - 1);
                        for (int i = 0; i < arr.length() - 1; i++) {
                            JSONObject now = arr.getJSONObject(i);

                            HashMap<String, String> value = new HashMap<String, String>();
                            // Server field names are mapped to the keys ListGoodsViewAdapter
                            // reads: id, name, money and image.
                            value.put("id", now.getString("goods_id"));
                            value.put("name", now.getString("goods_name"));
                            value.put("money", now.getString("goods_price"));
                            value.put("image",now.getString("pic1"));
                            adapter.AddJSONObject(value);
                        }

                        // 判断是否是结束
                        if (isEnd(enddata))
                            list_view.removeFooterView(footertextView);

                        // pageindex moves to the next page only after the rows are added and the
                        // end check has run.
                        pageindex++;
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not the status check returned data or parsing failed, so the
                // loading state never stays on.
                loading.stop();
            }
        });
    }

}
