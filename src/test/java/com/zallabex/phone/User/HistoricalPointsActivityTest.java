/*
 * Checks the points history screen for the logged-in member: the balance label, the rows with
 * their signed amounts, and paging. The second test grows the member's point log in the stub store
 * before opening, so the first page fills and a second page exists.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.zallabex.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoricalPointsActivityTest {

    @Test
    public void theHistoryShowsTheBalanceAndSignedChanges() throws Exception {
        start();
        loggedIn();
        HistoricalPointsActivity a = open(HistoricalPointsActivity.class, new Intent());
        assertEquals("300", a.lab_now_point.getText().toString());
        assertEquals(3, a.adapter.getCount());
        for (int i = 0; i < 2; i++) {
            View row = a.adapter.getView(i, null, a.list_view);
            // Gains show with a leading plus and deductions with a minus.
            assertEquals(new String[]{"签到-每日签到 +5", "兑换-积分抵扣 -20"}[i], text(row, R.id.lab_name) + " " + text(row, R.id.lab_value));
        }
        assertEquals("one page: the loading footer is gone, the ad stays", 1, a.list_view.getFooterViewsCount());
    }

    @Test
    public void scrollStatesAtTheFooterLoadTheNextPageOnce() throws Exception {
        start();
        loggedIn();
        com.google.gson.JsonArray log = store().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("point_log");
        // Three seeded entries plus nine copies make twelve, so page one shows ten rows and page
        // two adds the last two.
        for (int i = 0; i < 9; i++) {
            log.add(log.get(0).deepCopy());
        }
        HistoricalPointsActivity a = open(HistoricalPointsActivity.class, new Intent());
        assertEquals(10, a.adapter.getCount());
        // Two scroll-state events at the footer in a row; a count of exactly 12 shows that the
        // second event did not load page two again.
        twoScrollStatesAtTheEnd(a.list_view);
        assertEquals("page 2 added once", 12, a.adapter.getCount());
    }
}
