/*
 * Shows one order's details and lets the user pay for it. onCreate takes the order id from the
 * launching intent and posts it to the server. The reply fills the labels, item rows, invoice
 * block and bottom bar. Only inside that reply's callback are the further requests sent: a
 * promotion image lookup when pay_status is "1", and a delivery lookup that leads to a tracking
 * query. The tracking reply is kept in logistics_data for tap_logistics_click. PayOrderID asks the
 * server how to pay and hands the answer to the matching PaySdk call; results arrive through the
 * onActivityResult overloads or PayBack.
 */
package com.zallabex.phone.Order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ListOrderView;
import com.zallabex.phone.LogisticsActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.PaySdk;
import com.zallabex.phone.SDK.ShareSdk;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are looked up once in onCreate. orderid, logistics_data and redJsonObject are filled
 * later by network callbacks and read by the click handlers.
 */
public class LookOrderActivity extends BaseActivity {
    TextView lab_name;
    TextView lab_mobile;
    TextView lab_address;
    TextView lab_info;
    TextView lab_memo;
    TextView lab_money;
    TextView lab_freight;
    TextView lab_pmoney;
    TextView lab_jf;
    TextView lab_pmt;
    TextView lab_orderid;
    TextView lab_pay;
    TextView lab_kd;
    TextView lab_creattime;
    TextView lab_paytime;
    TextView lab_ship;
    LinearLayout listview;
    Button btn_paynow;
    /**
     * Set once from the intent extra. Used by the details, delivery and pay requests.
     */
    String orderid;

    TextView lab_taxcompany, lab_taxcontent;
    LinearLayout view_invoice;

    RelativeLayout logistics_view;
    TextView lab_kdinfo, lab_kdtime;
    /**
     * Stays null until a tracking reply with at least one entry arrives. While it is null,
     * tap_logistics_click does nothing.
     */
    JSONObject logistics_data;

    RelativeLayout bottom_view;
    ImageView redImg;
    /**
     * First element of the block_get_data reply. Its "bg" value is drawn into redImg, and the
     * whole object is passed to ShareSdk.ShareRed when the image is tapped.
     */
    JSONObject redJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack();
        AddRight();

        redImg = (ImageView) findViewById(R.id.red_img);
        // Hidden by default. It becomes visible only after both promotion requests succeed and the
        // second one answers "1".
        redImg.setVisibility(View.GONE);

        lab_name = (TextView) findViewById(R.id.lab_name);
        lab_mobile = (TextView) findViewById(R.id.lab_mobile);
        lab_address = (TextView) findViewById(R.id.lab_address);
        lab_info = (TextView) findViewById(R.id.lab_info);
        lab_memo = (TextView) findViewById(R.id.lab_memo);
        lab_money = (TextView) findViewById(R.id.lab_money);
        lab_freight = (TextView) findViewById(R.id.lab_freight);
        lab_pmoney = (TextView) findViewById(R.id.lab_pmoney);
        lab_jf = (TextView) findViewById(R.id.lab_jf);
        lab_pmt = (TextView) findViewById(R.id.lab_pmt);
        lab_orderid = (TextView) findViewById(R.id.lab_orderid);
        lab_pay = (TextView) findViewById(R.id.lab_pay);
        lab_kd = (TextView) findViewById(R.id.lab_kd);
        lab_creattime = (TextView) findViewById(R.id.lab_creattime);
        lab_paytime = (TextView) findViewById(R.id.lab_paytime);
        lab_ship = (TextView) findViewById(R.id.lab_ship);
        listview = (LinearLayout) findViewById(R.id.list_view);
        btn_paynow = (Button) findViewById(R.id.btn_paynow);

        lab_taxcompany = (TextView) findViewById(R.id.lab_taxcompany);
        lab_taxcontent = (TextView) findViewById(R.id.lab_taxcontent);
        view_invoice = (LinearLayout) findViewById(R.id.view_invoice);

        logistics_view = (RelativeLayout) findViewById(R.id.logistics_view);
        lab_kdinfo = (TextView) findViewById(R.id.lab_kdinfo);
        lab_kdtime = (TextView) findViewById(R.id.lab_kdtime);

        bottom_view = (RelativeLayout) findViewById(R.id.bottom_view);

        // The launching intent must carry an "orderid" extra. Its string form is used for every
        // request on this screen.
        orderid = GetIntentData("orderid").toString();
        Default.PostServerInfo("m_user_get_order_details", "order_id", orderid, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                // A null result skips everything below, so labels keep their layout defaults and
                // none of the chained requests are sent.
                Object json = Default.CheckServerStatus(strjson);
                // Any missing key makes getString throw JSONException. That is caught at the end,
                // so filling stops partway and the later requests are never sent.
                try {
                    if (json != null) {
                        JSONObject mjson = (JSONObject) json;
                        lab_name.setText(mjson.getString("ship_name"));
                        lab_mobile.setText(mjson.getString("ship_mobile"));
                        lab_address.setText(mjson.getString("ship_area"));
                        lab_info.setText("商品信息(共" + mjson.getString("itemnum") + "件)");
                        lab_memo.setText(mjson.getString("memo"));

                        // Each order_items entry becomes one ListOrderView row. Rows are appended
                        // to whatever listview already holds.
                        JSONArray arraylist = mjson.getJSONArray("order_items");
                        for (int i = 0; i < arraylist.length(); i++) {
                            ListOrderView row = new ListOrderView(LookOrderActivity.this);
                            row.SetInfo(arraylist.getJSONObject(i));
                            listview.addView(row);
                        }
                        lab_money.setText(mjson.getString("total_amount_S"));
                        lab_freight.setText(mjson.getString("cost_freight_S"));
                        lab_pmoney.setText(mjson.getString("final_amount_S"));
                        btn_paynow.setText("立即支付:" + mjson.getString("final_amount_S"));
                        // A score_u of "0" is shown as plain "0". Any other value, e.g. "120", is
                        // shown as "-120".
                        if ("0".equals(mjson.getString("score_u"))) {
                            lab_jf.setText("0");
                        } else {
                            lab_jf.setText("-" + mjson.getString("score_u"));
                        }
                        // The discount is always shown with a leading minus sign.
                        lab_pmt.setText("-" + mjson.getString("pmt_money_S"));

                        lab_orderid.setText(mjson.getString("order_id"));
                        lab_pay.setText(mjson.getString("payment"));
                        lab_kd.setText(mjson.getString("shipping"));
                        lab_creattime.setText(mjson.getString("createtime_hum"));
                        lab_paytime.setText(mjson.getString("paytime_hum"));
                        lab_ship.setText(mjson.getString("shiptime_hum"));
                        // A fixed timestamp string marks an order with no ship time. It replaces
                        // the text set on the line above with the not-shipped label.
                        if ("1970-01-01 08:00:00".equals(mjson.getString("shiptime_hum"))) {
                            lab_ship.setText("未发货");
                        }
                        // A tax_type of "0" hides the whole invoice block. Any other value fills
                        // in the company and content instead.
                        if ("0".equals(mjson.getString("tax_type"))) {
                            view_invoice.setVisibility(View.GONE);
                        } else {
                            lab_taxcompany.setText(mjson.getString("tax_company"));
                            lab_taxcontent.setText(mjson.getString("tax_content"));
                        }

                        // The bottom bar holding the pay button stays visible only while
                        // statustext is "nopayment".
                        if (!"nopayment".equals(mjson.getString("statustext"))) {
                            bottom_view.setVisibility(View.GONE);
                        }

                        // optString yields "" for a missing key, so a reply without pay_status
                        // does not throw; only "1" starts the promotion lookup. The id is stored
                        // in PaySdk first so the nested request can read it back through
                        // GetOrderId.
                        if (mjson.optString("pay_status").equals("1")) {
                            PaySdk.SetOrderId(orderid);
                            // The md5value parameter is a fixed value. The reply is cast to a
                            // JSONArray.
                            Default.PostServerInfo("block_get_data", "md5value", "1513665124", new ServerInfo.ServerJsonBack() {
                                @Override
                                public void OnJsonObject(String strjson) {
                                    Object json = Default.CheckServerStatusNoMessageBox(strjson);
                                    if (json != null) {
                                        JSONArray jsonArray = (JSONArray) json;
                                        // An empty array ends the chain here, and the image stays
                                        // hidden.
                                        if (jsonArray == null || jsonArray.length() == 0) {
                                            return;
                                        }
                                        redJsonObject = jsonArray.optJSONObject(0);
                                        //请求是否需要展示红包
                                        Default.PostServerInfo("p_forward_isshow", "order_id", PaySdk.GetOrderId(), new ServerInfo.ServerJsonBack() {
                                            @Override
                                            public void OnJsonObject(String isShowJsonStr) {
                                                Object isShowObj = Default.CheckServerStatusNoMessageBox(isShowJsonStr);
                                                if (isShowObj != null) {
                                                    if (((String) isShowObj).equals("1")) {
                                                        if (redJsonObject != null) {
                                                            loadImageView(redJsonObject.optString("bg"), redImg);
                                                            redImg.setVisibility(View.VISIBLE);
                                                        } else {
                                                            redImg.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }


                        // Sent whatever the pay status is, as soon as the details have been
                        // filled.
                        Default.PostServerInfo("m_user_get_order_delivery", "order_id", orderid, new ServerInfo.ServerJsonBack() {
                            @Override
                            public void OnJsonObject(String strjson) {
                                Object json1 = Default.CheckServerStatusNoMessageBox(strjson);
                                if (json1 != null) {
                                    try {
                                        JSONArray delivery_array = (JSONArray) json1;
                                        // No delivery records means there is nothing to track, so
                                        // the logistics block is hidden.
                                        if (delivery_array.length() == 0) {
                                            logistics_view.setVisibility(View.GONE);
                                            return;
                                        }
                                        // Only the first delivery record is used. Its delivery_bn
                                        // is sent as "type" and its logi_no as "postid" to the
                                        // tracking query.
                                        JSONObject data = delivery_array.getJSONObject(0);
                                        String delivery_bn = data.getString("delivery_bn");
                                        String postid = data.getString("logi_no");

                                        HashMap<String, String> nowpara = new HashMap<>();
                                        nowpara.put("type", delivery_bn);
                                        nowpara.put("postid", postid);
                                        Default.PostServerInfo("m_user_get_order_shipdata", nowpara, new ServerInfo.ServerJsonBack() {
                                            @Override
                                            public void OnJsonObject(String strjson) {
                                                Object json2 = Default.CheckServerStatusNoMessageBox(strjson);
                                                if (json2 != null) {
                                                    try {
                                                        JSONObject mjson = (JSONObject) json2;
                                                        // The tracking reply must hold a non-empty "data"
                                                        // array. Its first entry's context and time are
                                                        // shown, and the whole reply is kept for the detail
                                                        // screen. The other null or empty paths hide the
                                                        // block.
                                                        if (mjson.has("data")) {
                                                            JSONArray data_array = mjson.getJSONArray("data");
                                                            if (data_array.length() > 0) {
                                                                JSONObject data_data = data_array.getJSONObject(0);
                                                                lab_kdinfo.setText(data_data.getString("context"));
                                                                lab_kdtime.setText(data_data.getString("time"));
                                                                logistics_data = mjson;
                                                            } else {
                                                                logistics_view.setVisibility(View.GONE);
                                                            }
                                                        } else {
                                                            logistics_view.setVisibility(View.GONE);
                                                        }
                                                    } catch (JSONException e) {
                                                        // A parse error here only logs, so the logistics
                                                        // block stays visible with its layout defaults.
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    logistics_view.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        logistics_view.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }
                                } else {
                                    logistics_view.setVisibility(View.GONE);
                                }

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //点击领取红包
        redImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSdk.ShareRed(LookOrderActivity.this, redJsonObject);
            }
        });
    }

    /**
     * Passes the stored tracking reply as the string extra "data" when opening LogisticsActivity.
     */
    public void tap_logistics_click(View sender) {
        if (logistics_data != null) {
            Intent intent = new Intent();
            intent.putExtra("data", logistics_data.toString());
            AddActivity(LogisticsActivity.class, 0, intent);
        }
    }

    public void btn_paynow_click(View sender) {
        PayOrderID(orderid);
    }

    /**
     * This activity and the order id are stored in PaySdk before the request is sent. The reply is
     * either "" (not allowed), "success" (paid, so the button is hidden), or a JSON object whose
     * pay_type picks the payment call.
     */
    public void PayOrderID(final String order) {
        PaySdk.SetPayView(this);
        PaySdk.SetOrderId(order);
        Default.PostServerInfo("m_checkout_order_pay", "order_id", order, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object json1 = Default.CheckServerStatus(strjson);
                if (json1 != null) {
                    try {
                        // Compares the parsed reply as a String. An empty reply shows the
                        // not-allowed message.
                        if ("".equals(json1)) {
                            MessageBox.Show("不允许支付", LookOrderActivity.this);
                        } else if ("success".equals(json1)) {
                            btn_paynow.setVisibility(View.GONE);
                            MessageBox.Show("支付完成", LookOrderActivity.this);
                        } else {
                            // Any other reply is cast to a JSONObject. A pay_type that matches
                            // none of the branches below does nothing.
                            JSONObject json = (JSONObject) json1;

                            if ("native_alipay".equals(json.getString("pay_type"))) {
                                //支付宝
                                String orderstr = json.getString("orderstr");
                                String rsaSign = json.getString("rsaSign");
                                PaySdk.AliPay(orderstr, rsaSign);

                            } else if ("native_weixin".equals(json.getString("pay_type"))) {
                                //微信
                                String prepayid = json.getString("prepayid");
                                String noncestr = json.getString("noncestr");
                                String timestamp = json.getString("timestamp");
                                String sign = json.getString("sign");
                                // The timestamp arrives as a string and is parsed to int for
                                // WXPay.
                                PaySdk.WXPay(prepayid, noncestr, Integer.parseInt(timestamp), sign);

                            } else if ("native_bestpay".equals(json.getString("pay_type"))) {
                                //翼支付
                                PaySdk.BasePay(json.getJSONObject("orderstr"), LookOrderActivity.this);

                            } else if ("native_mspdpay".equals(json.getString("pay_type"))) {
                                //浦发银行
                                PaySdk.PFPay(order, LookOrderActivity.this);

                            } else if ("native_xiaopuzhifu".equals(json.getString("pay_type"))) {
                                //小浦支付
                                PaySdk.XPPay(order, LookOrderActivity.this);

                            } else if ("native_moneypay".equals(json.getString("pay_type"))) {
                                //余额支付: "success", "failed" (balance too low, with an offer to
                                // recharge), "error", or a text that is shown as it is.
                                String resultStr = json.getString("orderstr");
                                if ("failed".equals(resultStr)) {
                                    MessageBox.Show("支付失败", "余额不足", new String[]{"去充值", "取消"}, LookOrderActivity.this, new MessageBox.MessBtnBack() {
                                        @Override
                                        public void Back(int index) {
                                            // Button 0 is the recharge choice and opens
                                            // Default.RechargeURL. Cancel does nothing.
                                            if (index == 0)
                                                OpenUrl(Default.RechargeURL);
                                        }
                                    });
                                } else {
                                    // For example, "error" becomes PayBack(false, the fixed error
                                    // text), while a balance message such as a shortfall notice is
                                    // passed through unchanged.
                                    PayBack("success".equals(resultStr), "error".equals(resultStr) ? "支付异常" : resultStr);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code is forwarded to BasePayBack, whatever the requestCode, before the base
        // class handles it.
        PaySdk.BasePayBack(resultCode); //翼支付原生回调
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActivityResult(Bundle bundle) {
        if (bundle != null && bundle.containsKey("pay")) {
            int state = bundle.getInt("state");
            PaySdk.WebPayBack(state);
        }
    }

    /**
     * Shared end point for payment results. Success hides the pay button and shows a completion
     * message; failure shows the given message.
     */
    public void PayBack(boolean isok, String message) {
        if (isok) {
            btn_paynow.setVisibility(View.GONE);
            MessageBox.Show("支付完成", this);
        } else {
            MessageBox.Show(message, this);
        }
    }
}
