/*
 * Lists the user's favorite goods page by page. GetServerData asks m_user_get_favorite for page
 * pageindex, appends each item to the ListGoodsViewAdapter and then moves to the next page. A
 * scroll listener asks for more when the footer row comes into view and no load is running. Once
 * the server's paging info marks the last page, the footer is removed, and no further pages are
 * loaded. RemoveData asks the user to confirm, then drops the favorite from the adapter once the
 * server deletes it.
 */
package com.zallabex.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ListGoodsViewAdapter;
import com.zallabex.phone.Control.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity {

    ListView list_view;
    ListGoodsViewAdapter adapter;
    TextView footertextView;
    /**
     * pageindex is the next page to request, starting at 1.
     */
    int pageindex = 1,pagecount = 10;
    LoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AddBack();
        AddRight();

        list_view = (ListView) findViewById(R.id.list_view);
        loading = (LoadingView) findViewById(R.id.loading);

        // Placeholder row below the items while more pages may exist; its presence is what lets
        // the scroll check succeed.
        footertextView = new TextView(this);
        footertextView.setText("正在加载...");
        footertextView.setTextSize(16);
        footertextView.setGravity(Gravity.CENTER);
        footertextView.setTextColor(Color.parseColor("#999999"));

        list_view.addFooterView(footertextView);

        // Fixes the footer at 44dp tall and full width.
        AbsListView.LayoutParams para = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Default.dip2px(44,this));
        footertextView.setLayoutParams(para);

        adapter = new ListGoodsViewAdapter(this, new ArrayList<>());
        list_view.setAdapter(adapter);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // No header here, so the footer row's position equals the row count. While a page
                // is loading, further scroll state changes send nothing.
                if (view.getLastVisiblePosition() >= adapter.getCount() && !loading.isRun()) {
                    GetServerData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        GetServerData();
    }

    /**
     * True when the reported page index has reached the page count; for example index "3" with
     * maxpage "3" gives true. Both values arrive as strings and are parsed as ints.
     */
    public boolean isEnd(JSONObject enddata) throws JSONException{
        int index = Integer.parseInt(enddata.getString("index")),
                maxpage = Integer.parseInt(enddata.getString("maxpage"));
        return index >= maxpage;
    }

    public void GetServerData() {
        loading.start();

        HashMap<String, String> para = new HashMap<String, String>();
        para.put("page", pageindex + "");

        Default.PostServerInfo("m_user_get_favorite", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                if (data != null) {
                    try {
                        JSONArray arr = (JSONArray) data;
                        // The last element holds the paging info
                        JSONObject enddata = arr.getJSONObject(arr.length() - 1);
                        // Stops one short of the end, because the last element is the paging info
                        // and not an item.
                        for (int i = 0; i < arr.length() - 1; i++) {
                            JSONObject now = arr.getJSONObject(i);

                            HashMap<String, String> value = new HashMap<String, String>();
                            // Maps the server fields to the keys the goods adapter reads: goods_id
                            // to otherid, goods_name to name, goods_price to money and pic1 to
                            // image.
                            value.put("otherid", now.getString("goods_id"));
                            value.put("id", now.getString("id"));
                            value.put("name", now.getString("goods_name"));
                            value.put("money", now.getString("goods_price"));
                            value.put("image", now.getString("pic1"));
                            adapter.AddJSONObject(value);
                        }

                        if (isEnd(enddata)) {
                            // After removal the last visible position is at most the item count
                            // minus 1; for example with 10 items it is at most 9, which is below
                            // 10, so the scroll check stops loading pages.
                            list_view.removeFooterView(footertextView);
                        }
                        // Advanced only after the whole page is parsed; a null response or a parse
                        // error leaves it unchanged, so the next trigger asks for the same page
                        // again.
                        pageindex++;
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                loading.stop();
            }
        });
    }

    public void RemoveData(final String id){
        MessageBox.Show(Default.AppName, "确定删除吗？", new String[]{"确定", "取消"}, this, new MessageBox.MessBtnBack() {
            @Override
            public void Back(int index) {
                if (index == 0) {
                    // No loading indicator is shown here, and the adapter changes only when the
                    // server reports success.
                    Default.PostServerInfo("m_user_delete_favorite", "id", id, new ServerInfo.ServerJsonBack() {
                        @Override
                        public void OnJsonObject(String strjson) {
                            Object data = Default.CheckServerStatus(strjson);
                            if (data != null) {
                                adapter.RemoveData(id);
                            }
                        }
                    });
                }
            }
        });
    }
}
