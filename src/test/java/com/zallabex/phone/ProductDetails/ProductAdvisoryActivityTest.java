/*
 * Tests for the question form that a product page opens. setUp reseeds the server and opens
 * product 1 without logging in. openForm reaches the form the way a user would: it switches the
 * product web view to its consult tab, fetches that page over HTTP, passes the page's advisory
 * link to the web view client as a tap, and builds the form from the intent this starts. One test
 * sends a question and finds it on the consult page. The other leaves the content empty and checks
 * the form stays open with its input kept.
 */
package com.zallabex.phone.ProductDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductAdvisoryActivityTest {
    private ProductDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        details = StubServer.open(ProductDetailsActivity.class, new Intent().putExtra("id", "1"));
    }

    /** The advisory link of the product's consult page, tapped in the product web view: the form it opens. */
    private ProductAdvisoryActivity openForm() throws Exception {
        // Switching to the consult tab makes the web view load the consult page, so GetNowUrl
        // below returns that page's url.
        details.productdetailswebview.btn_advisory.performClick();
        String page = ProductDetailsActivityTest.get(details.productdetailswebview.mainview.GetNowUrl());
        // true means the web view client handled the custom-scheme link itself rather than loading
        // it, which is what starts the form.
        assertTrue(ProductDetailsActivityTest.tapLink(details, page, "storecodeweb://advisory"));
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("goodsid"));
        // The form is built directly rather than through StubServer.open, so there is no focus
        // change or settle; send steps below settle on their own.
        return Robolectric.buildActivity(ProductAdvisoryActivity.class, intent).setup().get();
    }

    @Test
    public void askingAQuestionSendsItAndCloses() throws Exception {
        ProductAdvisoryActivity form = openForm();
        // Picks the category that the consult page later shows in brackets before the question
        // text.
        form.findViewById(R.id.type_view2).performClick();
        ((EditText) form.findViewById(R.id.txt_view)).setText("几天能到");
        ((EditText) form.findViewById(R.id.txt_link)).setText("13800000001");
        form.btn_right_click(null);
        StubServer.settle();
        assertTrue(form.isFinishing());
        // The product's comment count was 1 when the screen opened, as shown by the consult tab
        // label in viewsAProduct; a successful send raises it to 2.
        assertEquals("2", ProductDetailsActivityTest.info("1").getString("comment"));
        // The page is fetched again after the send, so it reflects the server's current data.
        String page = ProductDetailsActivityTest.get(details.productdetailswebview.mainview.GetNowUrl());
        assertTrue(page.contains("[库存配送] 几天能到"));
    }

    @Test
    public void aFailedSendKeepsTheForm() throws Exception {
        ProductAdvisoryActivity form = openForm();
        ((EditText) form.findViewById(R.id.txt_link)).setText("13800000001");
        form.btn_right_click(null);
        StubServer.settle();
        // The send is refused with this message because the content is empty.
        assertEquals("请填写咨询内容", ProductDetailsActivityTest.dialog());
        assertFalse(form.isFinishing());
        // The typed contact is still in place, so the user doesn't have to retype it after the
        // refusal.
        assertEquals("13800000001", ((EditText) form.findViewById(R.id.txt_link)).getText().toString());
    }
}
