/*
 * Walks the user through resetting a password in three views: entering a mobile number, entering
 * the SMS code sent to it, and entering a new password. The current step is kept as an Integer tag
 * on btn_back (0, 1 or 2), and the overridden BackActivity reads it to go back one view instead of
 * closing. Requesting or re-requesting a code starts a 60-second countdown on btn_get_repcode,
 * whose tag holds the remaining seconds while a Timer ticks a Handler once per second. The code,
 * the mobile number and the new password reach the server together only in btn_reg_click.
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

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ForgotActivity extends BaseActivity {

    ImageView btn_back;
    RelativeLayout view_step1;
    RelativeLayout view_step2;
    RelativeLayout view_step3;
    EditText txt_mobile;
    EditText txt_code;
    EditText txt_password;
    TextView lab_sendmessage;
    TextView btn_get_repcode;
    Timer main_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack("btn_closeb");

        // The "updatepassword" extra changes only the title; the flow is the same.
        if(GetIntentData("updatepassword")==null)
            AddTitle("忘记密码");
        else
            AddTitle("修改密码");


        view_step1 = (RelativeLayout) findViewById(R.id.view1);
        view_step2 = (RelativeLayout) findViewById(R.id.view2);
        view_step3 = (RelativeLayout) findViewById(R.id.view3);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        // Step 0 shows the first view, where back closes the screen; the tag is stored as an
        // Integer, so the equals checks in BackActivity compare boxed ints.
        btn_back.setTag(0);

        txt_mobile = (EditText) findViewById(R.id.txt_mobile);
        txt_code = (EditText) findViewById(R.id.txt_code);
        txt_password = (EditText) findViewById(R.id.txt_password);
        lab_sendmessage = (TextView) findViewById(R.id.lab_sendmessage);
        btn_get_repcode = (TextView) findViewById(R.id.btn_get_repcode);


    }

    @Override
    public void BackActivity() {
        if(btn_back.getTag().equals(0)){
            super.BackActivity();
        } else if (btn_back.getTag().equals(1)){
            view_step1.setVisibility(View.VISIBLE);
            view_step2.setVisibility(View.GONE);
            btn_back.setImageResource(R.drawable.btn_closeb);
            btn_back.setTag(0);

        } else if(btn_back.getTag().equals(2)){
            view_step2.setVisibility(View.VISIBLE);
            view_step3.setVisibility(View.GONE);
            btn_back.setTag(1);
        }
    }

    /**
     * Rejects only an empty number; a successful send moves to step 1 and starts the resend
     * countdown.
     */
    public void btn_get_code_click(View sender){
        if("".equals(txt_mobile.getText().toString())){
            MessageBox.Show("手机号码不能为空",ForgotActivity.this);
        }else{
            //发送短信
            Default.PostServerInfo("passport_message_forgot", "mobile", txt_mobile.getText().toString(), new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object data = Default.CheckServerStatus(strjson);
                    if(data!=null) {
                        view_step1.setVisibility(View.GONE);
                        view_step2.setVisibility(View.VISIBLE);
                        btn_back.setImageResource(R.drawable.btn_backb);
                        btn_back.setTag(1);

                        txt_mobile.clearFocus();
                        txt_code.requestFocus();
                        lab_sendmessage.setText("短信验证码已发送至：" + txt_mobile.getText());
                        btn_get_repcode.setTag(60);
                        btn_get_repcode.setEnabled(false);
                        btn_get_repcode.setTextColor(Color.parseColor("#CCCCCC"));

                        // Cancelling any running timer first keeps two timers from decrementing
                        // the same tag twice a second.
                        if(main_time!=null) main_time.cancel();
                        main_time = new Timer(true);
                        // Created in the callback, so each tick's view updates run on this
                        // Handler's thread rather than on the Timer's background thread.
                        final Handler handler = new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Shows the current value, then decrements it: starting from 60,
                                // the first tick shows 60 and leaves 59, and the 60th tick shows
                                // 1, reaches 0, stops the timer and re-enables the button, about
                                // 60 seconds after the send.
                                int time = (int)btn_get_repcode.getTag();
                                btn_get_repcode.setText(time + "秒后重新获取");
                                --time;
                                btn_get_repcode.setTag(time);
                                if(time==0) {
                                    main_time.cancel();
                                    btn_get_repcode.setEnabled(true);
                                    btn_get_repcode.setText("重新获取");
                                    btn_get_repcode.setTextColor(Color.parseColor("#999999"));
                                }
                            }
                        };

                        // First tick after 1000 ms, then one every 1000 ms, on the daemon Timer
                        // created above.
                        main_time.schedule(new TimerTask() {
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
     * Resends the code from step 1 with the same countdown, without changing steps or checking the
     * number again.
     */
    public void btn_get_repcode_click(View sender){
        //发送短信
        Default.PostServerInfo("passport_message_forgot", "mobile", txt_mobile.getText().toString(), new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                if(data!=null) {

                    lab_sendmessage.setText("短信验证码已发送至：" + txt_mobile.getText());
                    btn_get_repcode.setTag(60);
                    btn_get_repcode.setEnabled(false);
                    btn_get_repcode.setTextColor(Color.parseColor("#CCCCCC"));

                    if(main_time!=null) main_time.cancel();
                    main_time = new Timer(true);
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            int time = (int)btn_get_repcode.getTag();
                            btn_get_repcode.setText(time + "秒后重新获取");
                            --time;
                            btn_get_repcode.setTag(time);
                            if(time==0) {
                                main_time.cancel();
                                btn_get_repcode.setEnabled(true);
                                btn_get_repcode.setText("重新获取");
                                btn_get_repcode.setTextColor(Color.parseColor("#999999"));
                            }
                        }
                    };

                    main_time.schedule(new TimerTask() {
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

    /**
     * Only checks that the code is not empty before showing the password view; the code is sent
     * nowhere until btn_reg_click.
     */
    public void btn_post_click(View sender){
        if("".equals(txt_code.getText().toString())){
            MessageBox.Show("短信验证码不能为空",ForgotActivity.this);
        }else{
            txt_code.clearFocus();
            txt_password.requestFocus();

            view_step2.setVisibility(View.GONE);
            view_step3.setVisibility(View.VISIBLE);
            // At step 2, back returns to the code entry view.
            btn_back.setTag(2);

        }
    }

    /**
     * Submits the mobile number as username, the SMS code as verif and the new password; the
     * single password field fills both password and password_again. On success, it returns to the
     * caller with "isupdate" set to true.
     */
    public void btn_reg_click(View sender) {

        HashMap<String, String> para = new HashMap<String, String>();
        para.put("username", txt_mobile.getText().toString());
        para.put("verif", txt_code.getText().toString());
        para.put("password", txt_password.getText().toString());
        para.put("password_again", txt_password.getText().toString());

        Default.PostServerInfo("passport_forgot", para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data= Default.CheckServerStatus(strjson);
                if (data != null) {

                    Intent idata = new Intent();
                    idata.putExtra("isupdate", true);

                    BackActivity(idata);

                }
            }
        });
    }

}
