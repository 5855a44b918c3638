/*
 * Callback base class for NetUtils whose event methods do nothing by default, so subclasses
 * override only the events they need. Its one concrete step, parseNetworkResponse, turns the
 * response text into T.
 */
package com.zallabex.phone.utils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 一个网络请求的回调事务
 *  1. 请求前，请求中，请求结束
 *  2. 请求成功，请求失败
 *  3. 请求进度
 */
public abstract class NetUtilsCallback<T> {

    /**
     * 请求开始前调用
     */
    public  void onStart() {}

    /**
     * 请求结束后调用
     */
    public  void onEnd() {}


    /**
     * 请求失败后
     */
    public void onError( Exception e, String msg, int id) {}

    /**
     * 服务器返回失败状态后
     */
    public void onFailure( String msg, int id) {}

    /**
     * 请求成功后
     */
    public void onSuccess(T t, int id) {}
    /**
     * 请求进度
     */
    public void inProgress(final float progress, long total, int id){};

    /**
     * 解析网络Response
     */
    public final T parseNetworkResponse( String response, int id) throws Exception
    {
        Object finalResponse = response;
        // The type argument is read from the runtime class's direct superclass, so it resolves
        // only for a subclass declared with a concrete type, such as new
        // NetUtilsCallback<User>(){}. For a raw subclass genType is not a ParameterizedType, and
        // the string is returned unchanged.
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) genType;
            Type modelType = pt.getActualTypeArguments()[0];
            // When T is String the text is returned as it is; any other type goes through Gson,
            // and a parse error propagates to the catch blocks in NetUtils.
            if(modelType !=String.class){
                Gson gson = new Gson();
                finalResponse = gson.fromJson(response, modelType);//将网络爬取下来的字符串转换成我们需要的对象
            }

        }
        // Unchecked cast: a mismatch between T and the parsed object is only detected where the
        // caller uses the result.
        return (T)finalResponse;
    }
}
