/*
 * Tests the share service's binder interface under Robolectric. An echoing stub is wrapped by
 * ShareServiceProxy, and each proxy call is checked against what the stub returned or recorded. A
 * further test checks how ValueType maps codes and Java values to its constants.
 */
package cn.jiguang.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import java.io.Serializable;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {

    // a service that answers each call with what it was sent
    static class EchoService extends ShareServiceStub {
        /**
         * Set by saveValues so the test can see what reached the stub, since the proxy hands back
         * only the flag.
         */
        String savedName;
        ShareValues saved;

        @Override
        public ShareValues loadValues(String name, ShareValues values, int mode) {
            if (values == null) {
                return null;
            }
            // Stores the mode under the name key, so the returned values show that both name and
            // mode crossed the proxy.
            values.values.put(name, mode);
            return values;
        }

        @Override
        public boolean saveValues(String name, ShareValues values, boolean flag, int mode) {
            savedName = name;
            saved = values;
            return flag;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public IBinder queryService(String first, String second) {
            // Returns the stub itself as an IBinder when both strings match, which lets the test
            // check that the proxy gives back the very same object.
            return first.equals(second) ? this : null;
        }
    }

    @Test
    public void proxyCallsReachTheStubThroughTheBinder() throws Exception {
        EchoService service = new EchoService();
        // The stub is passed in as the proxy's binder.
        ShareService proxy = new ShareServiceProxy(service);
        ShareValues sent = new ShareValues();
        sent.values.put("text", "hello");
        // Stored as a Long, so the equality check below also proves that the boxed type survives
        // the trip.
        sent.values.put("count", 3L);

        ShareValues loaded = proxy.loadValues("mode", sent, 7);
        assertEquals("hello", loaded.values.get("text"));
        assertEquals(3L, loaded.values.get("count"));
        assertEquals(7, loaded.values.get("mode"));
        assertNull(proxy.loadValues("none", null, 0));

        assertTrue(proxy.saveValues("prefs", sent, true, 0));
        // A null values with a false flag checks that null reaches the stub and that the flag
        // comes back unchanged. savedName and saved then hold this second call.
        assertFalse(proxy.saveValues("prefs", null, false, 0));
        assertEquals("prefs", service.savedName);
        assertNull(service.saved);

        assertTrue(proxy.isEnabled());
        assertSame(service, proxy.queryService("a", "a"));
        assertNull(proxy.queryService("a", "b"));
    }

    @Test
    public void asInterfaceGivesTheLocalServiceOrNull() {
        EchoService service = new EchoService();
        assertSame(service, ShareServiceStub.asInterface(service));
        assertNull(ShareServiceStub.asInterface(null));
    }

    @Test
    public void valueTypesMatchCodesAndValues() {
        assertSame(ValueType.STRING, ValueType.fromCode(1));
        assertSame(ValueType.HASH_SET, ValueType.fromCode(6));
        assertSame(ValueType.OTHER, ValueType.fromCode(0));
        assertSame(ValueType.STRING, ValueType.typeOf("x"));
        assertSame(ValueType.INTEGER, ValueType.typeOf(1));
        assertSame(ValueType.BOOLEAN, ValueType.typeOf(true));
        assertSame(ValueType.LONG, ValueType.typeOf(1L));
        assertSame(ValueType.FLOAT, ValueType.typeOf(1f));
        assertSame(ValueType.HASH_SET, ValueType.typeOf(new HashSet<String>()));
        // A Double maps to OTHER, the same constant that code 0 gives.
        assertSame(ValueType.OTHER, ValueType.typeOf((Serializable) 1.0));
        try {
            ValueType.fromCode(9);
            throw new AssertionError("code 9 was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
