/*
 * Hosts a web page in a WebBrowser and routes the links it opens. The page loads when the view
 * first appears. A link followed before the page finishes loading is loaded in place, and one
 * followed after is handed to WebActivity.
 */
package com.zallabex.phone.Main;

import android.content.Context;
import android.text.TextUtils;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.WebBrowser;
import com.zallabex.phone.Base.WebBrowserListener;
import com.zallabex.phone.R;
import com.zallabex.phone.WebActivity;

public class RegistrationWebView extends BaseView {

	private WebBrowser webview;
	private boolean isloadover = false;
	
	public RegistrationWebView(Context context) 
	{
		super(context);
		
		HomeHeadView headView = (HomeHeadView) findViewById(R.id.home_head_view);
		headView.toFirst();
		
		webview = (WebBrowser) findViewById(R.id.main_view);

		webview.setTarget(new WebBrowserListener()
		{
			@Override
			public void LoadStart(WebBrowser webBrowser) 
			{
				
			}

			@Override
			public void LoadEnd(WebBrowser webBrowser) 
			{
				// Once this is true, new links leave this view.
				isloadover = true;
			}

			@Override
			public boolean NewUrl(WebBrowser webBrowser, String url) 
			{
				shouldStartLoadWithRequest(url);
				// Returns true after routing the url through shouldStartLoadWithRequest.
				return true;
			}
		});
	}

	@Override
	protected void viewFirstLoad() 
	{
		StartLoad();
	}
	
    public void StartLoad()
    {
    	// Reset so that redirects during the reload stay in this view.
    	isloadover = false;
    	String url = "http://www.app-host.example/sign/Prize.htm";
    	webview.LoadURL(Default.GetDesURL(url));
    }
    
    public void shouldStartLoadWithRequest(String url)
    {
    	// 空白页、当前页和 "#" 不做处理
    	if(!"about:blank".equals(url) 
    			&& !TextUtils.equals(webview.GetNowUrl(), url) 
    			&& !"#".equals(url))
    	{
	        if(isloadover)
	        {
        		WebActivity.WebBrowserNewUrl(GetBaseActivity(), webview, url);
	        }
	        else 
	        {
	        	webview.LoadURL(url);
	        }
    	}
    }
}
