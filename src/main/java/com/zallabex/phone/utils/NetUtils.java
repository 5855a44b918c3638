/*
 * Sends form-encoded GET and POST requests through OkHttpUtils to paths relative to
 * Default.MainURL, using one shared instance. The StringCallback overloads pass the raw response
 * straight to the caller. The NetUtilsCallback variants wrap the request: onStart runs before it,
 * onEnd runs first in both result paths, and the body is converted by the callback's
 * parseNetworkResponse. post treats a JSON "state" of 1 as success and otherwise sends the
 * "message" field to onFailure, while postNoState skips the state check.
 */
package com.zallabex.phone.utils;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.zallabex.phone.Base.Default;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class NetUtils {
    private static volatile NetUtils instance;//设置单例模式
    private Context context;
    public static int readTimeout = 30000;
    public static int connectTimeout = 30000;


    /**
     * Double-checked locking keeps a single instance; the context from the first call is the one
     * stored.
     */
    public static NetUtils getIstance(Context context){
        if(instance==null){
            synchronized (NetUtils.class){
                if(instance==null){
                    instance=new NetUtils(context);
                }
            }
        }

        return instance;
    }

    public NetUtils(Context context){
        this.context=context;

    }

    public void addDefaultParams(Map<String,String> params){
        if(params==null){
            params=new HashMap<>();
        }
    }

    public void post(String action,Map<String,String> params,final StringCallback callback){
        // action is appended to Default.MainURL as it is, so "user/login" requests MainURL +
        // "user/login".
        addDefaultParams(params);
        OkHttpUtils
                .post()//
                .url(Default.MainURL + action)
                .params(params)
                .build()
                .execute(callback);
    }
    public void get(String action,Map<String,String> params,final StringCallback callback){
        addDefaultParams(params);
        OkHttpUtils
                .get()//
                .url(Default.MainURL + action)
                .params(params)
                .build()
                .execute(callback);
    }



    public void post(String action ,Map<String,String> params,final NetUtilsCallback callback){
        // onStart is called synchronously before the request is built, so it runs on the caller's
        // thread.
        callback.onStart();
        addDefaultParams(params);
        OkHttpUtils
                .post()//
                .url(Default.MainURL + action)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        // In both result paths onEnd is called before any outcome method, so
                        // callers always get the end event before the result.
                        callback.onEnd();
                        callback.onError(e,"网络异常:"+e.getMessage(),id);
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        callback.onEnd();
                        // The full response body is logged before it is parsed.
                        Logger.d(response);
                        try {
                            // optInt returns 0 when "state" is missing, so such a body goes to
                            // onFailure. A body that is not JSON throws here and is reported
                            // through onError with the server-data prefix, as is any exception
                            // from parseNetworkResponse or from onSuccess itself.
                            if(new JSONObject(response).optInt("state")==1){
                                callback.onSuccess(callback.parseNetworkResponse(response, id),id);
                            }else{
                                // The body is parsed a second time to read "message"; optString
                                // returns an empty string when the field is absent.
                                callback.onFailure(new JSONObject(response).optString("message"),id);
                            }
                        } catch (Exception e) {
                            callback.onError(e,"服务器数据异常:"+e.getMessage(),id);
                        }

                    }
                });
    }
    public void postNoState(String action ,Map<String,String> params,final NetUtilsCallback callback){
        callback.onStart();
        addDefaultParams(params);
        OkHttpUtils
                .post()//
                .url(Default.MainURL + action)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        callback.onEnd();
                        callback.onError(e,"网络异常:"+e.getMessage(),id);
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        callback.onEnd();
                        Logger.d(response);
                        try {
                             // With no state check, any body that parses into T counts as success,
                             // and parse failures go to onError.
                             callback.onSuccess(callback.parseNetworkResponse(response, id), id);
                        } catch (Exception e) {
                            callback.onError(e,"服务器数据异常:"+e.getMessage(),id);
                        }

                    }
                });
    }
}
