/*
 * Shows one coupon rule's details and lets the user claim it. The rule id comes from the intent
 * extra ruleid. Loading waits for a login check: if the user is logged in, GetServerData runs at
 * once; otherwise the result of the login screen arrives in onActivityResult(Bundle), which either
 * loads or leaves. Claiming posts to the server and then refreshes the counts, unless the reply is
 * the known already-claimed message, which is shown instead. The loading view is started by
 * GetServerData and stopped after each server reply.
 */
package com.zallabex.phone.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.PaySdk;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {

    Button btn_get;
    TextView get_count;
    TextView name;
    TextView money;
    LoadingView loading;
    /**
     * Stays null if the intent has no ruleid extra, and that value is then sent in every request.
     */
    private String ruleid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack();
        ruleid=getIntent().getStringExtra("ruleid");
        btn_get=(Button)findViewById(R.id.btn_get);
        get_count=(TextView)findViewById(R.id.get_count);
        name=(TextView)findViewById(R.id.name);
        money=(TextView)findViewById(R.id.money);
        loading=(LoadingView)findViewById(R.id.loading);

        btn_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String,String> map=new HashMap<String, String>();
                map.put("ruleid",ruleid);
                map.put("member_id",ruleid);
                Default.PostServerInfo("member_get_coupon", map, new ServerInfo.ServerJsonBack() {
                    @Override
                    public void OnJsonObject(String strjson) {
                        Object objdata = Default.CheckServerStatus(strjson);
                        if (objdata != null) {
                            // Compares the reply with one fixed server string and shows it as a
                            // message; any other non-null reply counts as success and reloads the
                            // details.
                            if ("您已领取优惠券,请及时使用".equals(objdata.toString())) {
                                MessageBox.Show("您已领取优惠券,请及时使用",CouponActivity.this);
                            } else {
                                GetServerData();
                            }
                        }
                        // Runs even when the status check returned null, so the spinner does not
                        // stay up after a failed claim.
                        loading.stop();
                    }
                });
            }
        });
        // Passing true makes the base class handle a user who is not logged in. For this screen
        // the outcome then arrives through onActivityResult(Bundle) under the islogin key.
        CheckUserIsLogin(true, new CheckUserIsLoginBack() {
            @Override
            public void OnBack(boolean islogin) {
               if(islogin){
                   GetServerData();
               }
            }
        });
    }
    public void  GetServerData()
    {
        loading.start();
        HashMap<String,String> para = new HashMap<String, String>();
        para.put("ruleid", ruleid);
        Default.PostServerInfo("get_coupon_details", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object objdata = Default.CheckServerStatus(strjson);
                if (objdata != null) {
                    try {
                        JSONArray arr = (JSONArray) objdata;
                        // Only the first element is used. An empty array makes getJSONObject
                        // throw, and that is caught below, so the fields keep their old text.
                        JSONObject coupon = arr.getJSONObject(0);

                        get_count.setText("已领取x" + coupon.getString("lingqu"));
                        // The amount sits deep in the rule's module settings: modules, setting,
                        // fields, coupon_money, then the key uesrdata as the server spells it. A
                        // missing level throws JSONException.
                        String couponMoney=coupon.getJSONObject("modules").getJSONObject("setting").getJSONObject("fields").getJSONObject("coupon_money").getString("uesrdata");

                        name.setText(coupon.getString("tagname"));
                        money.setText(couponMoney);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loading.stop();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result code to the payment SDK before normal result handling continues.
        PaySdk.BasePayBack(resultCode);
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected void onActivityResult(Bundle data) {
        // Only results carrying islogin are treated as login outcomes. A failed or cancelled login
        // (false) closes this screen.
        if(data!=null&&data.containsKey("islogin"))
        {
            boolean islogin=data.getBoolean("islogin");
            if(islogin)
            {
                GetServerData();
            }else{
                BackActivity();
            }
        }
    }
}
