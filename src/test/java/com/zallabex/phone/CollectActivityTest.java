/*
 * Tests the favourites screen for a logged-in member. setUp opens it over the stub's three
 * favourites, and favorites() reads the server's count so removals can be checked there as well as
 * in the adapter.
 */
package com.zallabex.phone;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.zallabex.phone.Base.Default;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
    private CollectActivity a;

    @Before
    public void setUp() throws Exception {
        start();
        loggedIn();
        a = open(CollectActivity.class, new Intent());
    }

    private static int favorites() throws Exception {
        // Subtracts one from the length of the returned array; with the stub's three favourites
        // this gives 3.
        return ((JSONArray) Default.CheckServerStatus(post("m_user_get_favorite", new HashMap<String, String>()))).length() - 1;
    }

    @Test
    public void theFavouritesShowTwoPerRowAndOpenTheProduct() throws Exception {
        // The adapter holds three favourites, shown two to a row. The left cell of row 0 opens its
        // product with id "3".
        assertEquals(3, a.adapter.data.size());
        View row = a.adapter.getView(0, null, a.list_view);
        assertEquals("碧根果", text(row, R.id.lab_left_name));
        row.findViewById(R.id.left_view_parent).performClick();
        assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aFlingToTheFooterLoadsTheNextPageOnce() throws Exception {
        // Each addAll of a deep copy doubles the member's favourites, so 3 become 12. The first
        // page shows 10, and two scroll states at the footer must load the remaining 2 once, not
        // twice.
        JsonArray favorites = store().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("favorites");
        favorites.addAll(favorites.deepCopy());
        favorites.addAll(favorites.deepCopy());
        a = open(CollectActivity.class, new Intent());
        assertEquals(10, a.adapter.data.size());
        twoScrollStatesAtTheEnd(a.list_view);
        assertEquals(12, a.adapter.data.size());
    }

    @Test
    public void removingAsksFirstAndCancelKeepsTheFavourite() throws Exception {
        // The delete icon of row 0 asks first. Cancel keeps all 3 on the server; confirm drops the
        // first favourite, leaving 2 with id "3" first, both in the adapter and on the server.
        View delete = a.adapter.getView(0, null, a.list_view).findViewById(R.id.img_car2);
        delete.performClick();
        assertEquals("确定删除吗？", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(3, favorites());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, a.adapter.data.size());
        assertEquals("3", a.adapter.data.get(0).get("id"));
        assertEquals(2, favorites());
    }
}
