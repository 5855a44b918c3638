// Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), written from the app's
// calls in User/UserCenterView: isPushStopped, stopPush, resumePush. There is no push server here;
// the stopped state is kept per app in SharedPreferences, so it survives a restart.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("push_stopped", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("push_stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("push_stopped", false).apply();
    }
}
