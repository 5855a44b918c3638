/*
 * Tests the balance history screen for member 1. Rows show title, subtitle, balance and time, and
 * pages hold ten rows. Loading more appends the last two rows, and refresh goes back to a single
 * page. A page request that fails while logged out must not advance pageIndex, so the same page is
 * asked for again after logging in.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.zallabex.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserBalanceActivityTest {
    private UserBalanceActivity a;

    @Before
    public void setUp() throws Exception {
        start();
        loggedIn();
        a = open(UserBalanceActivity.class, new Intent().putExtra("memberid", 1));
    }

    private void more(int rows) throws Exception {
        // The count is asserted after the reply settles: 12 means ten rows plus the two on page
        // two.
        a.onLoadMore(null);
        settle();
        assertEquals(rows, a.balanceListViewAdapter.getCount());
    }

    @Test
    public void theHistoryPagesByTen() throws Exception {
        assertEquals(10, a.balanceListViewAdapter.getCount());
        for (int i = 0; i < 2; i++) {
            View row = a.balanceListViewAdapter.getView(i, null, a.listview);
            assertEquals(new String[]{"20240328001 余额支付 余额:88.50 2024.03.28", "在线充值 余额充值 余额:94.00 2024.03.26"}[i], text(row, R.id.title_text)
                    + " " + text(row, R.id.subtitle_text) + " " + text(row, R.id.balance_text) + " " + text(row, R.id.time_text));
        }
        more(12);
        a.onRefresh(null);
        settle();
        assertEquals(10, a.balanceListViewAdapter.getCount());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        post("m_passport_logout", new HashMap<String, String>());
        more(10);
        // pageIndex stays 1 after the failed load, so the next load repeats that page.
        assertEquals(1, a.pageIndex);
        login();
        more(12);
    }
}
