/*
 * Runs the main screen: a launch-ad overlay with a five-second skip countdown, a pop-up message, a
 * timed tips banner, four tab pages switched from a bottom bar, and share overlays shown after a
 * payment. onCreate sets these up in order: permissions on first start, launch ad, message, tab
 * views, update check, tips, the chat helper, then three overlays laid over the window and a
 * receiver that returns to the first tab. Server replies come back through ServerJsonBack
 * callbacks and are unpacked by Default.CheckServerStatusNoMessageBox, and a null result means
 * nothing is shown. After a successful payment, showPaySuccessView leads into loadPicturesData,
 * which runs further chained requests on a worker thread and passes the outcome back through a
 * Handler. Tab state lives in old_select and index_view, whose order matches the tab tags 1 to 4.
 */
package com.zallabex.phone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiapi.Ntalker;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Base.UpdateApp;
import com.zallabex.phone.Main.HomeView;
import com.zallabex.phone.Main.SortView;
import com.zallabex.phone.SDK.PaySdk;
import com.zallabex.phone.SDK.ShareSdk;
import com.zallabex.phone.User.UserCenterView;
import com.zallabex.phone.User.UserCouponsActivity;
import com.zallabex.phone.User.lnvitationCode.InvitationView;
import com.zallabex.phone.utils.DensityUtil;
import com.zallabex.phone.utils.SPUtils;
import com.zallabex.phone.xiaoneng.XiaoNengHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Static, so it outlives a single activity. onCreate creates it only while it is null, and
     * onDestroy releases it and sets it back to null so the next instance builds a new one.
     */
    public static XiaoNengHelper m_XiaoNengHelper = null;

    /**
     * Set to the application context in onCreate; static so it can be reached without an activity
     * reference.
     */
    public static Context baseContext = null;

    /**
     * The four tab pages. onCreate builds them and adds them both to the content container and to
     * index_view.
     */
    HomeView homeView;
    SortView sortView;
    InvitationView invitationView;
    UserCenterView userCenterView;

    RelativeLayout launch_layout;
    ImageView launchimage;
    TextView skipBtn;

    RelativeLayout message_view;
    LinearLayout message_content_view;
    ImageView message_img;
    Button message_close_btn;

    View loadingDialog;
    RelativeLayout redView;
    ImageView redIconImg;
    TextView redTitleText;
    TextView redSubTitleText;
    Button redOkBtn;
    Button redCancelBtn;
    /**
     * Template for the share dialog from the server. The worker thread in loadPicturesData
     * overwrites its name, abstract and url with substituted values before the dialog shows it and
     * before it is shared.
     */
    JSONObject redJsonObject;

    View picturesView;
    ImageView picturesIconImg;
    TextView picturesText;
    Button picturesCloseBtn;
    /**
     * First entry of the pictures reply; kept as a field so the dialog's listeners and later code
     * can reach it.
     */
    JSONObject picturesJsonObject;

    // 自己完成tips自己管理
    RelativeLayout tips_view;
    /**
     * Its tag holds the tips countdown as an Integer, which the tips handler reads and decrements.
     */
    Button tips_close;
    TextView tips_title;
    TextView tips_content;

    /**
     * Pages in add order: home, sort, invitation, user center. Index i-1 belongs to tab tag i,
     * which ChangeDownView relies on.
     */
    ArrayList<View> index_view = new ArrayList<>();
    /**
     * Currently selected tab, counted from 1. It starts at 1 because only the home view is left
     * visible in onCreate.
     */
    int old_select = 1;

    /**
     * Seconds left on the launch ad. timeThread counts it down, and skip or a tap on the ad forces
     * it to 0.
     */
    int nowTime = 5;
    /**
     * Makes sure the timer path hides the launch layout only once, even if several messages arrive
     * while nowTime is 0.
     */
    boolean isClose = false;
    /**
     * Created with the activity, so messages run on the thread that built it and can touch views.
     * timeThread cannot touch views itself. Each message refreshes the skip label with the
     * remaining seconds and hides the launch layout once the count reaches zero.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            skipBtn.setText("跳过 " + nowTime + "s");
            if (nowTime == 0 && !isClose) {
                isClose = true;
                launch_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Counts nowTime down about once a second and posts a message in finally, so the label
     * refreshes on every pass, including after an exception. Example: starting from 5, passes give
     * 4, 3, 2, 1, 0 and the loop ends after posting 0. Only checkAd starts it, and only when a
     * cached ad image exists.
     */
    private Thread timeThread = new Thread() {
        @Override
        public void run() {
            super.run();
            while (nowTime > 0) {
                try {
                    sleep(1000);
                    // Keeps nowTime from going below zero when skip sets it to 0 during the sleep.
                    if (nowTime - 1 >= 0) {
                        nowTime--;
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt, ends the countdown at once.
                    nowTime = 0;
                } finally {
                    timeHandler.sendEmptyMessage(0);
                }
            }

        }
    };

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's two-argument onCreate takes the layout id. The container named view used
        // below is inherited from it.
        super.onCreate(savedInstanceState, R.layout.activity_main);


        // 首次启动时申请权限
        String permissionOK = FileInfo.GetUserString("first_permission", MainActivity.this);
        // An empty stored value marks the first start. The flag is written before the request, so
        // the prompt is asked only once even if the user declines; 200 is the request code.
        if (permissionOK.equals("")) {
            FileInfo.SetUserString("first_permission", "ok", MainActivity.this);
            String[] permission = {"android.permission.READ_PHONE_STATE",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CALL_PHONE"};
            // 动态获取电话状态、录音、存储、拨号权限
            Ntalker.getInstance().getPermissions(this, 200, permission);
        }

        launch_layout = (RelativeLayout) findViewById(R.id.launch_layout);
        launchimage = (ImageView) findViewById(R.id.launchimage);
        skipBtn = (TextView) findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(this);
        // Needs skipBtn and launch_layout assigned above, because checkAd may call
        // onClick(skipBtn) straight away when no ad is cached.
        checkAd();


        message_view = (RelativeLayout) findViewById(R.id.message_view);
        message_content_view = (LinearLayout) findViewById(R.id.message_content_view);
        message_img = (ImageView) findViewById(R.id.message_img);
        message_close_btn = (Button) findViewById(R.id.message_close_btn);

        // The message views must be looked up first, since the reply callback fills and shows
        // them.
        checkMessage();


        // Add order fixes the order of index_view; every page except home is then hidden.
        homeView = new HomeView(this);
        view.addView(homeView);
        index_view.add(homeView);
        sortView = new SortView(this);
        view.addView(sortView);
        index_view.add(sortView);
        sortView.setVisibility(View.GONE);
        invitationView = new InvitationView(this);
        view.addView(invitationView);
        index_view.add(invitationView);
        invitationView.setVisibility(View.GONE);
        userCenterView = new UserCenterView(this);
        view.addView(userCenterView);
        index_view.add(userCenterView);
        userCenterView.setVisibility(View.GONE);


        tips_view = (RelativeLayout) findViewById(R.id.tips_view);
        tips_title = (TextView) findViewById(R.id.tips_title);
        tips_content = (TextView) findViewById(R.id.tips_content);
        tips_close = (Button) findViewById(R.id.tips_close);


        UpdateApp.CheckUpdate(Default.UpdateAppURL, this);

        // 加载首页提示信息
        Default.PostServerInfo("block_get_data", "md5value", "1451100318", new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                // The reply is expected to unpack to a JSONArray. Only the first entry's name and
                // abstract fill the tips banner.
                Object obj = Default.CheckServerStatusNoMessageBox(strjson);
                if (obj != null) {
                    JSONArray arr = (JSONArray) obj;
                    if (arr.length() > 0) {
                        try {
                            JSONObject json = arr.getJSONObject(0);
                            tips_title.setText(json.getString("name"));
                            tips_content.setText(json.getString("abstract"));
                            // Countdown starts at 10 seconds, and the label shows the value taken
                            // back from the tag.
                            tips_close.setTag(10);
                            tips_close.setText("立即关闭(" + tips_close.getTag().toString() + "秒)");
                            // A daemon timer fires every 1000 ms after an initial 1000 ms. Its
                            // task only posts to handler, so the views are changed by handler
                            // rather than on the timer thread.
                            final Timer main_time = new Timer(true);
                            final Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    int second = (int) tips_close.getTag();
                                    second--;
                                    tips_close.setTag(second);
                                    tips_close.setText("立即关闭(" + tips_close.getTag().toString() + "秒)");
                                    // Example: tag 10 drops to 0 after ten ticks, about ten
                                    // seconds. The timer is then cancelled, the label loses its
                                    // count and the banner is hidden.
                                    if (second == 0) {
                                        main_time.cancel();//定时取消
                                        tips_close.setText("立即关闭");
                                        tips_view.setVisibility(View.GONE);
                                    }
                                }
                            };
                            main_time.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }, 1000, 1000);
                            tips_view.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        // Returning true consumes every touch on the banner, so taps do not reach the views
        // beneath it.
        tips_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        baseContext = getApplicationContext();
        // Because the helper is static, a recreated activity reuses it as long as it exists.
        if (m_XiaoNengHelper == null) {
            m_XiaoNengHelper = new XiaoNengHelper(getApplicationContext(), this);
            m_XiaoNengHelper.InitSDK();
        }
        // Hands this activity to PaySdk through its static field.
        PaySdk.mainActivity = this;

        // Inflated without a parent, then laid over the window below; both share dialogs start hidden.
        View dlgView = LayoutInflater.from(this).inflate(R.layout.share_red_dialog, null);
        redView = (RelativeLayout) dlgView.findViewById(R.id.red_view);
        redIconImg = (ImageView) dlgView.findViewById(R.id.icon_img);
        redTitleText = (TextView) dlgView.findViewById(R.id.title_text);
        redSubTitleText = (TextView) dlgView.findViewById(R.id.subtitle_text);
        redOkBtn = (Button) dlgView.findViewById(R.id.ok_btn);
        redCancelBtn = (Button) dlgView.findViewById(R.id.cancel_btn);
        redView.setVisibility(View.GONE);

        picturesView = LayoutInflater.from(this).inflate(R.layout.share_pictures_dialog, null);
        picturesIconImg = (ImageView) picturesView.findViewById(R.id.icon_img);
        picturesText = (TextView) picturesView.findViewById(R.id.title_text);
        picturesCloseBtn = (Button) picturesView.findViewById(R.id.close_btn);
        picturesView.setVisibility(View.GONE);

        // The pictures image is a square of 70% of screen width, and the title beneath it gets the
        // same width with a 10 dp top margin. Example: a screen 1080 px wide gives a 756 × 756
        // image.
        int picturesWidth = (int) (Default.getScreenWidth(this) * 0.7);
        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams(picturesWidth, picturesWidth);
        picturesIconImg.setLayoutParams(imgViewParams);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(picturesWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, DensityUtil.dp2px(this, 10), 0, 0);
        picturesText.setLayoutParams(textViewParams);

        loadingDialog = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
        loadingDialog.setVisibility(View.GONE);
        // Later content views draw above earlier ones, so loadingDialog covers both share dialogs.
        // All three fill the window.
        for (View overlay : new View[]{dlgView, picturesView, loadingDialog}) addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 进入主页
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserCouponsActivity.COUPONS_TO_HOME_ACTION);
        // Registered here and unregistered in onDestroy. A broadcast with this action switches
        // back to tab 1.
        registerReceiver(webToHome, filter);
    }

    /**
     * Returns to the home tab on a COUPONS_TO_HOME_ACTION broadcast.
     */
    public BroadcastReceiver webToHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GoToFirstView();
        }
    };

    /**
     * 显示支付成功页面
     *
     * @param isPay 是否支付成功
     */
    public void showPaySuccessView(boolean isPay) {
        // Nothing happens when isPay is false. The loading overlay stays up until the pictures
        // reply arrives.
        if (isPay) {
            loadingDialog.setVisibility(View.VISIBLE);

            HashMap<String, String> map = new HashMap<>();
            map.put("order_id", PaySdk.GetOrderId());
            Default.PostServerInfo("p_pictures_getmodel", map, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    loadingDialog.setVisibility(View.GONE);

                    // Every outcome other than showing the dialog leads to loadPicturesData: a
                    // null result, an empty array, a first entry that is not an object, or an
                    // exception. When the dialog is shown, that step waits until the user closes
                    // it.
                    Object obj = Default.CheckServerStatusNoMessageBox(strjson);
                    if (obj != null) {
                        try {
                            JSONArray jsonArray = (JSONArray) obj;
                            if (jsonArray.length() != 0) {
                                picturesJsonObject = jsonArray.optJSONObject(0);

                                if (picturesJsonObject != null) {
                                    picturesView.setVisibility(View.VISIBLE);
                                    loadImageView(picturesJsonObject.optString("pic_url"), picturesIconImg);
                                    picturesText.setText(picturesJsonObject.optString("title"));
                                    // The close button and a tap anywhere on the overlay both hide
                                    // it and move on to the share dialog.
                                    picturesCloseBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            picturesView.setVisibility(View.GONE);
                                            loadPicturesData();
                                        }
                                    });
                                    picturesView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            picturesView.setVisibility(View.GONE);
                                            loadPicturesData();
                                        }
                                    });
                                } else {
                                    loadPicturesData();
                                }
                            } else {
                                loadPicturesData();
                            }
                        } catch (Exception e) {
                            loadPicturesData();
                        }
                    } else {
                        loadPicturesData();
                    }
                }
            });
        }
    }

    /**
     * 加载分享红包数据并显示红包弹窗
     */
    private void loadPicturesData() {
        // Loading overlay covers the first request. The callback hides it, and the worker path
        // shows it again.
        loadingDialog.setVisibility(View.VISIBLE);

        Default.PostServerInfo("block_get_data", "md5value", "1513665124", new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                loadingDialog.setVisibility(View.GONE);

                // Two callbacks in a row: the first fetches the share template, the second asks
                // whether sharing applies to the current order.
                Object obj = Default.CheckServerStatusNoMessageBox(strjson);

                if (obj != null) {
                    JSONArray jsonArray = (JSONArray) obj;

                    if (jsonArray != null && jsonArray.length() != 0) {
                        redJsonObject = jsonArray.optJSONObject(0);

                        Default.PostServerInfo("p_forward_isshow", "order_id", PaySdk.GetOrderId(), new ServerInfo.ServerJsonBack() {
                            @Override
                            public void OnJsonObject(String strjson) {
                                Object obj = Default.CheckServerStatusNoMessageBox(strjson);

                                // The status is cast to String, and sharing goes ahead only for
                                // exactly "1" with a template present.
                                if (obj != null && ((String) obj).equals("1") && redJsonObject != null) {
                                    // Receives the worker thread's outcome. What 0 binds the
                                    // dialog's listeners, fills it from the substituted template
                                    // and shows it; what 1 only hides the loading overlay.
                                    final Handler handler = new Handler(){
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);

                                            switch (msg.what){
                                                case 0:
                                                    redView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            redViewOnClick();
                                                        }
                                                    });
                                                    redCancelBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            redViewOnClick();
                                                        }
                                                    });
                                                    redOkBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            redViewImgOnClick();
                                                        }
                                                    });
                                                    loadImageView(redJsonObject.optString("bg"), redIconImg);
                                                    redTitleText.setText(redJsonObject.optString("name"));
                                                    redSubTitleText.setText(redJsonObject.optString("abstract"));

                                                    redView.setVisibility(View.VISIBLE);

                                                    loadingDialog.setVisibility(View.GONE);
                                                    break;
                                                case 1:
                                                    loadingDialog.setVisibility(View.GONE);
                                                    break;
                                            }
                                        }
                                    };

                                    loadingDialog.setVisibility(View.VISIBLE);
                                    // Runs three chained requests off the calling thread. This
                                    // two-argument PostServerInfo returns the reply string
                                    // directly instead of taking a callback.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();

                                            String titleStr = redJsonObject.optString("name");
                                            String contentStr = redJsonObject.optString("abstract");
                                            String urlStr = redJsonObject.optString("url");

                                            // Order matters: member_id comes from the login info,
                                            // listid from the insert, and the number from getnum.
                                            // A null at any step sends message 1 and the dialog is
                                            // not shown.
                                            String userLoginInfoStr = Default.PostServerInfo("m_user_get_login_info", new HashMap<String, String>());
                                            Object userLoginInfoObj = Default.CheckServerStatusNoMessageBox(userLoginInfoStr);

                                            if (userLoginInfoObj != null) {
                                                String member_id = ((JSONObject)userLoginInfoObj).optString("member_id");
                                                // Fills the [fromid] placeholder. Example:
                                                // "…?u=[fromid]" with member 42 and later listid 7
                                                // becomes "…?u=42&listid=7".
                                                urlStr = urlStr.replace("[fromid]", member_id);

                                                HashMap<String, String> getListMap = new HashMap<>();
                                                getListMap.put("member_id", member_id);
                                                getListMap.put("order_id", PaySdk.GetOrderId());

                                                String getListIdStr = Default.PostServerInfo("p_forward_insert", getListMap);
                                                Object getListIdObj = Default.CheckServerStatusNoMessageBox(getListIdStr);

                                                if (getListIdObj != null) {
                                                    String listid = (String) getListIdObj;
                                                    urlStr += "&listid=" + listid;

                                                    HashMap<String, String> forwardNumMap = new HashMap<>();
                                                    forwardNumMap.put("list_id", listid);

                                                    String forwardNumStr = Default.PostServerInfo("p_forward_getnum", forwardNumMap);
                                                    Object forwardNumObj = Default.CheckServerStatusNoMessageBox(forwardNumStr);

                                                    if (forwardNumObj != null) {
                                                        String randomNum = (String) forwardNumObj;

                                                        // replaceAll takes a regex, so the brackets are
                                                        // escaped. Every occurrence of [num] in title and
                                                        // content gets the same number.
                                                        titleStr = titleStr.replaceAll("\\[num\\]", randomNum);
                                                        contentStr = contentStr.replaceAll("\\[num\\]", randomNum);

                                                        try {
                                                            // Written back so case 0 and ShareRed both use the
                                                            // substituted texts and link.
                                                            redJsonObject.put("name", titleStr);
                                                            redJsonObject.put("abstract", contentStr);
                                                            redJsonObject.put("url", urlStr);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        handler.sendEmptyMessage(0);
                                                    }else{
                                                        handler.sendEmptyMessage(1);
                                                    }
                                                }else{
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }else{
                                                handler.sendEmptyMessage(1);
                                            }
                                        }
                                    }.start();
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Hides the share dialog without sharing. It is bound to both the backdrop and the cancel
     * button.
     */
    public void redViewOnClick() {
        redView.setVisibility(View.GONE);
    }

    /**
     * Shares redJsonObject, which by now holds the substituted name, abstract and link.
     */
    public void redViewImgOnClick() {
        // Dialog is hidden before the share call runs.
        redView.setVisibility(View.GONE);

        ShareSdk.ShareRed(this, redJsonObject);
    }

    @Override
    protected void onDestroy() {
        // Releases the static helper and clears it so the next onCreate rebuilds it. Unregistering
        // matches the registerReceiver call in onCreate.
        m_XiaoNengHelper.Release();
        m_XiaoNengHelper = null;
        unregisterReceiver(webToHome);
        super.onDestroy();
    }

    /**
     * Hides the tips banner at once; the countdown timer is not touched here.
     */
    public void tips_close_click(View sender) {
        tips_view.setVisibility(View.GONE);
    }

    /**
     * Tag "5" opens CarActivity instead of switching tabs. Tapping the current tab refreshes home
     * or sort and does nothing for 3 or 4. Tabs 3 and 4 switch only after CheckUserIsLogin reports
     * a logged-in user, and tab 3 loads its data first.
     */
    public void tap_index_down_click(View sender) {
        if (sender.getTag().equals("5")) {
            AddActivity(CarActivity.class);
        } else {
            final int now_select = Integer.parseInt(sender.getTag().toString());
            if (old_select == now_select) {
                if (old_select == 1) {
                    homeView.UpdateView();
                } else if (old_select == 2) {
                    sortView.UpdateView();
                }
            } else {
                if (now_select == 4 || now_select == 3) {
                    CheckUserIsLogin(true, new CheckUserIsLoginBack() {
                        @Override
                        public void OnBack(boolean yesno) {
                            if (yesno) {
                                if (now_select == 3) {
                                    invitationView.loadData();
                                }
                                ChangeDownView(now_select);
                            }
                        }
                    });
                } else {
                    ChangeDownView(now_select);
                }
            }
        }
    }

    /**
     * Resets all four tabs to the grey "…1" icon and hides their pages, then gives the chosen tab
     * the "…2" icon and appcolor. Example: now_select 3 gives tabitemimage3 the image
     * index_down_img32 and shows index_view.get(2).
     */
    public void ChangeDownView(int now_select) {
        for (int i = 1; i <= 4; i++) {
            ImageView img = (ImageView) findViewById("tabitemimage" + i);
            img.setImageDrawable(GetDrawable("index_down_img" + i + "1"));
            TextView text = (TextView) findViewById("tabitemtext" + i);
            text.setTextColor(Color.parseColor("#999999"));
            index_view.get(i - 1).setVisibility(View.GONE);
        }
        ImageView img = (ImageView) findViewById("tabitemimage" + now_select);
        img.setImageDrawable(GetDrawable("index_down_img" + now_select + "2"));
        TextView text = (TextView) findViewById("tabitemtext" + now_select);
        text.setTextColor(getResources().getColor(R.color.appcolor));
        // Updated before the show step, which reads old_select to pick the page.
        old_select = now_select;
        index_view.get(old_select - 1).setVisibility(View.VISIBLE);
    }

    public void GoToFirstView() {
        ChangeDownView(1);
    }

    @Override
    protected void onActivityResult(Bundle bundle) {

        // A bundle carrying islogin true switches to the user tab. The user center is reloaded
        // either way, even for a null bundle.
        if (bundle != null && bundle.containsKey("islogin")) {
            boolean isLogin = bundle.getBoolean("islogin");
            if (isLogin) {
                ChangeDownView(4);
            }
        }
        userCenterView.LoadInfo();
    }

    /**
     * Every resume goes through applicationWillEnterForeground.
     */
    @Override
    public void onResume() {
        super.onResume();
        applicationWillEnterForeground();
    }

    public void applicationWillEnterForeground() {

        // The first resume after the home view is created only clears the flag; later resumes
        // refresh the home view.
        if (homeView.isfirstload) {
            homeView.isfirstload = false;
        } else {
            homeView.RefreshView();
        }

    }

    public void ChangeMessageState() {
        homeView.ChangeMessageState();
    }

    /**
     * Loads the sort and user-center pages' data.
     */
    public void HomeViewLoadOver() {
        sortView.LoadInfo();
        userCenterView.LoadInfo();
    }

    /**
     * Shows the ad cached by an earlier launch. The reply fetched below is only stored for the
     * next launch, not shown now. With no cached image, skip runs at once and no countdown thread
     * starts.
     */
    private void checkAd() {
        String adUrlStr = "";
        String adStr = (String) SPUtils.get(MainActivity.this, "HOME_AD_KEY", "");
        String localAdUrl = (String) SPUtils.get(MainActivity.this, "HOME_AD_URL_KEY", "");

        // Turns a null stored value into an empty string, so the emptiness check below cannot
        // throw.
        adStr = adStr == null ? "" : adStr;

        if (localAdUrl != null) {
            adUrlStr = localAdUrl;
        }

        if (adStr.equals("")) {
            onClick(skipBtn);
        } else {
            skipBtn.setText("跳过 " + nowTime + "s");
            timeThread.start();

            // The bundled launch image serves as the placeholder while loading and as the fallback
            // if loading fails.
            loadImageView(adStr, launchimage, R.mipmap.launchimage, R.mipmap.launchimage, ImageView.ScaleType.FIT_XY);

            final String finalAdUrlStr = adUrlStr;
            launch_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenLinkCheckIsInt(finalAdUrlStr, null);
                    // After one second the countdown is forced to 0 and the handler hides the
                    // launch layout, so the link is opened before the overlay goes away.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            nowTime = 0;
                            timeHandler.sendEmptyMessage(0);
                        }
                    }, 1000);
                }
            });
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("md5value", "1486520436");
        // Screen size is sent as "width,height", for example "1080,1920".
        map.put("screen", Default.getScreenWidth(MainActivity.this) + "," + Default.getScreenHeight(MainActivity.this));

        Default.PostServerInfo("block_get_data", map, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object obj = Default.CheckServerStatusNoMessageBox(strjson);

                if (obj != null) {
                    try {
                        JSONArray jsonArray = (JSONArray) obj;

                        if (jsonArray.length() != 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String nowAdStr = jsonObject.optString("image");
                            String nowAdUrlStr = jsonObject.optString("url");

                            // Saved only for the next launch's checkAd. Failures are ignored and
                            // the old cache is kept.
                            SPUtils.put(MainActivity.this, "HOME_AD_KEY", nowAdStr);
                            SPUtils.put(MainActivity.this, "HOME_AD_URL_KEY", nowAdUrlStr);
                        }
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    /**
     * Shows at most one pop-up per onCreate, built from the first entry the server returns. Errors
     * are dropped silently and the pop-up stays hidden.
     */
    private void checkMessage() {
        Default.PostServerInfo("block_get_data", "md5value", "1486520461", new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object obj = Default.CheckServerStatusNoMessageBox(strjson);

                if (obj != null) {
                    try {
                        JSONArray jsonArray = (JSONArray) obj;

                        if (jsonArray.length() != 0) {
                            final JSONObject jsonObject = jsonArray.getJSONObject(0);

                            int message_content_view_width = (int)(Default.getScreenWidth(MainActivity.this) * 0.7);
                            // Image is 70% of screen width and 1.3 times as tall. Example: 1080 px
                            // gives 756 × 982 after the int cast.
                            message_img.setLayoutParams(new LinearLayout.LayoutParams(message_content_view_width, (int) (message_content_view_width * 1.3)));

                            message_close_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    message_view.setVisibility(View.GONE);
                                }
                            });
                            loadImageView(jsonObject.optString("image"), message_img);

                            message_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    message_view.setVisibility(View.GONE);
                                    // Tapping the image hides the pop-up and opens the entry's
                                    // url.
                                    OpenLinkCheckIsInt(jsonObject.optString("url"), null);
                                }
                            });

                            message_view.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the skip button is handled here. Setting nowTime to 0 ends timeThread's loop after
        // its current sleep, and the layout is hidden directly without waiting for the handler.
        switch (v.getId()) {
            case R.id.skip_btn:
                nowTime = 0;
                timeHandler.sendEmptyMessage(0);
                launch_layout.setVisibility(View.GONE);
                break;
        }
    }
}
