package com.zallabex.phone.SDK;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计: every BaseActivity reports its onResume and onPause here.
 */
public class UMUtil {
	public static void mobclickAgentOnResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void mobclickAgentOnPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
