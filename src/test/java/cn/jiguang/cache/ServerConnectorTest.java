/*
 * Tests ServerConnector and ReportCache under Robolectric: the session flag, delayed messages,
 * failure returns when no server is known, falling back to a backup address, report helpers before
 * registration, and cache trimming. These classes keep static state, such as cacheJson and the
 * last host and port, so each test sets up what it checks.
 */
package cn.jiguang.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.core.config.SignatureUtils;
import cn.jiguang.core.connection.Connection;
import cn.jiguang.core.connection.ServerInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resumedSessionIsActive() {
        ServerConnector.resumeSession();
        assertTrue(ServerConnector.isActive());
    }

    @Test
    public void delayedMessageCarriesItsTimeout() {
        final List<Bundle> received = new ArrayList<Bundle>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.getData());
            }
        };
        // Only the first key of the received Bundle is read, so the check holds only while the
        // timeout is that Bundle's first entry.
        ServerConnector.sendDelayedMessage(handler.obtainMessage(1), 4500L);
        // Runs the main looper's pending messages so handleMessage has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        Bundle data = received.get(0);
        assertEquals(4500L, data.getLong(data.keySet().iterator().next()));
    }

    @Test
    public void withoutAPushServerNothingConnectsOrRegisters() {
        // With no server info, each call reports failure in its own form: null, false or -1.
        assertNull(ServerConnector.updateAndGetServerSingle(context));
        assertFalse(ServerConnector.connectServer(new Connection(), 1L, null));
        assertFalse(ServerConnector.registerDevice(context, 1L));
        assertEquals(-1, ServerConnector.reportDeviceInfo(context, 1L));
    }

    @Test
    public void connectsToTheBackupWhenTheFirstServerRefuses() throws Exception {
        // Binding port 0 and closing at once yields a loopback port with nothing listening, so the
        // first address refuses the connection.
        ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        refusing.close();
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            String servers = "127.0.0.1:" + refusing.getLocalPort() + "\n127.0.0.1:" + listener.getLocalPort();
            ServerInfo serverInfo = new ServerInfo();
            // The same two-line list serves as both the main and the backup addresses, so
            // connectServer must get past the refused entry to reach the listener.
            serverInfo.parseAddress(servers);
            serverInfo.parseBackupAddresses(servers);
            assertTrue(ServerConnector.connectServer(new Connection(), 2L, serverInfo));
            listener.setSoTimeout(5000);
            // Accepting within 5 s confirms that a real connection reached the listener.
            listener.accept().close();
            // The last host and port must be the listener's, not the refused port.
            assertEquals("127.0.0.1", SignatureUtils.getLastHost());
            assertEquals(listener.getLocalPort(), SignatureUtils.getLastPort());
        } finally {
            listener.close();
        }
    }

    @Test
    public void reportHelpersBeforeRegistration() {
        assertEquals("YWJj", ReportCache.base64Encode("abc"));
        assertEquals("", ReportCache.setReportUrl(""));
        assertEquals("report.host", ReportCache.setReportUrl("report.host"));
        assertTrue(ReportCache.isCachedHost("report.host"));
        assertFalse(ReportCache.isCachedHost("other.host"));
        // no uid yet: no auth token, and a batch is refused
        assertNull(ReportCache.getAuthToken());
        assertNull(ReportCache.getAuthToken("body", 0));
        final List<Integer> results = new ArrayList<Integer>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int code) {
                results.add(code);
            }
        };
        // An empty batch and a one-entry batch are both refused with -1 through the callback,
        // which runs once per call.
        ReportCache.sendBatchWithCallback(context, new JSONArray(), callback);
        ReportCache.sendBatchWithCallback(context, new JSONArray().put(new JSONObject()), callback);
        assertEquals(2, results.size());
        assertEquals(-1, (int) results.get(0));
        assertEquals(-1, (int) results.get(1));
    }

    @Test
    public void oversizedEntryDropsTheCache() throws Exception {
        // cacheJson is set directly so that trimCache starts from a known one-entry cache,
        // whatever earlier tests left there.
        ReportCache.cacheJson = new JSONObject().put("k", "v");
        ReportCache.trimCache(context, 1000);
        assertEquals("v", ReportCache.cacheJson.getString("k"));
        ReportCache.trimCache(context, 0x32000);
        assertNull(ReportCache.cacheJson);
    }
}
