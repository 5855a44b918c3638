package com.zallabex.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.stub.ShopServer;

import org.robolectric.Robolectric;

import java.util.HashMap;

/** Test helper: the stub shop server, started once, and waits on the main looper for its replies. */
public final class StubServer {
    private static final long WAIT_MS = 10000;
    private static ShopServer server;

    private StubServer() {
    }

    /**
     * Starts the server once, drops its sessions, reseeds its store and points Default's settings at it.
     * Call before the test's first request.
     */
    public static ShopServer start() throws Exception {
        if (server == null) {
            server = ShopServer.start(Default.ServerKey);
        }
        server.reset();
        Default.MainURL = server.getBaseUrl();
        Default.UpdateAppURL = Default.MainURL + "index.php?moudle=site&control=version&method=index&type=android";
        Default.RechargeURL = Default.MainURL + "index.php?moudle=wap&control=member_money&method=recharge";
        Default.RsaPublicKey = server.getRsaPublicKey();
        Default.DesIV = server.getDesIv();
        Default.TestAccountURL = Default.MainURL + "test.json";
        return server;
    }

    /** Idles the main looper until done is true; fails after a bounded wait. */
    public static void idleUntil(Condition done) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.isTrue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the stub server within " + WAIT_MS + " ms");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a screen as the app starts it (setup and window focus, so viewFirstLoad runs), then lets it settle.
     */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        activity.onWindowFocusChanged(true);
        settle();
        return activity;
    }

    /**
     * Idles the main looper until no thread is preparing or sending a request and the server has had none for 300 ms,
     * so that every reply started by the screen, and every request those replies start, has arrived; fails after a
     * bounded wait.
     */
    public static void settle() throws InterruptedException {
        long start = System.currentTimeMillis(), end = start + WAIT_MS;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the stub server did not settle within " + WAIT_MS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (requesting() || Math.min(server.quietFor(), System.currentTimeMillis() - start) < 300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether another thread is in the app's request code (Default, ServerInfo) or an okhttp call. */
    private static boolean requesting() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
                if (frame.getClassName().startsWith("com.zallabex.phone.Base.Default") || frame.getClassName().startsWith("com.zallabex.phone.Base.ServerInfo")
                        || frame.getClassName().startsWith("okhttp3.RealCall")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Default.PostServerInfo from the main thread; returns the raw reply its callback got. */
    public static String post(String method, HashMap<String, String> para) throws InterruptedException {
        final String[] reply = new String[1];
        Default.PostServerInfo(method, para, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                reply[0] = strjson;
            }
        });
        idleUntil(new Condition() {
            @Override
            public boolean isTrue() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** Logs the current session in as the store's test member through the app's own passport_login. */
    public static void login() throws InterruptedException {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("username", server.testMember().get("username").getAsString());
        para.put("password", server.testMember().get("password").getAsString());
        para.put("is_remember", "1");
        para.put("store_username", "");
        para.put("systemname", "Android");
        if (Default.CheckServerStatusNoMessageBox(post("passport_login", para)) == null) {
            throw new AssertionError("the test member could not log in");
        }
    }

    /** A GET to url as a web view sends it, not following redirects: the Location header, else the body. */
    public static String web(String url) throws java.io.IOException {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        http.setInstanceFollowRedirects(false);
        try {
            if (http.getHeaderField("Location") != null) {
                return http.getHeaderField("Location");
            }
            java.util.Scanner body = new java.util.Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
            return body.hasNext() ? body.next() : "";
        } finally {
            http.disconnect();
        }
    }

    /** The server's store data, live: a test changes it before the screen or request that reads it. */
    public static com.google.gson.JsonObject store() {
        return server.store().data;
    }

    /** The message of the latest dialog (the app's MessageBox), or null when none was shown. */
    public static String dialog() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The text of the TextView id in a screen or a view, e.g. a list row. */
    public static String text(Object in, int id) {
        android.view.View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((android.view.View) in).findViewById(id);
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Forgets earlier tests' screens, opens a login screen as the current one and logs the test member in. */
    public static void loggedIn() throws Exception {
        com.zallabex.phone.Base.BaseActivity.AllBaseActivity.clear();
        open(com.zallabex.phone.User.LoginActivity.class, new Intent());
        login();
    }

    /**
     * Scrolls a paged list to its last row and waits, then hands its scroll listener two state changes at once, as a
     * fling does before the page it asks for has come, and waits for the replies.
     */
    public static void twoScrollStatesAtTheEnd(android.widget.AbsListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        settle();
        android.widget.AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    public interface Condition {
        boolean isTrue();
    }
}
