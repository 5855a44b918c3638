// Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), written from the app's
// calls in User/UserCenterView: isPushStopped, stopPush, resumePush, and the app's PushMessageReceiver.
// There is no push server here; the stopped state is kept per app in SharedPreferences, so it
// survives a restart. A push message would reach the app as the ACTION_MESSAGE broadcast to its
// package, guarded by its JPUSH_MESSAGE permission, with these extras; with no push server, nothing
// here sends one.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    public static final String ACTION_MESSAGE = "cn.jpush.android.standin.MESSAGE";
    /** The message's id, its text and a JSON object text of the sender's own fields. */
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";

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
