/*
 * Opens NewProductsActivity through the stub server with different "type" and "name" extras. It
 * checks the title, the number of goods rows against the size of the matching store block, and
 * which tiles start a product screen.
 */
package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.phone.ProductDetails.ProductDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewProductsActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static String title(NewProductsActivity a) {
        return ((TextView) a.findViewById(R.id.top_title)).getText().toString();
    }

    private static int rows(NewProductsActivity a) {
        return ((LinearLayout) a.findViewById(R.id.list_control)).getChildCount();
    }

    @Test
    public void themedPageShowsItsTitleAndGoods_newArrivalsWithoutTypeOrName() throws Exception {
        // Type 1 with a name uses that name as the title and shows one row per item of block
        // 1449200989.
        NewProductsActivity a = StubServer.open(NewProductsActivity.class, new Intent().putExtra("type", 1).putExtra("name", "X"));
        assertEquals("X", title(a));
        assertEquals(StubServer.store().getAsJsonObject("blocks").getAsJsonArray("1449200989").size(), rows(a));

        // Type 1 without a name falls back to the title "新鲜上架" and takes its rows from block
        // 1449200855.
        NewProductsActivity plain = StubServer.open(NewProductsActivity.class, new Intent().putExtra("type", 1));
        assertEquals("新鲜上架", title(plain));
        assertEquals(StubServer.store().getAsJsonObject("blocks").getAsJsonArray("1449200855").size(), rows(plain));
    }

    @Test
    public void tileOpensItsLink_hashLinkOpensNothing() throws Exception {
        NewProductsActivity a = StubServer.open(NewProductsActivity.class, new Intent().putExtra("type", 0).putExtra("name", "X"));
        shadowOf(a).clearNextStartedActivities();
        // Tile three's link is "#", so nothing starts. Tile one opens ProductDetailsActivity for
        // product "2".
        a.listview_click(a.findViewById(R.id.ttv_three));
        assertNull(shadowOf(a).getNextStartedActivity());
        a.listview_click(a.findViewById(R.id.ttv_one));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("id"));
    }
}
