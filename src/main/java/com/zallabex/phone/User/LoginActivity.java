/*
 * Signs the user in by username and password, or through WeiXin or QQ, and closes with an intent
 * whose islogin extra tells the caller the outcome. Each success path stores islogin "true" in
 * user storage before closing, and backing out closes with islogin false. The third-party paths
 * first ask the server whether the account is bound, and open BindLoginActivity when it is not.
 * Results from that screen and from the register and forgot-password screens return through
 * onActivityResult, where an isbind or isreg extra counts as a finished sign-in.
 */
package com.zallabex.phone.User;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tencent.tauth.Tencent;
import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.LoginSdk;
import com.zallabex.phone.SDK.ShareSdk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{

	EditText txt_username,txt_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.AddBack("btn_closeb");
		txt_username = (EditText)findViewById(R.id.txt_username);
		txt_password = (EditText)findViewById(R.id.txt_password);
		
		// tapping the logo five times fills in credentials loaded from a local test server
		findViewById(R.id.login_logo).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				count++;
				// Compared with ==, so only the fifth tap starts a fetch; later taps do nothing.
				if(count == 5){
					// Created on the main thread, so the no-argument constructor binds it to that
					// thread's looper and handleMessage may touch the text fields.
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							JSONObject json = (JSONObject)msg.obj;
							try {
								txt_username.setText(json.getString("name"));
								txt_password.setText(json.getString("password"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					// The fetch runs on a worker thread. Only a parsed reply is passed back, so a
					// failed fetch leaves the fields unchanged.
					new Thread(){
						public void run() {
							String strjson = ServerInfo.GetString(Default.TestAccountURL);
							Object json = Default.GetJson(strjson);
							if(json != null){
								Message message = new Message();
								message.obj = json;
								handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
			
		});
	}
	
	/**
	 * Tap counter for the logo; nothing resets it.
	 */
	int count = 0;
	
	/**
	 * Backing out reports islogin false, so the caller can tell a cancel from a sign-in.
	 */
	@Override
	public void BackActivity(){
		Intent idata = new Intent();
		idata.putExtra("islogin", false);
		super.BackActivity(idata);
	}
	
	public void btn_login_click(View sender){
		// Emptiness is judged on trimmed text, but the untrimmed text is sent: "  " is rejected,
		// while " bob " goes out with its spaces.
		if("".equals(this.txt_username.getText().toString().trim())){
			MessageBox.Show("用户名不能为空", this);
		}else if("".equals(this.txt_password.getText().toString().trim())){
			MessageBox.Show("密码不能为空", this);
		}else{
			HashMap<String, String> para = new HashMap<String, String>();
			para.put("username",this.txt_username.getText().toString());
			para.put("password",this.txt_password.getText().toString());
			para.put("is_remember","1");
			para.put("store_username","");
			para.put("systemname","Android");
			// Device details come from android.os.Build: release version, model and manufacturer.
			para.put("systemversion",android.os.Build.VERSION.RELEASE);
			para.put("devicemodel",android.os.Build.MODEL);
			para.put("devicecompany",android.os.Build.MANUFACTURER);
			Default.PostServerInfo("passport_login", para, new ServerInfo.ServerJsonBack(){

				@Override
				public void OnJsonObject(String strjson) {
					// A null result leaves the activity open; only a passed status stores the flag
					// and closes.
					Object data = Default.CheckServerStatus(strjson);
					if(data != null){
						FileInfo.SetUserString("islogin", "true", LoginActivity.this);
						Intent idata = new Intent();
						idata.putExtra("islogin", true);
						LoginActivity.super.BackActivity(idata);
					}
				}
				
			});
		}
	}
	
	public void ysxy_click(View sender){
		this.OpenUrl("/public/special/app/wdm_ysxy.html");
	}
	
	public void yhxy_click(View sender){
		this.OpenUrl("/index.php?moudle=wap&control=passport&method=clause");
	}
	
	public void btn_forgot_click(View sender){
		// Request code 1; whatever that screen returns is examined in onActivityResult.
		this.AddActivity(ForgotActivity.class, 1, null);
	}
	
	public void btn_reg_click(View sender){
		this.AddActivity(RegisterActivity.class, 1, null);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // The QQ SDK delivers its sign-in result through this callback, so it is forwarded
	    // whenever a listener has been set.
	    if (LoginSdk.iUiListener != null) {
	        Tencent.onActivityResultData(requestCode,resultCode,data,LoginSdk.iUiListener);
	    }
	    
	    if(data != null){
	    	Bundle bundle = data.getExtras();
		    if(bundle != null){
		    	// Only the presence of either key counts, not its value; any other result,
		    	// including one without extras, leaves the screen open.
		    	if(bundle.containsKey("isbind") || bundle.containsKey("isreg")){
		    		FileInfo.SetUserString("islogin", "true", LoginActivity.this);
					Intent idata = new Intent();
					idata.putExtra("islogin", true);
					this.BackActivity(idata);
		    	}
		    }
	    }
    }
    
    public void tap_weixin_click(View view){
    	// The SDK is registered with this activity before every sign-in attempt.
    	ShareSdk.registerApp(this);
    	LoginSdk.LoginWeiXin(new LoginSdk.LoginSdkWXBack(){
			@Override
			public void Back(String accesstoken,
					String refreshtoken, final String openid,final String unionid) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("access_token", accesstoken);
				data.put("openid", openid);
				data.put("unionid", unionid);
				data.put("refresh_token", refreshtoken);
				Default.PostServerInfo("weixin_bind_exists", data, new ServerInfo.ServerJsonBack(){
					@Override
					public void OnJsonObject(String strjson) {
						Object json = Default.CheckServerStatus(strjson);
						if (json == null){
							return;
						}
						// Compared through toString, so both a boolean true and the string "true"
						// count as bound; anything else sends the tokens on to the bind screen.
						String result = json.toString();
						if ("true".equals(result)){
							FileInfo.SetUserString("islogin", "true", LoginActivity.this);
							Intent intent = new Intent();
							intent.putExtra("islogin", true);
							LoginActivity.super.BackActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("access_token", accesstoken);
							intent.putExtra("openid", openid);
							intent.putExtra("unionid", unionid);
							intent.putExtra("refresh_token", refreshtoken);
							// Marks the tokens as WeiXin ones; the QQ path sends "qq" instead.
							intent.putExtra("type", "wx");
							AddActivity(BindLoginActivity.class, 1, intent);
						}
					}});
			}
		});
	}
	
	public void tap_qq_click(View view){
		ShareSdk.registerApp(this);
		LoginSdk.LoginQQ(new LoginSdk.LoginSdkQQBack(){
			@Override
			public void Back(final String accesstoken, final String openid) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("access_token", accesstoken);
				data.put("openid", openid);
				Default.PostServerInfo("qq_bind_exists", data, new ServerInfo.ServerJsonBack(){
					@Override
					public void OnJsonObject(String strjson) {
						Object json = Default.CheckServerStatus(strjson);
						if (json == null){
							return;
						}
						String result = json.toString();
						if ("true".equals(result)){
							FileInfo.SetUserString("islogin", "true", LoginActivity.this);
							Intent intent = new Intent();
							intent.putExtra("islogin", true);
							LoginActivity.super.BackActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("access_token", accesstoken);
							intent.putExtra("openid", openid);
							// Unlike the WeiXin path, only the access token and openid are passed
							// here, with no unionid or refresh token.
							intent.putExtra("type", "qq");
							AddActivity(BindLoginActivity.class, 1, intent);
						}
					}});
			}
		}, this);
	}
}
