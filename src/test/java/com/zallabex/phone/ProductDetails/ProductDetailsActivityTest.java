/*
 * Robolectric tests of the product details screen against the stub shop server: header price and
 * stock, missing or unsellable products, spec choice, quantity limits, cart, buy-now, favourites,
 * footprints, sharing, distribution, chat, the picture viewer, the comment overlay and the
 * web-view tabs. setUp reseeds the store for each test, but within a test the server's state
 * carries over between opens, so a login, a cart row or a favourite made earlier is seen by a
 * product opened later. Every screen is opened through open, which records it so the @After step
 * can shut down each one's details view. The package-level helpers dialog, text, image, get,
 * tapLink and info are shared with the advisory form test.
 */
package com.zallabex.phone.ProductDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.Order.PostOrderActivity;
import com.zallabex.phone.ProductDetails.BigPhoto.PhotoActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;
import com.zallabex.phone.User.LoginActivity;
import com.zallabex.stub.ShopServer;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
    /**
     * Holds every screen opened in the test, including ones that a later open replaced in a.
     */
    private final List<ProductDetailsActivity> opened = new ArrayList<ProductDetailsActivity>();
    private ProductDetailsActivity a;
    /**
     * Kept so tests can read the test member's record, such as its footprints.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopCommentThreads() {
        for (ProductDetailsActivity activity : opened) {
            // The runner never destroys these screens, so the details view of each one is told
            // onDestroy here; otherwise its work could run into the next test.
            activity.pdtv.onDestroy();
        }
    }

    private ProductDetailsActivity open(String id) throws Exception {
        Intent intent = new Intent();
        // A null id leaves the extra out entirely, which is how the missing-id failure is tested.
        if (id != null) {
            intent.putExtra("id", id);
        }
        a = StubServer.open(ProductDetailsActivity.class, intent);
        opened.add(a);
        return a;
    }

    static String dialog() {
        // Returns the newest dialog of the whole test, so after several opens it reports the
        // message of the last one shown; null only if no dialog was shown at all.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int image(ImageView view) {
        // Returns the resource id the drawable was loaded from, so icon states can be compared
        // with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps option n of spec group row and lets goods_get_sku_info answer. */
    private void pick(int row, int n) throws Exception {
        ((ProductDetailsSkuView.ListSkuView) a.pdsv.listsku.getChildAt(row)).listview.getChildAt(n).performClick();
        // Settling lets the reply to the spec tap arrive before the caller reads price, stock or
        // buttons.
        StubServer.settle();
    }

    private Intent started(Class<?> cls) {
        // Pops the oldest started intent not yet read; if nothing was started it is null and the
        // class check fails.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String get(String url) throws Exception {
        // A blocking GET that reads the whole body, used to see the HTML a web view would show.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** The href of the first link in page that starts with prefix, handed to the product web view as a tap would. */
    static boolean tapLink(ProductDetailsActivity a, String page, String prefix) {
        // The 6 skips the characters href=" so that link starts at the url itself; it ends at the
        // next double quote.
        int start = page.indexOf("href=\"" + prefix) + 6;
        String link = page.substring(start, page.indexOf('"', start));
        WebViewClient client = shadowOf(a.productdetailswebview.mainview).getWebViewClient();
        return client.shouldOverrideUrlLoading(a.productdetailswebview.mainview, link);
    }

    private static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<String>();
        for (String path : paths) {
            // Keeps only the part after the last slash; a path with no slash is kept whole, since
            // -1 + 1 = 0.
            names.add(path.substring(path.lastIndexOf('/') + 1));
        }
        return names;
    }

    static JSONObject info(String id) throws Exception {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("goods_id", id);
        // Goes through the app's own request and status check, so the result is the reply's data
        // object as the app would see it.
        return (JSONObject) Default.CheckServerStatus(StubServer.post("goods_get_data_info", para));
    }

    @Test
    public void viewsAProduct() throws Exception {
        open("1");
        assertEquals("东北大米", text(a.pdtv.lab_name));
        assertEquals("￥45.00", text(a.pdtv.lab_money));
        assertEquals("原价:￥58.00", text(a.pdtv.lab_oldmoney));
        // Stock 28 and sales 36 are taken from the reseeded store for product 1.
        assertEquals("数量:28  销量:36件", text(a.pdtv.lab_sales));
        assertEquals(2, a.pdtv.firstview.getAdapter().getCount());
        assertEquals("评价(2)", text(a.productdetailswebview.btn_evaluation));
        assertEquals("咨询(1)", text(a.productdetailswebview.btn_advisory));
        // The recommendations grid under the details tab shows four products.
        assertEquals(4, ((AdapterView<?>) a.productdetailswebview.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.btn_buynow.getVisibility());
        // The small cart icon means the cart is empty; after an add it switches to btn_carrbr.
        assertEquals(R.drawable.minicar, image(a.btn_car1));
    }

    @Test
    public void aProductThatCannotBeShownOrBoughtSaysWhy() throws Exception {
        open(null);
        // With no id the screen shows a load-failure message and hides both the body and the
        // bottom bar.
        assertEquals("加载失败请返回", dialog());
        assertEquals(View.GONE, a.mainview.getVisibility());
        assertEquals(View.GONE, a.bottomview.getVisibility());
        open("99");
        assertEquals("商品不存在", dialog());
        open("4");
        // Product 4 is out of stock: the add button shows a restocking label and buy-now is
        // hidden.
        assertEquals("奋力补货中", text(a.btn_addtocar));
        assertEquals(View.GONE, a.btn_buynow.getVisibility());
        open("6");
        assertEquals("商品已下架", text(a.btn_addtocar));
    }

    @Test
    public void choosingASpecShowsItsPriceStockAndPicture() throws Exception {
        open("5");
        a.btn_buynow.performClick();
        // Product 5 has specs, so buy-now is refused until a full combination has been picked.
        assertEquals("请先选择一项您要购买的商品", dialog());
        pick(0, 0);
        // First option in each of the two spec rows: price 99.00, no original price (INVISIBLE
        // keeps its space), stock 3, sales 20, and the picture pager jumps to item 2, the third
        // picture.
        pick(1, 0);
        assertEquals("￥99.00", text(a.pdtv.lab_money));
        assertEquals(View.INVISIBLE, a.pdtv.lab_oldmoney.getVisibility());
        assertEquals("数量:3  销量:20件", text(a.pdtv.lab_sales));
        assertEquals(2, a.pdtv.firstview.getCurrentItem());
        pick(1, 1);
        assertEquals("￥79.00", text(a.pdtv.lab_money));
        assertEquals("原价:￥89.00", text(a.pdtv.lab_oldmoney));
        // Options are judged as combinations: row 0 option 1 with row 1 option 1 is off the shelf,
        // and the same row 0 choice with row 1 option 0 is out of stock.
        pick(0, 1);
        assertEquals("商品已下架", text(a.btn_addtocar));
        pick(1, 0);
        assertEquals("奋力补货中", text(a.btn_addtocar));
        assertEquals(View.GONE, a.btn_buynow.getVisibility());
        open("3");
        assertEquals(1, ((ProductDetailsSkuView.ListSkuView) a.pdsv.listsku.getChildAt(0)).listview.getChildCount());
        // Product 3 has a single spec row holding one option, and its product id "301" is returned
        // without any tap, so a lone option counts as chosen.
        assertEquals("301", a.pdsv.GetProductIDNoDefault());
    }

    @Test
    public void theQuantityStaysWithinTheStock() throws Exception {
        open("5");
        pick(0, 0);
        pick(1, 0);
        a.txt_count.setText("5");
        // A typed count above the stock of 3 is cut back to 3, with a message naming the stock.
        assertEquals("3", a.txt_count.getText().toString());
        assertEquals("当前库存:3", dialog());
        ViewGroup row = (ViewGroup) a.txt_count.getParent();
        // Children 3 and 1 of the quantity row are tapped by position; at the stock limit and at 1
        // they leave the count unchanged, so reordering that row breaks these checks.
        row.getChildAt(3).performClick();
        assertEquals("3", a.txt_count.getText().toString());
        a.txt_count.setText("1");
        row.getChildAt(1).performClick();
        assertEquals("1", a.txt_count.getText().toString());
    }

    @Test
    public void addingToTheCartNeedsAQuantityAndMarksTheCart() throws Exception {
        open("2");
        // The login takes effect for this already-open screen's later requests.
        StubServer.login();
        a.txt_count.setText("");
        a.btn_addtocar.performClick();
        // An empty quantity is refused with a message.
        assertEquals("未填写数量", dialog());
        a.txt_count.setText("2");
        a.btn_addtocar.performClick();
        StubServer.settle();
        assertEquals("添加完成", dialog());
        assertEquals(R.drawable.btn_carrbr, image(a.btn_car1));
        JSONObject cart = (JSONObject) Default.CheckServerStatus(StubServer.post("cart_get_data", new HashMap<String, String>()));
        JSONObject row = cart.getJSONArray("data").getJSONObject(0);
        assertEquals("2", row.getString("qty"));
        assertEquals("201", row.getString("rowid"));
        // One row of quantity 2: 139.80 is 2 × 69.90.
        assertEquals("139.80", cart.getString("pricesum"));
        open("1");
        // The cart icon reflects the server's cart, so a different product opened afterwards also
        // shows it as full.
        assertEquals(R.drawable.btn_carrbr, image(a.btn_car1));
    }

    @Test
    public void buyNowNeedsALoginAndOpensCheckoutWithoutTouchingTheCart() throws Exception {
        open("2");
        a.btn_buynow.performClick();
        StubServer.settle();
        // While logged out, buy-now goes to the login screen instead of checkout.
        started(LoginActivity.class);
        StubServer.login();
        open("2");
        a.btn_buynow.performClick();
        StubServer.settle();
        assertEquals(1, started(PostOrderActivity.class).getIntExtra("buynow", 0));
        JSONObject cart = (JSONObject) Default.CheckServerStatus(StubServer.post("cart_get_data", new HashMap<String, String>()));
        // Buy-now passes buynow=1 to checkout and leaves the server's cart empty.
        assertEquals(0, cart.getJSONArray("data").length());
    }

    @Test
    public void addingAFavouriteTurnsTheIconOnAndTheViewIsAFootprint() throws Exception {
        open("3");
        StubServer.login();
        // Opened again after login because the favourite state is read when the screen opens.
        open("3");
        assertTrue(a.isfavorite);
        open("4");
        assertFalse(a.isfavorite);
        a.btn_favorite.performClick();
        StubServer.settle();
        assertTrue(a.isfavorite);
        assertEquals(R.drawable.img_collect1, image(a.btn_favorite));
        assertEquals("1", info("4").getString("favorite"));
        // The member's footprints start with 4 then 3, newest first, with 3 listed once even
        // though it was opened twice.
        assertEquals("[\"4\",\"3\",\"2\",\"1\"]", server.testMember().get("footprints").toString());
    }

    @Test
    public void shareOpensTheSheetWithTheProductLink() throws Exception {
        open("1");
        a.findViewById(R.id.btn_share1).performClick();
        assertEquals(View.VISIBLE, a.shareview.getVisibility());
        assertEquals("东北大米", a.shareview.sharetitle);
        // The link is built from MainURL, which start() points at the stub server, followed by the
        // product id.
        assertEquals(Default.MainURL + "index.php?moudle=wap&control=goods&method=index&id=1", a.shareview.shareurl);
    }

    @Test
    public void onlyADistributorSharesADistributionLink() throws Exception {
        open("1");
        assertEquals(View.GONE, a.pdsv.btn_distribution.getVisibility());
        a.ToDistribution();
        // While logged out the distribution button is hidden, and calling the action directly only
        // shows this message.
        assertEquals("您还不是分销用户请到用户中心开通", dialog());
        StubServer.login();
        open("1");
        a.pdsv.btn_distribution.performClick();
        assertEquals(View.VISIBLE, a.shareview.getVisibility());
        assertEquals("【分销】东北大米", a.shareview.sharetitle);
        // Once logged in, the test member can share a distribution link: the title is prefixed and
        // the url ends with the distributor id.
        assertTrue(a.shareview.shareurl.endsWith("&id=1&distributor=1"));
    }

    @Test
    public void chatOpensWithTheGoods() throws Exception {
        StubServer.open(MainActivity.class, new Intent());
        open("1");
        a.findViewById(R.id.productKeyfu).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ntalker");
        // The trailing space keeps an id such as 10 from matching.
        assertTrue(logs.get(logs.size() - 1).msg.contains("goods_id=1 "));
    }

    @Test
    public void aTappedPictureOpensTheViewerAtThatPicture() throws Exception {
        open("5");
        assertEquals(3, a.pdtv.firstview.getAdapter().getCount());
        // Tapping picture index 1 opens the viewer with all three picture paths, and the viewer's
        // pager starts at that same index.
        a.pdtv.list_image.get(1).performClick();
        Intent intent = started(PhotoActivity.class);
        assertEquals(Arrays.asList("g5a.png", "g5b.png", "g5c.png"), names(intent.getStringArrayListExtra("images")));
        ViewPager pager = (ViewPager) Robolectric.buildActivity(PhotoActivity.class, intent).setup().get().findViewById(R.id.first_view);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void commentsScrollOverThePicture() throws Exception {
        final DanmakuView overlay = (DanmakuView) open("1").pdtv.mDanmakuView;
        // Comments reach the overlay over time rather than through a single reply, so the test
        // waits on the overlay's items instead of settling.
        StubServer.idleUntil(() -> !overlay.items.isEmpty());
        assertEquals("米很香，煮粥也好吃", overlay.items.get(0).text);
        DanmakuView none = (DanmakuView) open("2").pdtv.mDanmakuView;
        // Product 2 has no comments; after waiting this long the overlay must still be empty.
        Thread.sleep(1500);
        assertTrue(none.items.isEmpty());
    }

    @Test
    public void eachTabLoadsItsPageAndOnlyDetailsShowRecommendations() throws Exception {
        open("1");
        View grid = a.productdetailswebview.findViewById(R.id.list_view);
        a.productdetailswebview.btn_evaluation.performClick();
        String url = shadowOf(a.productdetailswebview.mainview).getLastLoadedUrl();
        assertTrue(url.endsWith("func=main_get_goods_evaluat&goods_id=1"));
        assertTrue(get(url).contains("物流很快"));
        // The evaluation tab loads the server's evaluation page and hides the recommendations
        // grid; the details tab shows it again.
        assertEquals(View.GONE, grid.getVisibility());
        a.productdetailswebview.btn_details.performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void aRecommendationOpensThatProduct() throws Exception {
        open("1");
        ((AdapterView<?>) a.productdetailswebview.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // The first recommendation is product 2, and tapping it opens a new details screen for it.
        assertEquals("2", started(ProductDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void theDetailPagesPictureLinkOpensAGalleryOfItsPictures() throws Exception {
        open("5");
        WebViewClient client = shadowOf(a.productdetailswebview.mainview).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(a.productdetailswebview.mainview, "storecodeweb://showimages?json=" + URLEncoder.encode("[\"\"]", "UTF-8")));
        // A picture list holding only an empty path is still handled by the client, but no gallery
        // is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(tapLink(a, get(a.productdetailswebview.mainview.GetNowUrl()), "storecodeweb://showimages"));
        Intent intent = started(ShowImageActivity.class);
        assertEquals(3, intent.getStringArrayListExtra("images").size());
        intent.putExtra("images", new ArrayList<String>(Arrays.asList("a.png", "")));
        ShowImageActivity gallery = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        // Of the two paths, the empty one is dropped, so the gallery has a single page.
        assertEquals(1, gallery.firstview.getAdapter().getCount());
    }
}
