/*
 * Builds the user-center panel inside MainActivity: the constructor looks up the count, account
 * and push-toggle views, wires the balance button, binds the tap handlers and then calls LoadInfo.
 * LoadInfo asks the host activity to confirm a login, and only when it does, CheckLoginBack fires
 * four independent server posts whose callbacks each fill their own labels in whatever order they
 * return. Two fields link the callbacks to the handlers: userObj is set by the login-info response
 * and read by the balance and coupon taps, and balanceObj is set by the block-data response and
 * read by the balance button. Most other taps open another activity or a URL through
 * parentactivity.
 */
package com.zallabex.phone.User;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.CollectActivity;
import com.zallabex.phone.FootprintsActivity;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.Order.AllOrderActivity;
import com.zallabex.phone.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterView extends BaseView
{
    TextView lab_pendingpayment, lab_tobeshipped, lab_inbound, lab_tobeevaluated;
    TextView lab_balance, lab_experience, lab_point, lab_username, lab_type,
            lab_endpoint;
    TextView tap_push_text;

    /**
     * Cast from GetBaseActivity, so this view must be hosted by a MainActivity, or the constructor
     * throws ClassCastException.
     */
    MainActivity parentactivity;

    Button balance_btn;
    /**
     * First entry of the block-data response. It stays null until that response arrives, and is
     * null again when the response fails or is empty; in those cases the balance button does
     * nothing.
     */
    JSONObject balanceObj;
    /**
     * Login-info payload, set only after a successful m_user_get_login_info response; the handlers
     * that need member_id return early while it is null.
     */
    JSONObject userObj;

    public UserCenterView(Context context)
    {
        super(context);

        lab_pendingpayment = (TextView) findViewById(R.id.lab_pendingpayment);
        lab_tobeshipped = (TextView) findViewById(R.id.lab_tobeshipped);
        lab_inbound = (TextView) findViewById(R.id.lab_inbound);
        lab_tobeevaluated = (TextView) findViewById(R.id.lab_tobeevaluated);
        lab_balance = (TextView) findViewById(R.id.lab_balance);
        lab_experience = (TextView) findViewById(R.id.lab_experience);
        lab_point = (TextView) findViewById(R.id.lab_point);

        lab_username = (TextView) findViewById(R.id.lab_username);
        lab_type = (TextView) findViewById(R.id.lab_type);
        lab_endpoint = (TextView) findViewById(R.id.lab_endpoint);

        parentactivity = (MainActivity) GetBaseActivity();

        balance_btn = (Button) findViewById(R.id.balance_btn);

        balance_btn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Guards taps made before the block-data response arrives, or after it came back
                // empty or failed.
                if (balanceObj != null)
                {
                    parentactivity.OpenUrl(balanceObj.optString("url"));
                }
            }
        });

        tap_push_text = (TextView) findViewById(R.id.tap_push_text);

        // The label is chosen from the current push state so that it matches the text the tap_push
        // handler sets when it switches to that same state.
        if (JPushInterface.isPushStopped(parentactivity))
        {
            tap_push_text.setText("开启推送");
        }
        else
        {
            tap_push_text.setText("关闭推送");
        }

        // Listeners are bound before the data requests, so taps work at once; handlers that read
        // userObj do nothing until the login-info response has arrived.
        BindEvent();

        LoadInfo();
    }


    /**
     * Can be called again to refresh the panel. If the login check reports false, nothing is
     * fetched, and the labels and both JSON fields keep their previous values.
     */
    public void LoadInfo()
    {
        GetBaseActivity().CheckUserIsLogin(false, new BaseActivity.CheckUserIsLoginBack()
        {
            @Override
            public void OnBack(boolean value)
            {
                if (value)
                {
                    CheckLoginBack();
                }
            }
        });
    }


    /**
     * Sends four requests without waiting between them. Each callback touches only its own views
     * or field, so the responses may arrive in any order.
     */
    private void CheckLoginBack()
    {
        Default.PostServerInfo("m_user_order_count", new ServerInfo.ServerJsonBack()
        {
            @Override
            public void OnJsonObject(String strjson)
            {
                Object data = Default.CheckServerStatusNoMessageBox(strjson);

                if (data != null)
                {
                    // Labels are filled only when CheckServerInfo returns false for this response;
                    // each request passes its own key (usercenter1, usercenter2 and usercenter3).
                    if (!GetBaseActivity().CheckServerInfo("usercenter1", data))
                    {
                        JSONObject now = (JSONObject) data;

                        try
                        {
                            // getString throws JSONException on a missing key, so one absent count
                            // leaves that label and every later label in this block unchanged.
                            lab_pendingpayment.setText(now.getString("paynum"));
                            lab_tobeshipped.setText(now.getString("readyship"));
                            lab_inbound.setText(now.getString("shiped"));
                            lab_tobeevaluated.setText(now.getString("evaluat"));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        Default.PostServerInfo("m_user_get_login_info", new ServerInfo.ServerJsonBack()
        {
            @Override
            public void OnJsonObject(String strjson)
            {
                Object data = Default.CheckServerStatusNoMessageBox(strjson);

                if (data != null)
                {
                    if (!GetBaseActivity().CheckServerInfo("usercenter2", data))
                    {
                        JSONObject now = (JSONObject) data;

                        try
                        {
                            // If any getString or getJSONObject here throws, the remaining labels
                            // stay unset and userObj is not assigned, so the balance and coupon
                            // taps keep doing nothing.
                            lab_experience
                                    .setText(now.getString("experience"));
                            lab_point.setText(now.getString("point"));

                            lab_username.setText(now.getString("showname"));
                            lab_type.setText(now.getJSONObject("group")
                                    .getString("name"));
                            // money is parsed as a double and shown with two decimals; for
                            // example, "12.5" becomes "12.50".
                            lab_balance.setText(String.format("%.2f",
                                    Double.valueOf(now.optString("money"))));

                            // Assigned only after every label above has been set, so a non-null
                            // userObj means the response had all of those keys.
                            userObj = now;

                            // Passes the display name, with an empty first argument, to the static
                            // helper held on MainActivity.
                            MainActivity.m_XiaoNengHelper.SetUserInfo("", now.getString("showname"));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        // Unlike the other three requests, this one passes an extra key/value pair and does not go
        // through CheckServerInfo; its response is cast straight to a JSONArray.
        Default.PostServerInfo("block_get_data", "md5value", "1497002649", new ServerInfo.ServerJsonBack()
        {
            @Override
            public void OnJsonObject(String strjson)
            {
                Object nowobj = Default.CheckServerStatusNoMessageBox(strjson);

                if (nowobj != null)
                {
                    JSONArray jsonArray = (JSONArray) nowobj;

                    // optJSONObject returns null for an empty array or for a first element that is
                    // not an object, and the check below treats either case as no link.
                    balanceObj = jsonArray.optJSONObject(0);

                    // An empty block, or a blank or "#" url, means there is no balance link, so the
                    // button is hidden rather than left pointing nowhere.
                    if (balanceObj == null || balanceObj.optString("url").equals("") || balanceObj.optString("url").equals("#"))
                    {
                        balance_btn.setVisibility(View.GONE);
                    }
                    else
                    {
                        balance_btn.setVisibility(View.VISIBLE);
                        balance_btn.setText(balanceObj.optString("name"));
                    }
                }
                else
                {
                    // Cleared on a failed response so that a link from an earlier load is not
                    // reused by the button.
                    balanceObj = null;

                    balance_btn.setVisibility(View.GONE);
                }
            }
        });

        // Requests a single record from the first page of point history.
        HashMap<String, String> para = new HashMap<>();
        para.put("page", "1");
        para.put("pagesize", "1");

        Default.PostServerInfo("m_user_get_point", para, new ServerInfo.ServerJsonBack()
        {
            @Override
            public void OnJsonObject(String strjson)
            {
                Object data = Default.CheckServerStatusNoMessageBox(strjson);

                if (data != null)
                {
                    if (!GetBaseActivity().CheckServerInfo("usercenter3", data))
                    {
                        try
                        {
                            JSONArray nowdata = (JSONArray)data;

                            // The change_point of the first entry is shown only when more than one
                            // entry comes back; a reply of zero or one entries shows "0".
                            if (nowdata.length() > 1)
                            {
                                JSONObject now = nowdata.getJSONObject(0);

                                lab_endpoint.setText(now.getString("change_point"));
                            }
                            else
                            {
                                lab_endpoint.setText("0");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Only attaches listeners. Each handler reads parentactivity and userObj when it is tapped,
     * not when it is bound.
     */
    public void BindEvent()
    {
        findViewById(R.id.tap_historicalpoints).setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        parentactivity
                                .AddActivity(HistoricalPointsActivity.class);
                    }
                });

        findViewById(R.id.tap_balance).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (userObj == null)
                {
                    return;
                }
                Intent intent = new Intent();
                // The member id is converted from the JSON string to an Integer before it goes
                // into the intent; UserCouponsActivity casts the same extra back to Integer.
                intent.putExtra("memberid",
                        Integer.valueOf(userObj.optString("member_id")));

                parentactivity.AddActivity(UserBalanceActivity.class, 0, intent);
            }
        });

        // The order type to open comes from the tapped view's tag
        OnClickListener tap_order_click = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                // Because getTag().toString() is called here, every view bound to this listener
                // must carry a tag in its layout.
                intent.putExtra("type", view.getTag().toString());

                parentactivity.AddActivity(AllOrderActivity.class, 0, intent);
            }
        };

        // One listener instance serves the all-orders entry and the four status entries, which
        // differ only by their tag.
        findViewById(R.id.tap_order).setOnClickListener(tap_order_click);
        findViewById(R.id.tap_pendingpayment).setOnClickListener(
                tap_order_click);
        findViewById(R.id.tap_tobeshipped).setOnClickListener(tap_order_click);
        findViewById(R.id.tap_inbound).setOnClickListener(tap_order_click);
        findViewById(R.id.tap_tobeevaluated)
                .setOnClickListener(tap_order_click);

        findViewById(R.id.tap_distribution).setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        if (userObj == null)
                        {
                            return;
                        }
                        Intent intent = new Intent();
                        // Same member-id lookup as the balance tap; UserCouponsActivity uses this
                        // extra to fetch that member's coupons.
                        intent.putExtra("memberid",
                                Integer.valueOf(userObj.optString("member_id")));

                        parentactivity.AddActivity(UserCouponsActivity.class, 0,
                                intent);
                    }
                });

        findViewById(R.id.tap_footprints).setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        parentactivity.AddActivity(FootprintsActivity.class);
                    }
                });

        findViewById(R.id.tap_address).setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        parentactivity.AddActivity(AddressActivity.class);
                    }
                });

        findViewById(R.id.tap_updatepassword).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        // ForgotActivity is reused here, with the updatepassword extra set to true
                        // and 1 as the middle AddActivity argument, where the other launches pass
                        // 0.
                        intent.putExtra("updatepassword", true);

                        parentactivity.AddActivity(ForgotActivity.class, 1, intent);
                    }
                });

        findViewById(R.id.tap_message).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                parentactivity.AddActivity(MessageActivity.class);
            }
        });

        findViewById(R.id.tap_about).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // OpenUrl receives a relative path here, as it does for the two agreement links
                // below.
                parentactivity.OpenUrl("/index.php?moudle=plugin&control=app&method=call"
                        + "&plugin_name=wendumaoapp&func=main_about_me");
            }
        });

        findViewById(R.id.tap_collect).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        parentactivity.AddActivity(CollectActivity.class);
                    }
                });

        findViewById(R.id.tap_loginout).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Only a non-null result from CheckServerStatus clears the stored login
                        // flag and returns to the first view, so a failed logout request leaves
                        // the local login state as it was.
                        Default.PostServerInfo("m_passport_logout",
                                new ServerInfo.ServerJsonBack()
                                {
                                    @Override
                                    public void OnJsonObject(String strjson)
                                    {
                                        Object data = Default
                                                .CheckServerStatus(strjson);

                                        if (data != null)
                                        {
                                            // The login flag is stored as the string "false", not
                                            // as a boolean.
                                            FileInfo.SetUserString("islogin",
                                                    "false", parentactivity);

                                            parentactivity.GoToFirstView();
                                        }
                                    }
                                });
                    }
                });

        findViewById(R.id.tap_push).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The push state is read again at tap time rather than cached, so each tap
                        // toggles whatever state JPush currently reports.
                        if (JPushInterface.isPushStopped(parentactivity))
                        {
                            JPushInterface.resumePush(parentactivity);

                            // Sets the same text that the constructor shows when push is running.
                            tap_push_text.setText("关闭推送");
                        }
                        else
                        {
                            JPushInterface.stopPush(parentactivity);

                            tap_push_text.setText("开启推送");
                        }
                    }
                });

        findViewById(R.id.tap_ysxy).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        parentactivity.OpenUrl("/public/special/app/wdm_ysxy.html");
                    }
                });

        findViewById(R.id.tap_yhxy).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        parentactivity.OpenUrl("/index.php?moudle=wap&control=passport&method=clause");
                    }
                });
    }
}
