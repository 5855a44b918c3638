/*
 * Lists the signed-in user's orders page by page under five status tabs, and lets each row pay,
 * cancel, confirm receipt, review or open an order. Loading starts once the login check in
 * onCreate, or the login result in onActivityResult(Bundle), succeeds. ChangeSelect resets the
 * list and page counter for a tab, and GetServerData posts the page and status filter, appends the
 * reply's orders to AllOrderAdapter and advances pageindex. Scrolling to the footer asks for the
 * next page until the server's paging record shows the last page. Each AllOrderView row draws one
 * order JSONObject shared with the adapter list, and row actions write new status text into that
 * object so a redraw keeps it.
 */
package com.zallabex.phone.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ListOrderView;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.ProductDetails.ProductDetailsActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.PaySdk;
import com.zallabex.phone.SDK.ShareSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOrderActivity extends BaseActivity {
    /**
     * Five tab buttons; ChangeSelect resets all of them to the unselected look by id and then
     * highlights the one passed in.
     */
    Button btn_all,btn_pendingpayment,btn_inbound,btn_tobeshipped,btn_tobeevaluated;
    ListView listView;
    /**
     * Tab filter for GetServerData, read from the selected button's tag: 1 to 4 each add a
     * search[status] value, and any other number, such as the starting 0, sends no filter.
     */
    int nowindex=0;
    /**
     * Created with the field, so the list it wraps exists before onCreate runs; the scroll check
     * and ChangeEvaluation read this same list.
     */
    AllOrderAdapter allOrderAdapter=new AllOrderAdapter(this,new ArrayList<JSONObject>());
    /**
     * Footer row showing the loading text; it is removed or hidden when the last page arrives, and
     * ChangeSelect puts it back.
     */
    TextView footertextView;
    /**
     * Its running state doubles as the busy flag: GetServerData starts it, each reply stops it,
     * and the scroll listener loads nothing while it runs.
     */
    LoadingView loading;
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        AddBack();
        AddRight();
        //分享控制器初始化
        ShareSdk.registerApp(this);

        //控件关联
        listView=(ListView) findViewById(R.id.list_view);
        btn_all=(Button)findViewById(R.id.btn_list_allorder1);
        btn_pendingpayment=(Button)findViewById(R.id.btn_list_allorder2);
        btn_inbound=(Button)findViewById(R.id.btn_list_allorder3);
        btn_tobeshipped=(Button)findViewById(R.id.btn_list_allorder4);
        btn_tobeevaluated=(Button)findViewById(R.id.btn_list_allorder5);
        loading=(LoadingView)findViewById(R.id.loading);
        listView.setAdapter(allOrderAdapter);
        //页脚
        footertextView=new TextView(AllOrderActivity.this);
        footertextView.setText("正在加载...");
        footertextView.setTextSize(16);
        footertextView.setGravity(Gravity.CENTER);
        footertextView.setTextColor(Color.parseColor("#999999"));
        listView.addFooterView(footertextView);
        // The footer takes the full width and a height of 44 dp converted to pixels.
        AbsListView.LayoutParams para=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Default.dip2px(44,AllOrderActivity.this));
        footertextView.setLayoutParams(para);
        //列表页滑动
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The footer occupies the position right after the last order, so this fires once
                // the footer is visible. With 10 orders the footer is position 10, and 10 + 1 > 10
                // asks for the next page, unless a page is still loading.
                if(!loading.isRun()&&absListView.getLastVisiblePosition()+1>allOrderAdapter.data.size())GetServerData();
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //检测用户是否登录
        CheckUserIsLogin(true, new CheckUserIsLoginBack() {
            @Override
            public void OnBack(boolean islogin) {
                // Orders load only after a successful login; onActivityResult(Bundle) repeats the
                // same type dispatch for a login result.
                if(islogin){
                    //是否指向
                    Object data=GetIntentData("type");
                    // The type extra opens a given tab: "0" pending payment, "1" btn_inbound, "2"
                    // to be shipped, "3" to be evaluated. Anything else, or no extra, loads all
                    // orders with the default nowindex 0 and does not call ChangeSelect.
                    if(data!=null && "0".equals(data.toString())){
                        ChangeSelect(btn_pendingpayment);
                    }else if(data!=null && "1".equals(data.toString())){
                        ChangeSelect(btn_inbound);
                    }else if(data!=null && "2".equals(data.toString())){
                        ChangeSelect(btn_tobeshipped);
                    }else if(data!=null && "3".equals(data.toString())){
                        ChangeSelect(btn_tobeevaluated);
                    }else{
                        GetServerData();
                    }
                }
            }
        });
    }
    //改变选中状态
    public void ChangeSelect(View sender){
        // Ids btn_list_allorder1 to btn_list_allorder5 are looked up by name, so the loop bound
        // has to match the number of tab buttons.
        for(int i=1;i<=5;i++){
            Button btn=(Button)findViewById("btn_list_allorder"+i);
            btn.setBackgroundResource(R.drawable.btn_list_allorder2);
            btn.setTextColor(Color.parseColor("#989898"));
        }
        ((Button)sender).setBackgroundResource(R.drawable.btn_list_allorder1);
        ((Button)sender).setTextColor(Color.parseColor("#f63b80"));

        // The button's tag has to parse as an integer or parseInt throws; the parsed value becomes
        // the status filter.
        nowindex=Integer.parseInt(sender.getTag().toString());
        // Clearing the list, restarting at page 1 and restoring the footer make the new tab load
        // from scratch. This path ignores the busy flag, so a reply still pending for the old tab
        // is dropped by the request counter in GetServerData.
        allOrderAdapter.Clear();
        pageindex=1;
        listView.scrollTo(0,0);
        // The footer may have been removed when the previous tab reached its last page, or only
        // hidden if removal threw; either way it is shown again.
        if(listView.getFooterViewsCount()==0){
            listView.addFooterView(footertextView);
        }else{
            footertextView.setVisibility(View.VISIBLE);
        }

        GetServerData();
    }
    //判断是否已经尽头了
    public boolean isEnd(JSONObject enddata) throws JSONException {
        // Both values arrive as strings. For example, index 3 with maxpage 3 gives true and index
        // 2 with maxpage 3 gives false; a non-numeric value throws NumberFormatException, not
        // JSONException.
        int index=Integer.parseInt(enddata.getString("index"));
        int maxpage=Integer.parseInt(enddata.getString("maxpage"));
        return index>=maxpage;
    }
    /**
     * Next page to request, starting at 1. It advances only after a reply is parsed, so a failed
     * request asks for the same page again on the next scroll.
     */
    int pageindex=1;
    /**
     * Counts every request made; the reply callback compares its own number against it.
     */
    int requestindex=0;
    //获得数据
    public void GetServerData(){
        loading.start();
        // Only the reply to the latest request is used, so a reply for a tab left since is dropped.
        final int nowrequest=++requestindex;
        HashMap<String, String> para=new HashMap<>();
        // The page number is sent as a string form field.
        para.put("page", pageindex+"");
        if(nowindex==1){
            //待付款
            para.put("search[status]","nopayment");
        }else if(nowindex==2){
            //已发货
            para.put("search[status]","shiped");
        }else if(nowindex==3){
            //待发货
            para.put("search[status]","readyship");
        }else if(nowindex==4){
            //待评价
            para.put("search[status]","evaluat");
        }
        // The reply arrives later in the callback, and the loading view keeps running until then.
        Default.PostServerInfo("m_user_get_order", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                if(nowrequest!=requestindex)return;
                // When CheckServerStatus returns null, nothing is added and pageindex stays the
                // same, but the loading view is still stopped below.
                Object data= Default.CheckServerStatus(strjson);
                if(data!=null){
                    try {
                        // The payload is a JSON array whose last element is the paging record and
                        // whose earlier elements are orders; with 11 elements, indices 0 to 9
                        // become rows and index 10 goes to isEnd.
                        JSONArray arr=(JSONArray)data;
                        JSONObject enddata= arr.getJSONObject(arr.length()-1);
                        for(int i=0;i<arr.length()-1;i++){
                            JSONObject now= arr.getJSONObject(i);
                            allOrderAdapter.AddJSONObject(now);
                        }
                        //判断是否已经尽头了
                        if(isEnd(enddata)){try {
                            // On the last page the footer is removed; if removal throws, it is
                            // hidden instead.
                            listView.removeFooterView(footertextView);
                        }catch (Exception ex){
                            footertextView.setVisibility(View.GONE);
                        }}
                        // Advanced even on the last page; ChangeSelect resets it to 1.
                        pageindex++;
                        // AddJSONObject does not notify, so this single notify covers the whole
                        // batch.
                        allOrderAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stopped after both success and failure, which lets the scroll listener ask
                // again.
                loading.stop();
            }
        });
    }
    //启动Activity事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**其他易支付平台的回调方法**/
        PaySdk.BasePayBack(resultCode);
        // PaySdk gets the result code first, and the base class handling runs after it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Results returned as a Bundle are told apart by key. islogin repeats the tab dispatch from
     * onCreate on success and leaves through BackActivity on failure; evaluation marks that order
     * as reviewed in the list; pay passes the state to PaySdk.WebPayBack. A null bundle, or one
     * with none of these keys, is ignored.
     */
    @Override
    protected void onActivityResult(Bundle bundle) {
        if(bundle!=null){
            if(bundle.containsKey("islogin")){
                boolean islogin=bundle.getBoolean("islogin");
                if(islogin){
                    //是否指向
                    Object data=GetIntentData("type");
                    if(data!=null && "0".equals(data.toString())){
                        ChangeSelect(btn_pendingpayment);
                    }else if(data!=null && "1".equals(data.toString())){
                        ChangeSelect(btn_inbound);
                    }else if(data!=null && "2".equals(data.toString())){
                        ChangeSelect(btn_tobeshipped);
                    }else if(data!=null && "3".equals(data.toString())){
                        ChangeSelect(btn_tobeevaluated);
                    }else{
                        GetServerData();
                    }
                }else {
                    BackActivity();
                }
            }else if(bundle.containsKey("evaluation")){
                // orderid has to be present, because ChangeEvaluation calls equals on it.
                String orderid=bundle.getString("orderid");
                allOrderAdapter.ChangeEvaluation(orderid);
            }else if(bundle.containsKey("pay")){
                int state=bundle.getInt("state");
                PaySdk.WebPayBack(state);
            }
        }
    }

    //订单适配器
    class AllOrderAdapter extends BaseAdapter {
        private Context context;
        /**
         * Row order data. The rows and the activity's callbacks share these JSONObjects, so
         * changes written into them show on the next redraw.
         */
        private ArrayList<JSONObject> data;

        public AllOrderAdapter(Context context, ArrayList<JSONObject> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Adds without notifying; the caller has to call notifyDataSetChanged after a batch, as
         * GetServerData does.
         */
        public void AddJSONObject(JSONObject data){
            this.data.add(data);
        }
        /**
         * Notifies right away, so the old tab's rows disappear before the new page arrives.
         */
        public void Clear(){
            this.data.clear();
            notifyDataSetChanged();
        }
        /**
         * Marks only the first order whose order_id matches; SetInfo then finds is_evaluat "1" and
         * stops showing the evaluate button. A row without order_id throws, which is printed and
         * ends the search.
         */
        public void ChangeEvaluation(String orderid){
            try {
                for(int i=0;i<data.size();i++){
                    JSONObject ndata=data.get(i);
                    if(orderid.equals(ndata.getString("order_id"))){
                        ndata.put("is_evaluat","1");
                        notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            // Position doubles as the id, so ids change whenever the list is cleared for another
            // tab.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Item实例
            AllOrderView view;
            // Recycled rows are reused as AllOrderView, and SetInfo resets every piece of row
            // state, which is what makes reuse give the right display.
            if(convertView==null){
                view=new AllOrderView(context);
            }else {
                view=(AllOrderView)convertView;
            }
            try {
                view.SetInfo(data.get(position));
            } catch (JSONException e) {
                // A row whose data lacks a required field is printed and returned bound only as
                // far as SetInfo got.
                e.printStackTrace();
            }
            return view;
        }
    }
    /**
     * One order row. SetInfo binds the order JSONObject and its item views, and the button
     * listeners set up once in the constructor act on whatever order the row holds when clicked,
     * reading the id from lab_orderid.
     */
    public class AllOrderView extends BaseView{
        TextView lab_status,lab_orderid,lab_money,lab_num,lab_freight,lab_orderover;
        LinearLayout listcontrol;
        Button btn_paynow,btn_evaluation,btn_confirmreceipt,left_button;
        RelativeLayout right_control;
        /**
         * Maps each item's goods_id to the thumbnail of its first picture; SetInfo rebuilds it,
         * and the evaluate button sends it to EvaluationActivity.
         */
        HashMap<String,String> goodsdata=new HashMap<>();
        /**
         * orderdata is the order bound by SetInfo. paydata keeps the order a payment was started
         * for, so PayBack updates that object even if the row is rebound in the meantime.
         */
        JSONObject orderdata,paydata;
        public AllOrderView(Context context) {
            super(context);
            listcontrol=(LinearLayout)findViewById(R.id.list_control);
            lab_status=(TextView)findViewById(R.id.lab_status);
            lab_orderid=(TextView)findViewById(R.id.lab_orderid);
            lab_money=(TextView)findViewById(R.id.lab_money);
            lab_num=(TextView)findViewById(R.id.lab_num);
            lab_freight=(TextView)findViewById(R.id.lab_freight);
            left_button=(Button)findViewById(R.id.left_button);
            right_control=(RelativeLayout)findViewById(R.id.right_control);
            btn_paynow=(Button)findViewById(R.id.btn_paynow);
            btn_evaluation=(Button)findViewById(R.id.btn_evaluation);
            btn_confirmreceipt=(Button)findViewById(R.id.btn_confirmreceipt);
            lab_orderover=(TextView)findViewById(R.id.lab_orderover);

            //立即支付
            btn_paynow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //支付
                    PayOrderID(lab_orderid.getText().toString());
                }
            });
            //去评价
            btn_evaluation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    // The HashMap goes in as a Serializable extra.
                    intent.putExtra("goods",goodsdata);
                    intent.putExtra("orderid",lab_orderid.getText().toString());
                    AllOrderActivity.this.AddActivity(EvaluationActivity.class,0,intent);
                }
            });
            //确认收货
            btn_confirmreceipt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures the bound order now, so the reply updates that object even if the
                    // row has been rebound since.
                    final JSONObject nowdata=orderdata;
                    Default.PostServerInfo("m_user_complate_order", "order_id", lab_orderid.getText().toString(), new ServerInfo.ServerJsonBack() {
                        @Override
                        public void OnJsonObject(String strjson) {
                            Object data=Default.CheckServerStatus(strjson);
                            // The row's order data takes the new status too, so redrawing this
                            // row keeps it.
                            if(data!=null){
                                SetStatus(nowdata,"complete");
                                lab_status.setText("已完成");
                                btn_paynow.setVisibility(GONE);
                                btn_evaluation.setVisibility(GONE);
                                btn_confirmreceipt.setVisibility(GONE);
                                lab_orderover.setText("已完成");
                                lab_orderover.setVisibility(VISIBLE);
                                // Tag 0 turns the left button back into the contact action.
                                left_button.setTag(0);
                                left_button.setText("联系客服");
                            }
                        }
                    });
                }
            });
            //点击事件
            this.setOnClickListener(new BaseView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent= new Intent();
                    // Tapping the row body opens the order details for the shown order id.
                    intent.putExtra("orderid",lab_orderid.getText().toString());
                    AllOrderActivity.this.AddActivity(LookOrderActivity.class,0,intent);
                }
            });
            //左边按钮
            left_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SetInfo and the status handlers store the tag as an Integer. 0 calls the
                    // contact number, and 1, set only for pending-payment orders, asks whether to
                    // close the order.
                    int tag=(int)left_button.getTag();
                    if(tag==0){
                        Default.CallZallabexPhone(AllOrderActivity.this);
                    }else{
                        // Captured the same way as in confirm receipt, so a late reply changes the
                        // order that was asked about.
                        final JSONObject nowdata=orderdata;
                        MessageBox.Show(Default.AppName, "你确定关闭订单吗？", new String[]{"确定","取消"}, AllOrderActivity.this, new MessageBox.MessBtnBack() {
                            @Override
                            public void Back(int index) {
                                // Index 0 is the first button label, the confirm choice.
                                if(index==0){
                                    //确定
                                    Default.PostServerInfo("m_user_close_order", "order_id", lab_orderid.getText().toString(), new ServerInfo.ServerJsonBack() {
                                        @Override
                                        public void OnJsonObject(String strjson) {
                                            Object data= Default.CheckServerStatus(strjson);
                                            if(data!=null) {
                                                // The closed order is stored as died, the same text
                                                // SetInfo maps to the closed label.
                                                SetStatus(nowdata,"died");
                                                lab_status.setText("已关闭");
                                                btn_paynow.setVisibility(GONE);
                                                btn_evaluation.setVisibility(GONE);
                                                btn_confirmreceipt.setVisibility(GONE);
                                                lab_orderover.setVisibility(VISIBLE);
                                                lab_orderover.setText("已完成");
                                                left_button.setTag(0);
                                                left_button.setText("联系客服");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
        //设置订单信息
        public void SetInfo(JSONObject data) throws JSONException {
            // Kept so the click handlers act on this same object.
            orderdata=data;
            // The row may be recycled, so the previous order's item views and goods map are
            // cleared first.
            goodsdata.clear();
            while(listcontrol.getChildCount()>0){
                listcontrol.removeViewAt(0);
            }
            lab_orderid.setText(data.getString("order_id"));
            // statustext drives both the label and the actions; an unknown value leaves the label
            // as the previous order set it.
            String statustext=data.getString("statustext");
            if("nopayment".equals(statustext)){
                lab_status.setText("等待付款");
            }else if("readyship".equals(statustext)){
                lab_status.setText("待发货");
            }else if("shiped".equals(statustext)){
                lab_status.setText("已发货");
            }else if("partshiped".equals(statustext)){
                lab_status.setText("部分发货");
            }else if("complete".equals(statustext)){
                lab_status.setText("已完成");
            }else if("died".equals(statustext)){
                lab_status.setText("已关闭");
            }
            lab_money.setText(data.getString("final_amount_S"));
            lab_num.setText(data.getString("itemnum"));
            lab_freight.setText(data.getString("cost_freight_S"));
            // Both areas are shown on every bind.
            right_control.setVisibility(VISIBLE);
            left_button.setVisibility(VISIBLE);

            //关闭所有状态
            btn_paynow.setVisibility(GONE);
            btn_evaluation.setVisibility(GONE);
            btn_confirmreceipt.setVisibility(GONE);
            lab_orderover.setVisibility(GONE);
            lab_orderover.setText("已完成");

            // The left action defaults to contact; only pending payment switches it to cancel with
            // tag 1.
            left_button.setTag(0);
            left_button.setText("联系客服");
            if("shiped".equals(statustext)){
                //已发货
                btn_confirmreceipt.setVisibility(VISIBLE);
            }else if("nopayment".equals(statustext)){
                //待支付
                btn_paynow.setVisibility(VISIBLE);
                left_button.setText("取消订单");
                left_button.setTag(1);
            }else{
                // status and is_evaluat are read only here, so orders taking the first two
                // branches need not carry them; any other order missing either one throws
                // JSONException.
                String status=data.getString("status");
                String is_evaluat=data.getString("is_evaluat");
                if("shiped".equals(statustext) && "0".equals(status)){
                    btn_confirmreceipt.setVisibility(VISIBLE);
                }else if("readyship".equals(statustext) && "0".equals(is_evaluat)){
                    lab_orderover.setText("待发货");
                    lab_orderover.setVisibility(VISIBLE);
                }else if("complete".equals(statustext) && "1".equals(status) && "0".equals(is_evaluat)){
                    btn_evaluation.setVisibility(VISIBLE);
                }else{
                    lab_orderover.setVisibility(VISIBLE);
                }
            }

            // Each item gets a ListOrderView. An item with an empty goods array adds no thumbnail
            // to goodsdata but still gets a view.
            JSONArray order_items=data.getJSONArray("order_items");
            int count=order_items.length();
            for(int i=0;i<count;i++){
                JSONObject now=order_items.getJSONObject(i);
                JSONArray imgarr=now.getJSONArray("goods");
                if(imgarr.length()>0)goodsdata.put(now.getString("goods_id"), imgarr.getJSONObject(0).getString("pic1_thumb"));
                ListOrderView orderView=new ListOrderView(getContext());

                orderView.SetInfo(now);
                // Only the last item, tagged 1, drops its bottom divider; with 3 items, indices 0
                // and 1 keep it and index 2 loses it.
                if(i==count-1)orderView.setTag(1);else orderView.setTag(0);
                // The goods id rides on the image's tag, so the shared click handler reads the
                // product id from the tapped view.
                orderView.img_image.setTag(now.getString("goods_id"));
                orderView.img_image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent= new Intent();
                        intent.putExtra("id",view.getTag().toString());
                        AllOrderActivity.this.AddActivity(ProductDetailsActivity.class,0,intent);
                    }
                });

                if((int)orderView.getTag()==1){
                    orderView.removeBottomLine();
                }
                listcontrol.addView(orderView);
            }
        }
        //改变订单数据的状态
        public void SetStatus(JSONObject data,String statustext){
            // Only the status text is written; is_evaluat and status stay as loaded.
            try {
                data.put("statustext",statustext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //支付订单
        public void PayOrderID(final String order){
            // PaySdk receives this row and the order id before the request is sent.
            PaySdk.SetPayView(this);
            PaySdk.SetOrderId(order);
            // Captured now because orderdata changes if the list rebinds this row.
            paydata=orderdata;
            Default.PostServerInfo("m_checkout_order_pay", "order_id", order, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object data=Default.CheckServerStatus(strjson);
                    if(data!=null){

                        try {
                            // The reply takes three shapes: the empty string shows the not-allowed
                            // message, "success" hides the pay button and reports completion, and
                            // any other value is cast to a JSONObject whose pay_type picks the
                            // payment channel.
                            if("".equals(data)){
                                //不合法的操作
                                MessageBox.Show("不允许支付",AllOrderActivity.this);
                            }else if("success".equals(data)){
                                //支付成功
                                btn_paynow.setVisibility(GONE);
                                MessageBox.Show("支付完成",AllOrderActivity.this);
                            }else{
                                JSONObject now=(JSONObject)data;
                                if("native_alipay".equals(now.getString("pay_type"))){
                                    //阿里支付
                                    String orderstr= now.getString("orderstr");
                                    String rsaSign= now.getString("rsaSign");
                                    PaySdk.AliPay(orderstr,rsaSign);
                                }else if("native_weixin".equals(now.getString("pay_type"))){
                                    //微信支付
                                    String prepayid= now.getString("prepayid");
                                    String noncestr= now.getString("noncestr");
                                    String timestamp= now.getString("timestamp");
                                    String sign= now.getString("sign");
                                    // timestamp arrives as a string and is parsed to int for
                                    // WXPay.
                                    PaySdk.WXPay(prepayid, noncestr, Integer.parseInt(timestamp), sign);
                                }else if("native_bestpay".equals(now.getString("pay_type"))){
                                    //翼支付
                                    PaySdk.BasePay(now.getJSONObject("orderstr"),AllOrderActivity.this);
                                }else if("native_mspdpay".equals(now.getString("pay_type"))){
                                    // These two channels get only the order id and the activity.
                                    PaySdk.PFPay(order, AllOrderActivity.this);
                                }else if("native_xiaopuzhifu".equals(now.getString("pay_type"))){
                                    PaySdk.XPPay(order,AllOrderActivity.this);
                                }else if("native_moneypay".equals(now.optString("pay_type"))){
                                    //余额支付
                                    String resultStr = now.getString("orderstr");
                                    if (resultStr != null && !resultStr.equals("error")) {
                                        if (resultStr.equals("failed")) {
                                            MessageBox.Show("支付失败", "余额不足", new String[]{"去充值", "取消"}, AllOrderActivity.this, new MessageBox.MessBtnBack() {
                                                @Override
                                                public void Back(int index) {
                                                    if (index == 0)
                                                        AllOrderActivity.this.OpenUrl(Default.RechargeURL);
                                                }
                                            });
                                        } else if (resultStr.equals("success")) {
                                            // Makes the same changes as a successful PayBack,
                                            // applied to paydata.
                                            SetStatus(paydata,"readyship");
                                            lab_status.setText("待发货");
                                            lab_orderover.setText("已完成");
                                            lab_orderover.setVisibility(View.GONE);
                                            btn_paynow.setVisibility(View.GONE);
                                            btn_evaluation.setVisibility(View.GONE);
                                            btn_confirmreceipt.setVisibility(View.VISIBLE);

                                            left_button.setTag(0);
                                            left_button.setText("联系客服");
                                            MessageBox.Show("支付完成", AllOrderActivity.this);
                                        } else {
                                            MessageBox.Show(resultStr, AllOrderActivity.this);
                                        }
                                    } else {
                                        MessageBox.Show("支付异常", AllOrderActivity.this);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
        //支付完成之后回调
        public void PayBack(boolean isok,String message){
            // On success the paid order moves to readyship and the row shows confirm receipt with
            // the contact action; on failure only the message is shown.
            if(isok){
                SetStatus(paydata,"readyship");
                lab_status.setText("待发货");
                lab_orderover.setText("已完成");
                lab_orderover.setVisibility(View.GONE);
                btn_paynow.setVisibility(View.GONE);
                btn_evaluation.setVisibility(View.GONE);
                btn_confirmreceipt.setVisibility(View.VISIBLE);

                left_button.setTag(0);
                left_button.setText("联系客服");
                MessageBox.Show("支付完成",getContext());
            }else{
                MessageBox.Show(message,getContext());
            }
        }
    }

}
