/*
 * Tests LogisticsActivity, which reads its tracking data from the JSON string in the "data" intent
 * extra and shows a state label, a carrier name, the tracking number and one row per entry.
 */
package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parcel's tracking, from the ship data the order details pass on. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsActivityTest {
    private LogisticsActivity open(String data) {
        // setup runs the activity up to its visible state, so the views are filled when this
        // returns.
        return Robolectric.buildActivity(LogisticsActivity.class, new Intent().putExtra("data", data)).setup().get();
    }

    private static String text(LogisticsActivity screen, int id) {
        // Reads a view's text by id, for the label checks below.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aSignedParcelShowsStateCarrierNumberAndTheNewestEntryGreen() throws Exception {
        // State "3" and carrier code "wzby" map to fixed labels. Entries keep their given order,
        // so the first one, "a", is the newest and is the only one coloured green.
        LogisticsActivity screen = open("{\"state\":\"3\",\"companytype\":\"wzby\",\"codenumber\":\"1\","
                + "\"data\":[{\"context\":\"a\",\"time\":\"t\"},{\"context\":\"b\",\"time\":\"u\"}]}");
        assertEquals("签收", text(screen, R.id.lab_state));
        assertEquals("温报快递", text(screen, R.id.lab_name));
        assertEquals("1", text(screen, R.id.lab_no));
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.list_view);
        assertEquals(2, rows.getChildCount());
        TextView newest = (TextView) rows.getChildAt(0).findViewById(R.id.lab_info);
        assertEquals("a", newest.getText().toString());
        assertEquals(Color.parseColor("#19BD44"), newest.getCurrentTextColor());
        assertNotEquals(Color.parseColor("#19BD44"), ((TextView) rows.getChildAt(1).findViewById(R.id.lab_info)).getCurrentTextColor());
    }

    @Test
    public void anUnknownStateOrCarrierShowsTheUnknownLabels() throws Exception {
        // A state or carrier with no mapping shows the unknown labels, and an empty entry array
        // leaves the list with no rows.
        LogisticsActivity screen = open("{\"state\":\"9\",\"companytype\":\"sf\",\"codenumber\":\"2\",\"data\":[]}");
        assertEquals("未知状态", text(screen, R.id.lab_state));
        assertEquals("未知快递", text(screen, R.id.lab_name));
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.list_view)).getChildCount());
    }
}
