// Stand-in for the QQ SDK's Global (com.tencent.open.utils), written from xiaoneng/XiaoNengHelper,
// which builds a ringtone URI from getPackageName(). It answers the package of the context the QQ
// stand-in was given (Tencent.createInstance); before that, the package of the running application.
package com.tencent.open.utils;

import android.content.Context;

public class Global {
    private static Context context;

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    public static String getPackageName() {
        if (context == null) {
            try {
                // XiaoNengHelper asks before any QQ call has handed over a context.
                setContext((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                return null;
            }
        }
        return context == null ? null : context.getPackageName();
    }
}
