/*
 * Callbacks a WebBrowser fires when a page starts and ends loading, and before moving to a new
 * URL.
 */
package com.zallabex.phone.Base;

public interface WebBrowserListener {

    //开始加载网页触发
    public void LoadStart(WebBrowser webBrowser);

    //网页加载完毕触发
    public void LoadEnd(WebBrowser webBrowser);

    //是否能转移到另外一个页面
    public boolean NewUrl(WebBrowser webBrowser, String url);

}
