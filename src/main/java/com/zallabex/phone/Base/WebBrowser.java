package com.zallabex.phone.Base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;

/**
 * The app's web view. Page events go to a WebBrowserListener, and action links of the form
 * scheme://action?k=v&k=v (for example storecodeweb://share?title=a&url=b) are read with
 * GetActionType and GetActionPara.
 */
public class WebBrowser extends WebView {
	// The page function RunFunciton calls with its argument.
	private static final String PageFunction = "AppRunFunction";

	private WebBrowserListener target;
	private String nowurl = "";

	public WebBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				nowurl = url;
				if (target != null) {
					target.LoadStart(WebBrowser.this);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (target != null) {
					target.LoadEnd(WebBrowser.this);
				}
			}

			// true: the listener handled the link and it is not loaded here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (target != null) {
					return target.NewUrl(WebBrowser.this, url);
				}
				return false;
			}
		});
	}

	public void setTarget(WebBrowserListener listener) {
		target = listener;
	}

	// Loads url directly, without asking the listener.
	public void LoadURL(String url) {
		nowurl = url;
		loadUrl(url);
	}

	// "" before the first load.
	public String GetNowUrl() {
		return nowurl;
	}

	/**
	 * Sends handler a Message whose obj is the content of the page's meta tag called name, or
	 * null when the page has none.
	 */
	public void GetMetaContent(String name, final Handler handler) {
		String script = "(function(){var m=document.getElementsByName(" + JSONObject.quote(name)
				+ ");return m.length > 0 ? m[0].getAttribute('content') : null;})()";
		evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				Message message = new Message();
				try {
					// The value comes back as JSON: a quoted string, or null.
					Object obj = new JSONTokener(value).nextValue();
					if (obj instanceof String) {
						message.obj = obj;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		});
	}

	// arg is URL-encoded, so it holds no quotes.
	public void RunFunciton(String arg) {
		evaluateJavascript(PageFunction + "('" + arg + "')", null);
	}

	// "share" for storecodeweb://share?title=a
	public static String GetActionType(String url) {
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = url.indexOf("?", start);
		if (end < 0) {
			end = url.length();
		}
		return url.substring(start, end);
	}

	// The query as a map with URL-decoded values; empty when there is none.
	public static HashMap<String, String> GetActionPara(String url) {
		HashMap<String, String> para = new HashMap<>();
		int index = url.indexOf("?");
		if (index < 0) {
			return para;
		}
		for (String item : url.substring(index + 1).split("&")) {
			if ("".equals(item)) {
				continue;
			}
			int eq = item.indexOf("=");
			if (eq < 0) {
				para.put(item, "");
			} else {
				para.put(item.substring(0, eq), Default.URLDecoded(item.substring(eq + 1)));
			}
		}
		return para;
	}
}
