/*
 * Exercises MainActivity against the stub shop server under Robolectric: tabs, launch ad, tips
 * banner, start-up popup, home list rows, shortcut badges, category tab and update offer. setUp
 * starts the server and opens the activity through StubServer.open. Most tests then read views
 * directly, or change StubServer.store() and open or build a fresh MainActivity to see how the
 * next start reacts. Store blocks are keyed by id, and putting an empty array under an id is how a
 * test removes that block's content. Helpers tap a tab by tag, rebuild the home rows from the list
 * adapter, and record which screen a click started.
 */
package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.Control.DropDownView;
import com.zallabex.phone.Main.SortView;
import com.zallabex.phone.ProductDetails.ProductDetailsActivity;
import com.zallabex.phone.User.LoginActivity;
import com.zallabex.phone.utils.SPUtils;
import com.zallabex.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        main = StubServer.open(MainActivity.class, new Intent());
    }

    /**
     * Passes a bare view whose tag is the tab number straight to the click handler, so no real tab
     * view has to be found. Tags "1" to "4" swap the shown view, and "5" starts CarActivity
     * instead.
     */
    static void tab(MainActivity main, String tag) {
        View cell = new View(main);
        cell.setTag(tag);
        main.tap_index_down_click(cell);
    }

    @Test
    public void startsOnTheHomeTab() {
        assertEquals(View.VISIBLE, main.homeView.getVisibility());
        assertEquals(View.GONE, main.sortView.getVisibility());
        assertEquals(View.GONE, main.invitationView.getVisibility());
        assertEquals(View.GONE, main.userCenterView.getVisibility());
    }

    @Test
    public void eachTabShowsItsView() throws Exception {
        // Marks the user as logged in so that tab 4 shows the user center rather than starting the
        // login screen.
        FileInfo.SetUserString("islogin", "true", main);
        View[] views = {main.homeView, main.sortView, main.invitationView, main.userCenterView};
        // Walks the tabs 4, 3, 2, 1, each switch starting from the tab shown before it, and ends
        // back on home.
        for (int n = 4; n >= 1; n--) {
            tab(main, String.valueOf(n));
            StubServer.settle();
            for (int i = 0; i < 4; i++) {
                // For n = 2, only views[1], the sort view, may be visible; the other three must be
                // GONE.
                assertEquals("tab " + n + ", view " + (i + 1), i == n - 1 ? View.VISIBLE : View.GONE, views[i].getVisibility());
            }
            // The tab label is looked up by resource name, for example "tabitemtext2" for n = 2,
            // and must take the app colour once its tab is chosen.
            TextView label = (TextView) main.findViewById(main.getResources().getIdentifier("tabitemtext" + n, "id", main.getPackageName()));
            assertEquals(main.getResources().getColor(R.color.appcolor), label.getCurrentTextColor());
        }
    }

    @Test
    public void aScreenOpenedByAddActivityShowsItsLayoutAndBackReturns() {
        tab(main, "5");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CarActivity.class.getName(), started.getComponent().getClassName());
        CarActivity car = Robolectric.buildActivity(CarActivity.class, started).setup().get();
        ListView list = (ListView) car.findViewById(R.id.main_list_view);
        // CarActivity's list must carry exactly one footer view when it is set up from the intent
        // MainActivity started.
        assertEquals(1, list.getFooterViewsCount());
        car.findViewById(R.id.btn_back).performClick();
        assertTrue(car.isFinishing());
    }

    /**
     * The shared store's blocks, keyed by block id. Changes made here take effect only for
     * requests sent afterwards.
     */
    private static JsonObject blocks() {
        return StubServer.store().getAsJsonObject("blocks");
    }

    /** The home list's rows as the adapter builds them: each row's view, or null where building it failed. */
    private static List<View> homeRows(MainActivity a) {
        ListView list = (ListView) a.homeView.findViewById(R.id.uiscrollView_main_view);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            // getView is called with no view to reuse, so every row is freshly built. A wrapper
            // holding anything other than exactly one child is recorded as null.
            rows.add(row.getChildCount() == 1 ? row.getChildAt(0) : null);
        }
        return rows;
    }

    /**
     * Returns the first row whose class simple name matches, spelled as the class is named. If no
     * row matches, it fails the test with an AssertionError.
     */
    private static View homeRow(MainActivity a, String viewClass) {
        for (View row : homeRows(a)) {
            if (row != null && row.getClass().getSimpleName().equals(viewClass)) {
                return row;
            }
        }
        throw new AssertionError("no home row " + viewClass);
    }

    /** Clicks v and returns the screen it started (null for none), handing a result back so the next tap opens. */
    private Intent tapOpens(View v) {
        // Clears intents queued by earlier steps, so only a screen started by this click can be
        // returned.
        shadowOf(main).clearNextStartedActivities();
        v.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        }
        return started;
    }

    /**
     * Compares the started component by class name and one extra through getExtras().get. The
     * extra's type therefore matters: a String "3" does not equal an Integer 3.
     */
    private static void assertStarted(Class<?> cls, String extra, Object value, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getExtras().get(extra));
    }

    @Test
    public void launchAdIsCachedForTheNextStartWhichCountsDownAndSkipsIt() {
        // On the first start the launch ad stays hidden. The image of the first item in block
        // 1486520436 is saved under HOME_AD_KEY for later use.
        assertEquals(View.GONE, main.findViewById(R.id.launch_layout).getVisibility());
        assertEquals(blocks().getAsJsonArray("1486520436").get(0).getAsJsonObject().get("image").getAsString(),
                SPUtils.get(main, "HOME_AD_KEY", ""));
        // A second activity built directly finds the saved image. It shows the ad with a 5-second
        // skip countdown, and tapping skip hides it.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView skip = (TextView) next.findViewById(R.id.skip_btn);
        assertEquals("跳过 5s", skip.getText().toString());
        assertEquals(View.VISIBLE, next.findViewById(R.id.launch_layout).getVisibility());
        skip.performClick();
        assertEquals(View.GONE, next.findViewById(R.id.launch_layout).getVisibility());
    }

    @Test
    public void launchAdTapOpensItsLinkAndClosesASecondLater() {
        // Storing "3" as the saved ad link means that tapping the ad on the next start opens
        // product 3.
        SPUtils.put(main, "HOME_AD_URL_KEY", "3");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.findViewById(R.id.launch_layout).performClick();
        assertStarted(ProductDetailsActivity.class, "id", "3", shadowOf(next).getNextStartedActivity());
        // One second of looper time must be enough for the tapped ad to close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, next.findViewById(R.id.launch_layout).getVisibility());
    }

    @Test
    public void permissionsAreAskedOnTheFirstStartOnly() {
        // The first start requests permissions. The second start, in the same test, requests none,
        // so the first start leaves a record behind.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void tipsBannerCountsDownAndCloses_noBannerForAnEmptyBlock() throws Exception {
        assertEquals(View.VISIBLE, main.findViewById(R.id.tips_view).getVisibility());
        assertEquals("欢迎光临", ((TextView) main.findViewById(R.id.tips_title)).getText().toString());
        TextView close = (TextView) main.findViewById(R.id.tips_close);
        // The countdown may already have ticked during setup, so 10, 9 or 8 seconds are all
        // accepted.
        assertTrue(close.getText().toString(), close.getText().toString().matches("立即关闭\\((10|9|8)秒\\)"));
        main.tips_close_click(close);
        assertEquals(View.GONE, main.findViewById(R.id.tips_view).getVisibility());

        // Emptying the tips block means the next opening shows no banner.
        blocks().add("1451100318", new JsonArray());
        MainActivity next = StubServer.open(MainActivity.class, new Intent());
        assertEquals(View.GONE, next.findViewById(R.id.tips_view).getVisibility());
    }

    @Test
    public void startUpPopupShowsAndItsPictureOpensTheLink_noPopupForAnEmptyBlock() throws Exception {
        assertEquals(View.GONE, main.findViewById(R.id.message_view).getVisibility());
        // The popup block is absent at first. One item whose link is "2" makes the next start show
        // the popup, and tapping its picture hides it and opens product "2".
        blocks().add("1486520461", JsonParser.parseString("[{\"image\":\"a/pop.png\",\"url\":\"2\"}]"));
        MainActivity next = StubServer.open(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, next.findViewById(R.id.message_view).getVisibility());
        next.findViewById(R.id.message_img).performClick();
        assertEquals(View.GONE, next.findViewById(R.id.message_view).getVisibility());
        assertStarted(ProductDetailsActivity.class, "id", "2", shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void accountTabWhileLoggedOutOpensLoginAndKeepsTheHomeTab() throws Exception {
        // setUp never marks the user as logged in, so tab 4 starts LoginActivity with AnimAction 1
        // and leaves the home view shown.
        tab(main, "4");
        StubServer.settle();
        assertStarted(LoginActivity.class, "AnimAction", 1, shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.homeView.getVisibility());
        assertEquals(View.GONE, main.userCenterView.getVisibility());
    }

    @Test
    public void homeListHoldsARowPerBlockItem() {
        // One entry per home row, in order, named exactly as the row view classes are. A block
        // with several items gives repeated names, such as the two CouponsView rows.
        String[] expected = {"FirstView", "SecondView", "ThridView", "CouponsView", "CouponsView", "ColCouponView",
                "FourthView", "FifthView", "FifthView", "SixthView", "SeventhView", "EighthView", "NinthView",
                "ListHomeDoubleView", "ListHomeDoubleView", "TenthView", "EvleventhView"};
        List<View> rows = homeRows(main);
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            assertNotNull("row " + i + " was not built", rows.get(i));
            assertEquals(expected[i], rows.get(i).getClass().getSimpleName());
        }
        // Index 13 is the first ListHomeDoubleView, whose left cell must show the seeded product's
        // name and price.
        View grid = rows.get(13);
        assertEquals("东北大米", ((TextView) grid.findViewById(R.id.lab_left_name)).getText().toString());
        assertEquals("￥45.00", ((TextView) grid.findViewById(R.id.lab_left_money)).getText().toString());
        assertEquals(View.VISIBLE, main.homeView.findViewById(R.id.floatingWindow).getVisibility());
    }

    @Test
    public void shortcutBadgesShowUnreadMessagesAndShippedOrders_threeServerIconsKeepThem() throws Exception {
        // Three server icons are given to the shortcut block, and the badge icons must still be
        // shown over them.
        blocks().add("1501814424", JsonParser.parseString("[{\"image\":\"a/1.png\"},{\"image\":\"a/2.png\"},{\"image\":\"a/3.png\"}]"));
        StubServer.loggedIn();
        MainActivity a = StubServer.open(MainActivity.class, new Intent());
        // With the member logged in, the third shortcut reaches its badge icon after the replies
        // arrive. The second shortcut must then show img22, the shipped-order badge.
        StubServer.idleUntil(() -> icon(a, R.id.tabitemhomeviewimage3) == R.drawable.index_goto_img32);
        assertEquals(R.drawable.index_goto_img22, icon(a, R.id.tabitemhomeviewimage2));

        // Setting every order to "readyship" leaves no shipped order, so the next start must show
        // the plain img21 icon.
        for (JsonElement order : StubServer.store().getAsJsonArray("orders")) {
            order.getAsJsonObject().addProperty("statustext", "readyship");
        }
        MainActivity noBadge = StubServer.open(MainActivity.class, new Intent());
        assertEquals(R.drawable.index_goto_img21, icon(noBadge, R.id.tabitemhomeviewimage2));
        StubServer.store().getAsJsonArray("orders").get(0).getAsJsonObject().addProperty("statustext", "shiped");
        // A direct ChangeOrderState call sends one more order-state request, after one order has
        // been marked "shiped". Its reply must switch the icon back to img22.
        noBadge.homeView.ChangeOrderState(); // a reply that comes last, after the message state has redrawn the row
        StubServer.settle();
        assertEquals(R.drawable.index_goto_img22, icon(noBadge, R.id.tabitemhomeviewimage2));
    }

    /**
     * Returns the resource id the shortcut's drawable was created from, or 0 when the image view
     * has no drawable.
     */
    private static int icon(MainActivity a, int id) {
        android.graphics.drawable.Drawable drawable = ((android.widget.ImageView) a.homeView.findViewById(id)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void pullingDownAndComingBackToTheForegroundRebuildTheHomeRows() throws Exception {
        // The controller is kept so that the test can later drive the activity through pause,
        // stop, restart, start and resume.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = started.get();
        StubServer.settle();
        assertFalse("the first foreground call, during the first load, is used up", a.homeView.isfirstload);
        int rows = homeRows(a).size();
        // Emptying one block and then pulling the list down by 60 dp must reload the home rows,
        // leaving one fewer.
        blocks().add("1449143290", new JsonArray());
        ((DropDownView) a.findViewById(R.id.dropdown_view)).ChangeEndValue(-Default.dip2px(60, a));
        StubServer.settle();
        assertEquals(rows - 1, homeRows(a).size());

        blocks().add("1449026411", new JsonArray());
        // A full background and foreground cycle must reload too. With a second block now emptied,
        // two rows fewer than at the start remain.
        started.pause().stop().restart().start().resume();
        StubServer.settle();
        assertEquals(rows - 2, homeRows(a).size());
    }

    @Test
    public void theHomeOverlayShowsUntilTheFirstReplyAndAPullDuringItSendsNoSecondLoad() throws Exception {
        // The row count from the normally loaded activity is the baseline. A second load after the
        // block below is emptied would show one row fewer.
        int rows = homeRows(main).size();
        ShopServer server = StubServer.start();
        MainActivity a;
        synchronized (server) { // the server's methods wait for this lock: no reply can come yet
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Holding the lock for 300 ms while the activity starts keeps the first load waiting
            // for its reply.
            Thread.sleep(300);
        }
        while (server.quietFor() < 300) { // the first load answered; the main looper, not idled, has not shown it
            Thread.sleep(10);
        }
        View loading = a.homeView.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        blocks().add("1449143290", new JsonArray());
        ((DropDownView) a.findViewById(R.id.dropdown_view)).ChangeEndValue(-Default.dip2px(60, a));
        // Settling runs the queued first reply, which hides the overlay. The pull made while the
        // overlay showed must not have sent a second load.
        StubServer.settle();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("no second load, which would drop a row", rows, homeRows(a).size());
    }

    @Test
    public void homePromotionsOpenTheirLinks() {
        // The floating window opens product "2". Deeper taps reach into each row's parent layouts
        // for the first child tile.
        assertStarted(ProductDetailsActivity.class, "id", "2", tapOpens(main.homeView.findViewById(R.id.floatingWindow)));
        assertStarted(ProductDetailsActivity.class, "id", "1", tapOpens(homeRow(main, "ListHomeDoubleView").findViewById(R.id.left_view_parent)));
        assertStarted(ProductDetailsActivity.class, "id", "3",
                tapOpens(((ViewGroup) homeRow(main, "EighthView").findViewById(R.id.main_image3_parent)).getChildAt(0)));
        assertStarted(ListActivity.class, "classid", "1",
                tapOpens(((ViewGroup) homeRow(main, "FifthView").findViewById(R.id.main_view_parent)).getChildAt(0)));
        // A SeventhView tile opens NewProductsActivity with the name "热卖推荐" and an int "type" of
        // 1.
        Intent tile = tapOpens(((ViewGroup) homeRow(main, "SeventhView").findViewById(R.id.main_image2_parent)).getChildAt(0));
        assertStarted(NewProductsActivity.class, "name", "热卖推荐", tile);
        assertEquals(1, tile.getIntExtra("type", -1));
        ViewGroup ticker = (ViewGroup) homeRow(main, "ThridView").findViewById(R.id.scrollview_content);
        // The ticker's second entry has the link "#", which starts no screen.
        assertNull("link \"#\" opens nothing", tapOpens(ticker.getChildAt(1)));
    }

    @Test
    public void serviceShortcutOpensTheChat() {
        // The log is cleared so that only this click's chat messages are read. The last
        // "startChat" message must report success, and the first "Ntalker" message must show
        // goods_id=null, since no product is involved.
        ShadowLog.clear();
        homeRow(main, "SecondView").findViewById(R.id.btn_distributionsystem).performClick();
        List<ShadowLog.LogItem> chat = ShadowLog.getLogsForTag("startChat");
        assertEquals("打开聊窗成功", chat.get(chat.size() - 1).msg);
        assertTrue(ShadowLog.getLogsForTag("Ntalker").get(0).msg.contains("goods_id=null"));
    }

    @Test
    public void moreServicesShortcutOpensItsPage() {
        assertStarted(WebActivity.class, "url", Default.MainURL
                        + "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_more_service",
                tapOpens(homeRow(main, "SecondView").findViewById(R.id.btn_spare4)));
    }

    @Test
    public void tappingThePhoneNumberCopiesIt() {
        // Tapping the phone label puts the number on the clipboard and shows a dialog confirming
        // the copy.
        homeRow(main, "EvleventhView").findViewById(R.id.lab_phone).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4000000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("电话已经复制", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sortTabListsTheCategoriesAndAPickedOnesSubCategoriesWhichOpenTheirGoods() throws Exception {
        // The category tab lists two categories. Its grid first shows the first category's
        // sub-categories, 11 and 12.
        tab(main, "2");
        StubServer.settle();
        ListView left = (ListView) main.sortView.findViewById(R.id.left_view);
        assertEquals(2, left.getAdapter().getCount());
        assertEquals("[11, 12]", gridClassIds().toString());

        // Picking the second category swaps the grid to 21 and 22. Picking it again must keep the
        // same adapter instance rather than build a new one.
        left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
        assertEquals("[21, 22]", gridClassIds().toString());
        ListAdapter shown = grid().getAdapter();
        left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
        assertTrue("the shown category is not rebuilt", shown == grid().getAdapter());
    }

    @Test
    public void subCategoryCellOpensItsGoodsList() {
        GridView grid = grid();
        // gridClassIds skips null items, and the real sub-categories sit in the last two cells.
        // Count minus 2 is therefore the first one, class 11.
        int first = grid.getAdapter().getCount() - 2;
        assertStarted(ListActivity.class, "classid", "11", tapOpens(grid.getAdapter().getView(first, null, grid)));
    }

    /** The category tab's grid, beside the left column. */
    private GridView grid() {
        // The grid is the second child of the container that holds the left category column.
        return (GridView) ((ViewGroup) main.sortView.findViewById(R.id.left_view).getParent()).getChildAt(1);
    }

    /**
     * Only non-null items are collected, read as SortViewData for their classid.
     */
    private List<String> gridClassIds() {
        GridView grid = grid();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item != null) {
                ids.add(((SortView.SortViewData) item).classid);
            }
        }
        return ids;
    }

    @Test
    public void newerVersionIsOffered_noneWhenTheInstalledOneIsCurrent() throws Exception {
        // With the installed version current, no dialog appears. Raising the server version to 1.1
        // makes the next start offer it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StubServer.store().getAsJsonObject("app").addProperty("version", "1.1");
        final MainActivity next = StubServer.open(MainActivity.class, new Intent());
        StubServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's posted work run. It must start an ACTION_VIEW intent for the
        // download address.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Default.MainURL + "download/zallabex.apk", download.getDataString());
    }
}
