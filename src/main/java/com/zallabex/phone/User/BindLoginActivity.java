/*
 * Links a third-party sign-in to an app account, driven by the intent's type value, "wx" or "qq",
 * and the tokens passed with it. The bind button sends a username and password to bind an existing
 * account, and the create button asks the server to bind automatically. Either call answering "1"
 * leads to GotoLogin, which asks the server whether the binding now exists and, on "true", closes
 * this screen with isbind="true" for the caller. Any other type makes every button do nothing.
 */
package com.zallabex.phone.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import java.util.HashMap;

public class BindLoginActivity extends BaseActivity {
    EditText txt_username;
    EditText txt_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wires the close control named btn_closeb as the back action rather than the default one.
        AddBack("btn_closeb");
        txt_username=(EditText)findViewById(R.id.txt_username);
        txt_password=(EditText)findViewById(R.id.txt_password);
    }


    public void btn_bind_click(View v)
    {
        // Blank or whitespace-only input is rejected with a message, but the values actually sent
        // are the untrimmed field texts.
        if("".equals(txt_username.getText().toString().trim()))
        {
            MessageBox.Show("用户名不能为空",this);
        }else if("".equals(txt_password.getText().toString().trim()))
        {
            MessageBox.Show("密码不能为空",this);
        }else {

            // The "wx" path sends four tokens (access_token, openid, unionid, refresh_token) while
            // "qq" sends only access_token and openid, so the launching intent must carry the
            // matching set.
            if("wx".equals(GetIntentData("type"))) {
                HashMap<String,String> map= new HashMap<String, String>();
                map.put("username",txt_username.getText().toString());
                map.put("password",txt_password.getText().toString());
                map.put("access_token", GetIntentData("access_token").toString());
                map.put("openid",GetIntentData("openid").toString());
                map.put("unionid",GetIntentData("unionid").toString());
                map.put("refresh_token",GetIntentData("refresh_token").toString());

                Default.PostServerInfo("weixin_bind_account_hand",map,new ServerInfo.ServerJsonBack() {
                    @Override
                    public void OnJsonObject(String strjson) {
                        Object objdata= Default.CheckServerStatus(strjson);
                        if(objdata!=null){
                            String result=objdata.toString();
                            // Only a result whose text is exactly "1" moves on. Any other reply
                            // leaves the user on this screen with no message from this code.
                            if("1".equals(result)){
                              GotoLogin();
                            }
                        }
                    }
                });
            }else if("qq".equals(GetIntentData("type"))) {
                HashMap<String,String> map= new HashMap<String, String>();
                map.put("username",txt_username.getText().toString());
                map.put("password",txt_password.getText().toString());
                map.put("access_token", GetIntentData("access_token").toString());
                map.put("openid",GetIntentData("openid").toString());
                Default.PostServerInfo("qq_bind_account_hand",map,new ServerInfo.ServerJsonBack() {
                    @Override
                    public void OnJsonObject(String strjson) {
                        Object objdata= Default.CheckServerStatus(strjson);
                        if(objdata!=null){
                            String result=objdata.toString();
                            if("1".equals(result)){
                                GotoLogin();
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Binds through the "auto" endpoints without credentials, sending the same per-type tokens as
     * the manual bind.
     */
    public void btn_create_click(View v)
    {
        if("wx".equals(GetIntentData("type"))) {
            HashMap<String,String> map= new HashMap<String, String>();

            map.put("access_token",GetIntentData("access_token").toString());
            map.put("openid",GetIntentData("openid").toString());
            map.put("unionid",GetIntentData("unionid").toString());
            map.put("refresh_token",GetIntentData("refresh_token").toString());

            Default.PostServerInfo("weixin_bind_account_auto",map,new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object objdata= Default.CheckServerStatus(strjson);
                    if(objdata!=null){
                        String result=objdata.toString();
                        if("1".equals(result)){
                            GotoLogin();
                        }
                    }
                }
            });
        }else if("qq".equals(GetIntentData("type"))) {
            HashMap<String,String> map= new HashMap<String, String>();

            map.put("access_token",GetIntentData("access_token").toString());
            map.put("openid",GetIntentData("openid").toString());
            Default.PostServerInfo("qq_bind_account_auto",map,new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object objdata= Default.CheckServerStatus(strjson);
                    if(objdata!=null){
                        String result=objdata.toString();
                        if("1".equals(result)){
                            GotoLogin();
                        }
                    }
                }
            });
        }
    }
    /**
     * Confirms the binding with a second request instead of trusting the bind reply. The result
     * only goes back to the caller when the exists endpoint returns the text "true".
     */
    public void GotoLogin()
    {
        if("wx".equals(GetIntentData("type"))) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("access_token", GetIntentData("access_token").toString());
            map.put("openid", GetIntentData("openid").toString());
            map.put("unionid", GetIntentData("unionid").toString());
            map.put("refresh_token", GetIntentData("refresh_token").toString());
            Default.PostServerInfo("weixin_bind_exists", map, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object objdata = Default.CheckServerStatus(strjson);
                    if (objdata == null) {
                        return;
                    }
                    String result = objdata.toString();
                    if ("true".equals(result)) {

                        Intent data = new Intent();
                        // The flag is sent as the string "true", not a boolean, so the receiver
                        // has to read it as a string.
                        data.putExtra("isbind", "true");
                        BackActivity(data);
                    }
                }
            });
        }else if("qq".equals(GetIntentData("type"))) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("access_token", GetIntentData("access_token").toString());
            map.put("openid", GetIntentData("openid").toString());
            Default.PostServerInfo("qq_bind_exists", map, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object objdata = Default.CheckServerStatus(strjson);
                    if (objdata == null) {
                        return;
                    }
                    String result = objdata.toString();
                    if ("true".equals(result)) {

                        Intent data = new Intent();
                        data.putExtra("isbind", "true");
                        BackActivity(data);
                    }
                }
            });
        }
    }
}
