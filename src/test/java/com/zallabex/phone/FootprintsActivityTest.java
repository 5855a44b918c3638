/*
 * Tests the footprints screen of a logged-in member: what it shows first, and paging once the
 * stub's list is grown.
 */
package com.zallabex.phone;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FootprintsActivityTest {

    @Test
    public void theFootprintsShowTheViewedGoodsNewestFirst() throws Exception {
        start();
        loggedIn();
        FootprintsActivity a = open(FootprintsActivity.class, new Intent());
        assertEquals(2, a.adapter.getCount());
        View row = a.adapter.getView(0, null, a.list_view);
        // Row 0 holds two goods, so its left and right names are read together.
        assertEquals("苏打饼干 压榨花生油", text(row, R.id.lab_left_name) + " " + text(row, R.id.lab_right_name));
    }

    @Test
    public void aFlingToTheFooterLoadsTheNextPageOnce() throws Exception {
        start();
        loggedIn();
        // Each addAll of a deep copy doubles the member's footprints, so the list becomes four
        // times its size. Scrolling to the footer must reach all 12 with one extra page load.
        JsonArray footprints = store().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("footprints");
        footprints.addAll(footprints.deepCopy());
        footprints.addAll(footprints.deepCopy());
        FootprintsActivity a = open(FootprintsActivity.class, new Intent());
        twoScrollStatesAtTheEnd(a.list_view);
        assertEquals(12, a.adapter.data.size());
    }
}
