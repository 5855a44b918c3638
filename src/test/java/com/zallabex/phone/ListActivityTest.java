/*
 * Tests ListActivity, the goods list, against the stub server: paging with its footer, sort tabs,
 * the one-per-row mode, pull-to-refresh, search, goods cells and the ad banner. open turns
 * key/value pairs into string extras. ids and footers read the adapter's goods ids and the list's
 * footer count, which is how each test sees what the server returned.
 */
package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.DropDownView;
import com.zallabex.phone.ProductDetails.ProductDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /**
     * Takes extras in key, value order; an odd count would read past the end of the array.
     */
    private static ListActivity open(String... extras) throws InterruptedException {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return StubServer.open(ListActivity.class, intent);
    }

    private static List<String> ids(ListActivity a) {
        // Lists the ids of the goods the adapter holds, in display order.
        List<String> ids = new ArrayList<String>();
        for (HashMap<String, String> goods : a.adapter.data) {
            ids.add(goods.get("id"));
        }
        return ids;
    }

    private static int footers(ListActivity a) {
        // One footer while more pages remain, none after the last page.
        return a.list_view.getFooterViewsCount();
    }

    @Test
    public void goodsListLoadsPageByPageAndDropsTheFooterOnTheLast_tipForAnEmptyFirstPage() throws Exception {
        ListActivity a = open();
        // Page one holds goods 1-3, shown in two rows because each row has two goods. Two
        // GetServerData calls before settling must fetch page two only once, giving 5 goods. That
        // last page drops the footer and leaves the tip hidden.
        assertEquals("[1, 2, 3]", ids(a).toString());
        assertEquals(2, a.adapter.getCount());
        assertEquals(1, footers(a));
        a.GetServerData();
        a.GetServerData();
        StubServer.settle();
        assertEquals("page 2 once", "[1, 2, 3, 4, 5]", ids(a).toString());
        assertEquals(0, footers(a));
        assertEquals(View.GONE, a.lab_tips.getVisibility());

        // Class 99 has no goods, so the empty first page shows the tip.
        assertEquals(View.VISIBLE, open("classid", "99").lab_tips.getVisibility());
    }

    @Test
    public void sortTabTappedTwiceReversesItsOrder() throws Exception {
        ListActivity a = open();
        View price = a.findViewById(R.id.select_view2);
        // The first tap on the price tab sorts from high to low; a second tap on the same tab
        // reverses the order.
        a.select_view_click(price);
        StubServer.settle();
        assertEquals("price high to low", "[5, 2, 1]", ids(a).toString());
        a.select_view_click(price);
        StubServer.settle();
        assertEquals("price low to high", "[4, 3, 1]", ids(a).toString());
    }

    @Test
    public void listModeIconSwitchesToOneGoodsPerRow() throws Exception {
        ListActivity a = open();
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.select_view4).getParent();
        // The mode icon is the last child of the bar holding the sort tabs. Switching sets its tag
        // to "0" and gives one row per goods: 3 rows for 3 goods.
        ImageView icon = (ImageView) bar.getChildAt(bar.getChildCount() - 1);
        a.btn_change_click(icon);
        assertEquals("0", icon.getTag());
        assertEquals(3, a.adapter.getCount());
        assertEquals("ListSingleGoodsView", a.adapter.getView(0, null, a.list_view).getClass().getSimpleName());
    }

    @Test
    public void pullingDownReloadsFromPageOne_theLastRowThenHidesItsRightGoods() throws Exception {
        ListActivity a = open();
        a.GetServerData();
        StubServer.settle();
        // With goods 1-5 loaded, the second row holds goods 3 and 4, so its right cell is visible.
        View row = a.list_view.getChildAt(a.list_view.getHeaderViewsCount() + 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.right_view_parent).getVisibility());
        ((DropDownView) a.findViewById(R.id.dropdown_view)).ChangeEndValue(-Default.dip2px(60, a));
        StubServer.settle();
        assertEquals("[1, 2, 3]", ids(a).toString());
        assertEquals("footer back for page 2", 1, footers(a));
        row = a.list_view.getChildAt(a.list_view.getHeaderViewsCount() + 1);
        assertEquals("碧根果", ((TextView) row.findViewById(R.id.lab_left_name)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.right_view_parent).getVisibility());
    }

    @Test
    public void searchBoxSearchesAllGoodsForItsKey() throws Exception {
        // Opening with a class and a key fills the search box and finds goods 1. A new search
        // through the button sends only the typed key, without class 11, and finds goods 4.
        ListActivity a = open("classid", "11", "key", "大米");
        TextView box = (TextView) a.findViewById(R.id.txt_search);
        assertEquals("大米", box.getText().toString());
        assertEquals("[1]", ids(a).toString());
        box.setText("饼干");
        a.findViewById(R.id.btn_search).performClick();
        StubServer.settle();
        assertEquals("class 11 is no longer asked for", "[4]", ids(a).toString());
    }

    @Test
    public void goodsCellOpensTheProduct() throws Exception {
        ListActivity a = open("key", "饼干");
        // The searched goods is the left cell of row 0, and tapping it opens its details with id
        // "4".
        View row = a.adapter.getView(0, null, a.list_view);
        row.findViewById(R.id.left_view_parent).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra("id"));
    }

    @Test
    public void adBannerOpensItsPage() throws Exception {
        ListActivity a = open();
        ListView list = a.list_view;
        // The list's header view 0 is the ad banner; tapping it opens WebActivity on a page under
        // Default.MainURL.
        View ad = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        ad.findViewById(R.id.main_view).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Default.MainURL + "public/special/app/list.html", started.getStringExtra("url"));
    }
}
