// Stand-in for the Umeng analytics agent that SDK/UMUtil wraps (its section in Base/BaseActivity is
// labelled 友盟统计, its methods mobclickAgentOnResume/OnPause). There is no analytics service here:
// it keeps the page (activity class name) now resumed, cleared again when that page pauses.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static String currentPage;

    public static void onResume(Context context) {
        currentPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }
}
