/*
 * Runs a three-step phone registration on one screen: step one sends an SMS code to the entered
 * number, step two collects that code, and step three takes a password and an optional invitation
 * code. The back button's integer tag records the visible step, which BackActivity reads to step
 * back or close. Registering posts number, code and password, logs in with the same credentials,
 * binds the invitation code if one was typed, and closes with an isreg flag.
 */
package com.zallabex.phone.User;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;
import com.zallabex.phone.User.lnvitationCode.Entity.BaseEntity;
import com.zallabex.phone.utils.NetUtils;
import com.zallabex.phone.utils.NetUtilsCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    /**
     * Step layouts switched by the click handlers and by BackActivity; btn_back's tag (0, 1 or 2)
     * names the step currently shown.
     */
    RelativeLayout view_step1,view_step2,view_step3;
    ImageView btn_back;
    EditText txt_mobile,txt_code,txt_password,txt_yqcode;
    /**
     * btn_get_repcode's tag holds the remaining countdown seconds as an Integer while a resend is
     * blocked.
     */
    TextView lab_sendmessage,btn_get_repcode;
    /**
     * One countdown timer shared by both send handlers; each cancels the old one before creating a
     * new one, so two timers never decrement the same tag.
     */
    Timer main_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack("btn_closeb");

        view_step1 = (RelativeLayout)findViewById(R.id.view1);
        view_step2 = (RelativeLayout)findViewById(R.id.view2);
        view_step3 = (RelativeLayout)findViewById(R.id.view3);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        // Tag 0 means step one, where back closes the activity; it must be set here because
        // BackActivity reads the tag and a missing one would be null.
        btn_back.setTag(0);
        txt_mobile = (EditText)findViewById(R.id.txt_mobile);
        txt_code = (EditText)findViewById(R.id.txt_code);
        txt_password = (EditText)findViewById(R.id.txt_password);
        lab_sendmessage = (TextView)findViewById(R.id.lab_sendmessage);
        btn_get_repcode = (TextView)findViewById(R.id.btn_get_repcode);
        txt_yqcode = (EditText)findViewById(R.id.txt_yqcode);
    }

    @Override
    public void BackActivity(){
        // Tags are boxed Integers compared by equals; leaving step two restores the close icon for
        // step one, while leaving step three only changes the tag since the back icon is already
        // shown.
        if (btn_back.getTag().equals(0)){
            super.BackActivity();
        }else if (btn_back.getTag().equals(1)){
            view_step1.setVisibility(View.VISIBLE);
            view_step2.setVisibility(View.GONE);
            btn_back.setImageResource(R.drawable.btn_closeb);
            btn_back.setTag(0);
        }else if (btn_back.getTag().equals(2)){
            view_step2.setVisibility(View.VISIBLE);
            view_step3.setVisibility(View.GONE);
            btn_back.setTag(1);
        }
    }


    public void btn_get_code_click(View sender){
        Logger.d("测试 注册 验证码");
        // Only an exactly empty field is rejected; any other text is sent to the server as the
        // mobile number.
        if ("".equals(txt_mobile.getText().toString())){
            MessageBox.Show("手机号码不能为空",RegisterActivity.this);
        }else{
            Default.PostServerInfo("passport_message_register", "mobile", txt_mobile.getText().toString(), new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    // A null result from CheckServerStatus leaves the user on step one; only a
                    // successful send switches to step two.
                    Object data = Default.CheckServerStatus(strjson);
                    if (data != null){
                        view_step1.setVisibility(View.GONE);
                        view_step2.setVisibility(View.VISIBLE);
                        btn_back.setImageResource(R.drawable.btn_backb);
                        btn_back.setTag(1);
                        txt_mobile.clearFocus();
                        txt_code.requestFocus();
                        lab_sendmessage.setText("短信验证码已发送至：" + txt_mobile.getText());
                        // Worked countdown: the tag starts at 60, the first tick after one second
                        // shows "60秒后重新获取" and stores 59, and the tick that shows 1 stores 0,
                        // which stops the timer and re-enables the button, so the label counts 60
                        // down to 1 over about a minute.
                        btn_get_repcode.setTag(60);
                        // The button stays disabled until the countdown ends. A send from step one
                        // during the countdown cancels the running timer before starting its own.
                        btn_get_repcode.setEnabled(false);
                        btn_get_repcode.setTextColor(Color.parseColor("#CCCCCC"));
                        if(main_time!=null) main_time.cancel();
                        // Timer(true) runs on a daemon thread that must not touch views, so each
                        // tick is passed to the Handler below, which runs the update on the thread
                        // that created it.
                        main_time = new Timer(true);
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                int time = (int) btn_get_repcode.getTag();
                                btn_get_repcode.setText(time + "秒后重新获取");
                                time--;
                                btn_get_repcode.setTag(time);
                                if (time == 0){
                                    main_time.cancel();
                                    btn_get_repcode.setEnabled(true);
                                    btn_get_repcode.setText("重新获取");
                                    btn_get_repcode.setTextColor(Color.parseColor("#999999"));
                                }
                            }
                        };
                        // First tick after 1000 ms, then one every 1000 ms until the handler
                        // cancels the timer.
                        main_time.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }, 1000, 1000);
                    }
                }
            });
        }
    }

    /**
     * Resend from step two: same request and countdown as the first send, without switching steps
     * or repeating the empty-number check done in step one.
     */
    public void btn_get_repcode_click(View sender){
        Default.PostServerInfo("passport_message_register", "mobile", txt_mobile.getText().toString(), new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                if (data != null){
                    lab_sendmessage.setText("短信验证码已发送至：" + txt_mobile.getText());
                    btn_get_repcode.setTag(60);
                    btn_get_repcode.setEnabled(false);
                    btn_get_repcode.setTextColor(Color.parseColor("#CCCCCC"));
                    if(main_time!=null) main_time.cancel();
                    main_time = new Timer(true);
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            int time = (int) btn_get_repcode.getTag();
                            btn_get_repcode.setText(time + "秒后重新获取");
                            time--;
                            btn_get_repcode.setTag(time);
                            if (time == 0){
                                main_time.cancel();
                                btn_get_repcode.setEnabled(true);
                                btn_get_repcode.setText("重新获取");
                                btn_get_repcode.setTextColor(Color.parseColor("#999999"));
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
                }
            }
        });
    }

    public void btn_post_click(View sender){
        // The code is only checked for being non-empty here; the server first sees it as verif in
        // btn_reg_click.
        if ("".equals(txt_code.getText().toString())){
            MessageBox.Show("短信验证码不能为空",this);
        }else{
            txt_code.clearFocus();
            txt_password.requestFocus();
            view_step2.setVisibility(View.GONE);
            view_step3.setVisibility(View.VISIBLE);
            btn_back.setTag(2);
        }
    }

    /**
     * The form has a single password field, so the same value fills both password and
     * password_again; a successful response continues into autoLogin.
     */
    public void btn_reg_click(View sender){
        HashMap<String,String> para = new HashMap<String, String>();
        para.put("username",txt_mobile.getText().toString());
        para.put("verif",txt_code.getText().toString());
        para.put("password",txt_password.getText().toString());
        para.put("password_again",txt_password.getText().toString());
        Default.PostServerInfo("passport_register_mobile", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                if (data != null){
                    autoLogin();
                }
            }
        });
    }

    /**
     * Logs in with the just-registered number and password plus device details from
     * android.os.Build, then branches on the invitation field: empty goes straight to regSuccess,
     * otherwise the code is bound first using the returned member_id.
     */
    private void autoLogin(){
        HashMap<String,String> para = new HashMap<String, String>();
        para.put("username",txt_mobile.getText().toString());
        para.put("password",txt_password.getText().toString());
        para.put("is_remember","1");
        para.put("store_username","");
        para.put("systemname","Android");
        para.put("systemversion", android.os.Build.VERSION.RELEASE);
        para.put("devicemodel",android.os.Build.MODEL);
        para.put("devicecompany",android.os.Build.MANUFACTURER);
        Default.PostServerInfo("passport_login", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                JSONObject jsonObject = null;
                if(data != null){
                    try {
                        jsonObject = new JSONObject(data.toString());
                        // The showname value is discarded, but getString throws JSONException when
                        // a key is missing, so a response without showname or member_id ends here
                        // with a stack trace and the screen stays open.
                        jsonObject.getString("showname");
                        String userid = jsonObject.getString("member_id");
                        if(txt_yqcode.getText().toString().length() ==0){
                            regSuccess();
                        }else{
                            bindCode(userid,txt_yqcode.getText().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Posts the user id and code to the invite bind endpoint; finishing is triggered from onEnd,
     * while onSuccess and onError only defer to the base callback, so the bind result is not
     * inspected here.
     */
    private void bindCode(String userid,String codeStr){
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("code", codeStr);
        NetUtils.getIstance(this).postNoState("index.php?moudle=interface&control=invite&method=bindcode", params, new NetUtilsCallback<BaseEntity>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                regSuccess();
            }

            @Override
            public void onError(Exception e, String msg, int id) {
                super.onError(e, msg, id);
            }

            @Override
            public void onSuccess(BaseEntity obj, int id) {
                super.onSuccess(obj, id);
            }
        });
    }


    /**
     * Hands an Intent carrying isreg=true to the BaseActivity overload of BackActivity, ending the
     * registration flow.
     */
    private void regSuccess(){
        Intent idata = new Intent();
        idata.putExtra("isreg",true);
        BackActivity(idata);
    }



}
