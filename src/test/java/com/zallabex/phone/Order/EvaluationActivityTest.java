/*
 * Drives the goods-review screen under Robolectric against the stub shop server. Each test logs
 * in, opens EvaluationActivity for one order and one goods item, and works on the first review
 * panel it builds. Photos come from a fake media provider through a real ImageGroupActivity run,
 * and its result is fed back to the review screen, so picking, previewing and posting run end to
 * end. A post is checked by reading the stored review and order from the server's store. Refused
 * or incomplete input is checked through the latest alert dialog.
 */
package com.zallabex.phone.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.zallabex.phone.ImageSelect.ImageGroupActivity;
import com.zallabex.phone.LogisticsActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;
import com.zallabex.stub.ShopServer;
import com.zallabex.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** Reviewing a completed order with a photo picked, previewed and removed. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationActivityTest {
    /**
     * Kept so the first test can reach the server's private store after posting a review.
     */
    private ShopServer server;
    private EvaluationActivity review;

    /** The device's pictures as ImageGroupActivity queries them: one row per path in paths. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the rows are set
         * here before the picker queries. It starts empty, so a provider queried before setup
         * yields no rows.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns mirror the caller's projection, but each row holds one value.
            // MatrixCursor requires the row length to match the column count, so the picker's
            // projection must have exactly one column whenever paths is non-empty.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server and logs in before any screen opens, so the screens'
        // requests reach the seeded data for the test member.
        server = StubServer.start();
        Robolectric.buildActivity(LogisticsActivity.class).setup();
        StubServer.login();
    }

    /**
     * Builds the one-entry goods map the screen expects, keyed by goods id. For id "1" the image
     * path is "application/data/attach/goods/g1a.png". The screen adds one panel per goods item to
     * list_control, and child 0 is that single panel.
     */
    private EvaluationActivity.EvaluationView open(String orderId, String goodsId) throws Exception {
        HashMap<String, String> goods = new HashMap<String, String>();
        goods.put(goodsId, "application/data/attach/goods/g" + goodsId + "a.png");
        review = StubServer.open(EvaluationActivity.class, new Intent().putExtra("goods", goods).putExtra("orderid", orderId));
        return (EvaluationActivity.EvaluationView) ((LinearLayout) review.findViewById(R.id.list_control)).getChildAt(0);
    }

    /** Taps the add button, picks the device's first picture in ImageGroupActivity and hands its result back. */
    private void pickFirstPicture(EvaluationActivity.EvaluationView goods) throws Exception {
        // The JPEG is written into the review screen's cache dir, so open must already have run
        // and set review.
        Pictures.paths = new String[]{PreviewActivityTest.jpeg(review, "p.jpg")};
        // Registering under the MediaStore images authority routes the picker's query of
        // EXTERNAL_CONTENT_URI to Pictures.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());
        goods.btn_add_img.performClick();
        // The add button starts the picker. Its intent is captured so the picker can be built with
        // the same extras and its result later matched to this request.
        Intent pick = shadowOf(review).getNextStartedActivity();
        assertEquals(ImageGroupActivity.class.getName(), pick.getComponent().getClassName());
        ImageGroupActivity picker = Robolectric.buildActivity(ImageGroupActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.list_view);
        // Item 0 is the only picture the provider returns. Selecting it and pressing btn_ok leaves
        // the selection in the picker's result intent.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        picker.findViewById(R.id.btn_ok).performClick();
        // -1 is Activity.RESULT_OK. Handing the picker's result intent to the review screen plays
        // the return from the picker.
        shadowOf(review).receiveResult(pick, -1, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aReviewWithStarsRatingTextAndAPhotoIsStoredAndReturned() throws Exception {
        EvaluationActivity.EvaluationView goods = open("1003", "1");
        // The third star gives the point value "3" checked in the stored review below.
        goods.sv_goods.findViewById(R.id.star_view3).performClick();
        goods.findViewById(R.id.btn_evaluation2).performClick();
        goods.main_text.setText("米很香");
        pickFirstPicture(goods);
        assertEquals(1, goods.other_img.size());
        // count falls by one per photo: 4 after this pick, and back to 5 once the photo is deleted
        // in the next test.
        assertEquals(4, goods.count);
        review.btn_post_click(null);
        // settle lets the stub server's answer reach the screen before the result intent and the
        // store are read.
        StubServer.settle();
        assertTrue(shadowOf(review).getResultIntent().getBooleanExtra("evaluation", false));
        assertEquals("1003", shadowOf(review).getResultIntent().getStringExtra("orderid"));
        // store is a private field of ShopServer, so it is read by reflection.
        Store store = ReflectionHelpers.getField(server, "store");
        JsonObject stored = store.list("reviews").get(0).getAsJsonObject();
        assertEquals("1", stored.get("goods_id").getAsString());
        assertEquals("3", stored.get("point").getAsString());
        assertEquals("1", stored.get("eval_type").getAsString());
        assertEquals("米很香", stored.get("comment").getAsString());
        assertTrue(stored.get("hidden_name").getAsBoolean());
        // The photo is sent as a JPEG data URI rather than as a file path.
        assertTrue(stored.getAsJsonArray("pics").get(0).getAsString().startsWith("data:image/jpeg;base64,"));
        // The reviewed order is marked in the store with is_evaluat "1".
        assertEquals("1", store.find("orders", "order_id", "1003").get("is_evaluat").getAsString());
    }

    @Test
    public void aPreviewedPhotoDeletedFreesItsSlot() throws Exception {
        EvaluationActivity.EvaluationView goods = open("1003", "1");
        pickFirstPicture(goods);
        // Tapping the thumbnail opens PreviewActivity with the photo's full path from allpath.
        goods.other_img.get(0).performClick();
        Intent preview = shadowOf(review).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(goods.allpath.get(0), preview.getStringExtra("path"));
        // A delete result removes the thumbnail and restores count to 5, and listimage is left
        // with a single child.
        shadowOf(review).receiveResult(preview, -1, new Intent().putExtra("delete", true));
        assertEquals(0, goods.other_img.size());
        assertEquals(5, goods.count);
        assertEquals(1, goods.listimage.getChildCount());
    }

    @Test
    public void anOrderAlreadyReviewedIsRefusedAndTheScreenStays() throws Exception {
        // Order 1002 with goods 2 is refused by the server. The refusal appears in a dialog and
        // the screen is not finished.
        open("1002", "2");
        review.btn_post_click(null);
        StubServer.settle();
        assertEquals("该订单不能评价", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(review.isFinishing());
    }

    @Test
    public void noGoodsAsksToGoBack() throws Exception {
        // With no goods extra the screen shows its go-back dialog as soon as it opens, before any
        // post.
        review = StubServer.open(EvaluationActivity.class, new Intent().putExtra("orderid", "1003"));
        assertEquals("加载失败请返回", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
