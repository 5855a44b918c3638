/*
 * Shows the shopping cart: onCreate fetches it with cart_get_data, fills a ListCarAdapter with the
 * row JSON objects, and fills a bottom bar with the total and item count, or switches to the
 * empty-cart view. Each ListCarView row edits its own JSONObject in place when the server accepts
 * a quantity, selection or delete request; these are the same objects the adapter holds, so the
 * adapter list and the rows stay in step. After an accepted change the code calls Change(), which
 * fetches the price sum again, rewrites the bottom bar and stops the loading indicator that the
 * request started. Checkout needs at least one row whose "selected" is "1".
 */
package com.zallabex.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.CarBottomView;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.Order.AllOrderActivity;
import com.zallabex.phone.Order.PostOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarActivity extends BaseActivity {

    Button btn_paynow;
    ListView listView;
    CarBottomView carBottomView;
    TextView lab_money;
    ImageView checkbox;
    ListCarAdapter adapter;
    LoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AddBack();
        AddRight();

        listView = (ListView) findViewById(R.id.main_list_view);

        // Added as a list footer so it scrolls below the rows; both the first load and Change()
        // hand it the server JSON through SetInfo.
        carBottomView = new CarBottomView(this);
        listView.addFooterView(carBottomView);

        lab_money = (TextView) findViewById(R.id.lab_money);
        btn_paynow = (Button) findViewById(R.id.btn_paynow);
        loading = (LoadingView) findViewById(R.id.loading);

        checkbox = (ImageView) findViewById(R.id.check_box);
        // The tag holds the header checkbox state: 0 means not all selected and 1 means all
        // selected. The all-select handler flips it on each tap.
        checkbox.setTag(0);

        // The bottom bar stays hidden until the cart data arrives, and is shown only when the cart
        // has at least one row.
        findViewById(R.id.bottom_view).setVisibility(View.GONE);

        loading.start();
        Default.PostServerInfo("cart_get_data", new ServerInfo.ServerJsonBack() {
            public void OnJsonObject(String strjson) {
                // A null result from CheckServerStatus is treated like an empty cart.
                Object data = Default.CheckServerStatus(strjson);
                if (data != null) {
                    // When CheckServerInfo with the "car" key returns true, handling ends here
                    // without building the list.
                    if (CheckServerInfo("car",data)) {
                        return;
                    }

                    try {
                        JSONObject json = (JSONObject)data;
                        JSONArray arr = json.getJSONArray("data");

                        if (arr.length() <= 0) {
                            isCarEmpty();
                        } else {
                            // Copies the array into a list of the same JSONObject instances; rows
                            // later write "qty" and "selected" into them directly.
                            ArrayList<JSONObject> ldata = new ArrayList<JSONObject>();
                            for (int i = 0; i < arr.length(); i++) {
                                ldata.add(arr.getJSONObject(i));
                            }
                            adapter = new ListCarAdapter(CarActivity.this, ldata);
                            listView.setAdapter(adapter);

                            carBottomView.SetInfo(json);

                            // The first load reads the keys "pricesum" and "itemstotal", while
                            // Change() reads "total" and "total_items" for the same labels.
                            lab_money.setText("￥"+ json.getString("pricesum"));
                            btn_paynow.setText("结算(" + json.getString("itemstotal") + ")");

                            findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response shows the empty view instead of a half-built list.
                        isCarEmpty();
                    }
                }else{
                    isCarEmpty();
                }
                loading.stop();
            }
        });

        findViewById(R.id.all_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state before the request is sent: tag 0 becomes 1 with the selected
                // image, and tag 1 becomes 0 with the unselected image.
                int tag = (Integer)checkbox.getTag();
                if(tag == 0){
                    checkbox.setImageResource(R.drawable.check_box_select);
                    tag = 1;
                }else{
                    checkbox.setImageResource(R.drawable.check_box_noselect);
                    tag = 0;
                }
                checkbox.setTag(tag);
                try {
                    final boolean selectAll = tag == 1 ? true : false;
                    // Joins every row id with commas, for example rows "5" and "9" give "5,9". The
                    // comma is added only before each id after the first.
                    String rowids = "";
                    for (int i = 0; i < adapter.data.size(); i++) {
                        if(i != 0){
                            rowids +=",";
                        }
                        rowids += adapter.data.get(i).getString("rowid");
                    }
                    loading.start();
                    HashMap<String, String> para = new HashMap<String, String>();
                    para.put("rowid", rowids);
                    para.put("selected", selectAll ? "1" : "0");
                    Default.PostServerInfo("cart_select_item", para, new ServerInfo.ServerJsonBack() {
                        public void OnJsonObject(String strjson) {
                            Object data = Default.CheckServerStatus(strjson);
                            if (data != null) {
                                // The rows' "selected" values change only after the server
                                // accepts; the header checkbox image has already changed before
                                // the request.
                                adapter.ChangeAllSelect(selectAll);

                                // Change() refreshes the totals and stops the loading indicator
                                // started above.
                                Change();
                            }
                            loading.stop();
                        }
                    });
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        btn_paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan stops at the first row whose "selected" is "1". If a JSONException is
                // thrown, hasSelected keeps whatever was found before it.
                boolean hasSelected = false;
                try {
                for (int i = 0; i < adapter.data.size(); i++) {
                    if("1".equals(adapter.data.get(i).getString("selected"))){
                        hasSelected = true;
                        break;
                    }
                }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(!hasSelected || adapter.data.size()<=0){
                    MessageBox.Show("需要选择商品", CarActivity.this);
                }else{

                    Intent intent = new Intent();
                    intent.putExtra("buynow", 0);
                    // Opens the order form for the selected cart rows, passing buynow as 0.
                    AddActivity(PostOrderActivity.class, 0, intent);
                }
            }
        });
    }

    /**
     * Fetches cart_get_pricesum and rewrites the money label, the pay button count and the footer.
     * Every request handler in this class calls it after a success, and it stops the loading
     * indicator whatever the response.
     */
    public void Change(){
        Default.PostServerInfo("cart_get_pricesum", new ServerInfo.ServerJsonBack() {
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                if (data != null) {
                    try {
                        JSONObject json = (JSONObject) data;

                        lab_money.setText("￥" + json.getString("total"));
                        btn_paynow.setText("结算(" + json.getString("total_items") + ")");

                        carBottomView.SetInfo(json);

                        // The empty view appears only when the server reports zero items and the
                        // local list is also empty, so deselecting every row keeps the list on
                        // screen.
                        if(Integer.parseInt(json.getString("total_items"))==0
                                && adapter.data.size() == 0){
                            isCarEmpty();
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                loading.stop();
            }
        });
    }

    /**
     * Swaps the list and bottom bar for the empty-cart view. Nothing in this class shows the list
     * again afterwards.
     */
    public void isCarEmpty(){
        listView.setVisibility(View.GONE);
        findViewById(R.id.bottom_view).setVisibility(View.GONE);
        findViewById(R.id.b_car_empty).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(Bundle bundle) {
        if( bundle != null){
            if(bundle.containsKey("gotoorder") && bundle.getBoolean("gotoorder")){
                Intent intent = new Intent();
                intent.putExtra("type", "2");
                AddActivity(AllOrderActivity.class, 0, intent);
            }
        }

        super.onActivityResult(bundle);
    }

    /**
     * Holds the cart rows as JSONObjects. The public data list is read directly by the activity's
     * all-select and checkout handlers.
     */
    class ListCarAdapter extends BaseAdapter {
        private Context context;
        public ArrayList<JSONObject> data;

        public ListCarAdapter(Context context, ArrayList<JSONObject> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Removes the first row whose "rowid" matches, refreshes the list and asks Change() for
         * new totals. An unknown id removes nothing but still triggers the refresh.
         */
        public void removeData(String rowid){
            try {
                for (int i = 0; i < data.size(); i++) {
                    if (rowid.equals(data.get(i).getString("rowid"))) {
                        data.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
                Change();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Writes "1" or "0" into every row so rebound views show the new checkbox state. This is
         * local only; the caller has already sent the server request.
         */
        public void ChangeAllSelect(boolean selected){
            try {
                for(int i=0;i<data.size();i++){
                    data.get(i).put("selected",selected?"1":"0");
                }
                notifyDataSetChanged();

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListCarView carView;
            if (convertView == null) {
                carView = new ListCarView(context);
            } else {
                carView = (ListCarView) convertView;
            }

            carView.SetInfo(data.get(position));
            return carView;
        }
    }

    /**
     * One cart row. It keeps a reference to its row JSON and a copy of the fields the listeners
     * need when they send server requests.
     */
    class ListCarView extends BaseView {
        ImageView img_select;
        ExtendImageView img_main;
        RelativeLayout img_main_parent;
        EditText lab_count;
        TextView lab_goods;
        TextView lab_attributes;
        TextView lab_money;

        /**
         * The adapter's own row object, so writes here also reach adapter.data.
         */
        JSONObject nowdata;
        String goods_id = "";
        boolean isselect;
        String rowid;
        /**
         * The last quantity text that was loaded or accepted by the server. It is restored when an
         * edit is empty, not positive, or rejected.
         */
        String oldCount = "";
        /**
         * Unit price from options.price; the line total shown is price times quantity.
         */
        float price;

        public ListCarView(Context context) {
            super(context);

            lab_count = (EditText)findViewById(R.id.lab_count);
            img_select = (ImageView)findViewById(R.id.img_select);
            img_main_parent = (RelativeLayout) findViewById(R.id.img_main_parent);
            lab_goods = (TextView)findViewById(R.id.lab_goods);
            lab_attributes = (TextView)findViewById(R.id.lab_attributes);
            lab_money = (TextView)findViewById(R.id.lab_money);
            img_main = ExtendImageView.CreateImageView(img_main_parent);
            img_main.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarActivity.this.OpenLinkCheckIsInt(goods_id, null);
                }
            });

            lab_count.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Reacts to the keyboard's Done action or to an Enter key event; other editor
                    // actions fall through to return false.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // An empty field is put back to the last accepted quantity instead of
                        // being parsed.
                        if(lab_count.getText().length() == 0){
                            lab_count.setText(oldCount);
                            MessageBox.Show("不能为空",CarActivity.this);
                            return false;
                        }

                        final int count = Integer.parseInt(lab_count.getText().toString());

                        final String nowcount = count + "";
                        // Zero or a negative number is rejected the same way as an empty field and
                        // restores oldCount.
                        if (count <= 0) {
                            lab_count.setText(oldCount);
                            MessageBox.Show("不能为空",CarActivity.this);
                            return false;
                        }

                        loading.start();
                        HashMap<String, String> para = new HashMap<String, String>();
                        para.put("rowid", rowid);
                        para.put("qty", nowcount);
                        Default.PostServerInfo("cart_update_qty", para, new ServerInfo.ServerJsonBack() {
                            @Override
                            public void OnJsonObject(String strjson) {
                                Object data = Default.CheckServerStatus(strjson);
                                if (data != null) {
                                    lab_count.setText(""+nowcount);
                                    oldCount = lab_count.getText().toString();

                                    // Line total with two decimals; for example a price of 12.5
                                    // and a count of 3 gives "￥37.50".
                                    lab_money.setText(String.format("￥%.2f", price * count));

                                    Change();
                                    try {
                                        // Keeps the row JSON's qty in step, so rebinding this view
                                        // after scrolling shows the new quantity.
                                        nowdata.put("qty", "" + nowcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // On a rejected update the field goes back to the last
                                    // accepted quantity; loading is stopped here because Change()
                                    // is not called.
                                    lab_count.setText(oldCount);
                                    loading.stop();
                                }
                            }
                        });
                    }
                    // Returning false leaves the editor event unconsumed, so the default handling
                    // still runs.
                    return false;
                }
            });

            // The add/sub buttons carry the quantity step in their tag
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading.start();

                    // The step from the button's tag is added to the quantity currently shown in
                    // the field.
                    int count = Integer.parseInt(lab_count.getText().toString());
                    count += Integer.parseInt(v.getTag().toString());
                    // The quantity never drops below 1: with a count of 1 and a step of -1 the sum
                    // is 0, which becomes 1, and that value is still sent.
                    if(count <=1){
                        count = 1;
                    }
                    final int nowcount = count;

                    HashMap<String, String> para = new HashMap<String, String>();
                    para.put("rowid",rowid);
                    para.put("qty", nowcount + "");
                    Default.PostServerInfo("cart_update_qty", para, new ServerInfo.ServerJsonBack() {
                        @Override
                        public void OnJsonObject(String strjson) {
                            Object data = Default.CheckServerStatus(strjson);
                            if (data != null) {
                                lab_count.setText(nowcount + "");
                                oldCount = lab_count.getText().toString();
                                lab_money.setText(String.format("￥%.2f", price * nowcount));

                                Change();

                                try {
                                    nowdata.put("qty", "" + nowcount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The field was not changed before the request, so a failure only
                                // needs to stop the loading indicator.
                                loading.stop();
                            }
                        }
                    });
                }
            };
            findViewById(R.id.btn_add).setOnClickListener(click);
            findViewById(R.id.btn_sub).setOnClickListener(click);

            findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation; index 0 is the first (confirm) button, and any other
                    // choice does nothing.
                    MessageBox.Show(Default.AppName, "确定删除吗？", new String[]{"确定", "取消"}, CarActivity.this, new MessageBox.MessBtnBack() {
                        @Override
                        public void Back(int index) {
                            if (index == 0) {
                                loading.start();
                                Default.PostServerInfo("cart_delete_item", "rowid", rowid, new ServerInfo.ServerJsonBack() {
                                    @Override
                                    public void OnJsonObject(String strjson) {
                                        Object data = Default.CheckServerStatus(strjson);
                                        if (data != null) {
                                            // removeData already calls Change() itself, so the
                                            // totals are requested once there and once on the next
                                            // line.
                                            adapter.removeData(rowid);

                                            Change();
                                        }
                                        loading.stop();
                                    }
                                });
                            }
                        }
                    });
                }
            });

            // Tapping anywhere on the row toggles its selection through the server; Change() stops
            // the loading indicator on success, and ChangeSelectPost stops it on failure.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading.start();
                    ChangeSelectPost(!isselect);

                }
            });
        }

        /**
         * Binds a row JSON to this view. A "selected" value of "1" shows the checked image; any
         * other value shows it unchecked.
         */
        public void SetInfo(JSONObject data){
            try {
                nowdata = data;

                if("1".equals(data.getString("selected")))
                    isselect = true;
                else
                    isselect = false;

                img_select.setImageResource(isselect?R.drawable.check_box_select:R.drawable.check_box_noselect);

                rowid = data.getString("rowid");
                String name = data.getString("name");
                lab_goods.setText(name);

                JSONObject options = data.getJSONObject("options");
                goods_id = options.getString("goods_id");
                lab_attributes.setText("属性:");
                lab_attributes.setVisibility(VISIBLE);
                String sku = options.getString("sku");
                // The attribute label shows the sku only when it differs from the product name,
                // and is hidden otherwise.
                if(!name.equals(sku))
                    lab_attributes.setText("属性:"+sku);
                else
                    lab_attributes.setVisibility(GONE);

                lab_count.setText(data.getString("qty"));
                oldCount = data.getString("qty");
                price = Float.parseFloat(options.getString("price"));
                lab_money.setText(String.format("￥%.2f",price * data.getInt("qty")));

                img_main.SetUrl(data.getString("pic"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the selection locally, in the view and in the row JSON, without contacting the
         * server.
         */
        public void ChangeSelect(boolean selected){
            isselect = selected;
            try {
                nowdata.put("selected",selected?"1":"0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            img_select.setImageResource(isselect?R.drawable.check_box_select:R.drawable.check_box_noselect);
        }

        /**
         * Sends the new selection for this row; the view and the row JSON change only after the
         * server accepts it.
         */
        public void ChangeSelectPost(final boolean selected){
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("rowid",rowid);
            para.put("selected", selected ? "1" : "0");
            Default.PostServerInfo("cart_select_item", para, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object data = Default.CheckServerStatus(strjson);
                    if (data != null) {
                        isselect = selected;
                        try {
                            nowdata.put("selected",selected?"1":"0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        img_select.setImageResource(isselect?R.drawable.check_box_select:R.drawable.check_box_noselect);

                        Change();
                    }else{
                        loading.stop();
                    }
                }
            });
        }

    }
}
