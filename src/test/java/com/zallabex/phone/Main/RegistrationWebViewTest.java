/*
 * Checks the daily sign-in screen under Robolectric against the stub server. It covers the web
 * view that loads the sign-in page and routes later links, and the adapter's cards, which flip on
 * tap and reset when a cell view is reused. setUp opens MainActivity through StubServer, and each
 * test uses it as the context for the view or adapter it builds. The card tests click the cell's
 * layout and then move the main looper's clock on by 400 ms, so the flip's final alpha values can
 * be read.
 */
package com.zallabex.phone.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.WebBrowser;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The daily sign-in page view and its flip cards. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWebViewTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        main = StubServer.open(MainActivity.class, new Intent());
        // Each getNextStartedActivity call takes one queued intent, so the loop empties the queue.
        // Without it, screens started while MainActivity was opening would break the assertNull
        // later in the link test.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @Test
    public void theSignInPageLoadsThroughSkipUrlThenItsLinksOpenInWebActivity() throws Exception {
        RegistrationWebView registration = new RegistrationWebView(main);
        WebBrowser web = (WebBrowser) registration.findViewById(R.id.main_view);
        // Reporting window focus is what triggers the load here; the assertions then read the URL
        // it left in the shadow web view.
        registration.onWindowFocusChanged(true);
        // The loaded URL, passed through StubServer.web, must come out as the sign-in page
        // address. The same call on that page must give content holding the page title.
        String page = StubServer.web(shadowOf(web).getLastLoadedUrl());
        assertEquals(Default.MainURL + "sign/Prize.htm", page);
        assertTrue(StubServer.web(page).contains("<title>每日签到</title>"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first link is handled inside the view: shouldOverrideUrlLoading returns true and the
        // URL loads in place. After onPageFinished, "#" and a repeat of the current URL start
        // nothing, while a new URL starts a screen carrying it as the "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://y/"));
        assertEquals("http://y/", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, "http://y/");
        client.shouldOverrideUrlLoading(web, "#");
        client.shouldOverrideUrlLoading(web, "http://y/");
        assertNull(shadowOf(main).getNextStartedActivity());
        client.shouldOverrideUrlLoading(web, "http://z/");
        assertEquals("http://z/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aCardFlipsToItsBackAndAgainToItsFront() {
        RegistrationAdapter.RegistrationEntity card = new RegistrationAdapter.RegistrationEntity();
        card.setFront(Default.MainURL + "front.png");
        card.setBack(Default.MainURL + "back.png");
        View cell = new RegistrationAdapter(main, Collections.singletonList(card)).getView(0, null, null);
        View front = cell.findViewById(R.id.front), back = cell.findViewById(R.id.back);
        cell.findViewById(R.id.layout).performClick();
        // 400 ms of looper time is taken to cover the whole flip, so the front and back alphas are
        // at their end values when read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0f, front.getAlpha(), 0f);
        assertEquals(1f, back.getAlpha(), 0f);
        cell.findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, front.getAlpha(), 0f);
        assertEquals(0f, back.getAlpha(), 0f);
    }

    @Test
    public void aFlippedCardsViewShowsTheFrontOfTheCardItIsReusedFor() {
        RegistrationAdapter.RegistrationEntity card = new RegistrationAdapter.RegistrationEntity();
        card.setFront(Default.MainURL + "front.png");
        card.setBack(Default.MainURL + "back.png");
        // The same entity appears twice, so position 1 can reuse position 0's flipped view.
        // getView must then show the front again, unrotated, and a tap must still flip it to the
        // back.
        RegistrationAdapter adapter = new RegistrationAdapter(main, Arrays.asList(card, card));
        View cell = adapter.getView(0, null, null);
        cell.findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        adapter.getView(1, cell, null);
        assertEquals(1f, cell.findViewById(R.id.front).getAlpha(), 0f);
        assertEquals(0f, cell.findViewById(R.id.front).getRotationY(), 0f);
        assertEquals(0f, cell.findViewById(R.id.back).getAlpha(), 0f);
        cell.findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, cell.findViewById(R.id.back).getAlpha(), 0f);
    }
}
