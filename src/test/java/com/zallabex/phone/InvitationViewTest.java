/*
 * Tests tab 3 of MainActivity, which holds the invitation pages. openTab selects the tab through
 * tap_index_down_click and settles. pager and page reach the ViewPager and each fragment's view
 * inside invitationView, and submit types a code on page 0 and taps submit. Most tests log in with
 * StubServer.login before opening the tab. The others set only the stored islogin flag, or post
 * another member's login, to reach the retry dialog and the two-page layout.
 */
package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.SDK.ShareView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Tab 3 of MainActivity: the invitation pages against the stub server's invite actions. */
@RunWith(RobolectricTestRunner.class)
public class InvitationViewTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        main = StubServer.open(MainActivity.class, new Intent());
    }

    private void openTab() throws Exception {
        // The tab handler is given a new view tagged "3", which selects the invitation tab.
        View cell = new View(main);
        cell.setTag("3");
        main.tap_index_down_click(cell);
        StubServer.settle();
    }

    private ViewPager pager() {
        return (ViewPager) main.invitationView.findViewById(R.id.view_page);
    }

    private View page(int i) {
        // Asks the pager's adapter for fragment i and uses that fragment's view, so the tab must
        // already be open.
        return ((FragmentStatePagerAdapter) pager().getAdapter()).getItem(i).getView();
    }

    private void submit(String code) throws Exception {
        ((EditText) page(0).findViewById(R.id.code_edit)).setText(code);
        page(0).findViewById(R.id.submit_btn).performClick();
        StubServer.settle();
    }

    @Test
    public void theTabShowsThreePagesAndTheTabButtonsTurnThem() throws Exception {
        StubServer.login();
        // A logged-in member with input rights sees the content, the input tab button and three
        // pages. The list button turns to page 2 and takes the app colour.
        openTab();
        assertEquals(View.VISIBLE, main.invitationView.findViewById(R.id.content_view).getVisibility());
        assertEquals(View.VISIBLE, main.invitationView.findViewById(R.id.input_btn).getVisibility());
        assertEquals(3, pager().getAdapter().getCount());
        Button list = (Button) main.invitationView.findViewById(R.id.list_btn);
        list.performClick();
        assertEquals(2, pager().getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.appcolor), list.getCurrentTextColor());
    }

    @Test
    public void aMemberPastTheLastEntryDayGetsNoInputTab() throws Exception {
        HashMap<String, String> para = new HashMap<String, String>();
        // Posts the second stub member's login directly and sets the islogin flag by hand. That
        // member is past the last entry day, so the input tab is gone, two pages remain, and page
        // 0 shows the member's own code.
        para.put("username", "13800000002");
        para.put("password", "test5678");
        StubServer.post("passport_login", para);
        FileInfo.SetUserString("islogin", "true", main);
        openTab();
        assertEquals(View.GONE, main.invitationView.findViewById(R.id.input_btn).getVisibility());
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("CD5", ((TextView) page(0).findViewById(R.id.code_text)).getText().toString());
    }

    @Test
    public void noMemberIdAsksToRetryAndRetryLoads() throws Exception {
        // Only the stored flag is set, with no server session, so loading fails: a retry dialog
        // appears and the content stays invisible. Logging in and then pressing the positive
        // button reloads it.
        FileInfo.SetUserString("islogin", "true", main);
        openTab();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否重新加载?", org.robolectric.Shadows.shadowOf(box).getMessage().toString());
        assertEquals(View.INVISIBLE, main.invitationView.findViewById(R.id.content_view).getVisibility());
        StubServer.login();
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.settle();
        assertEquals(View.VISIBLE, main.invitationView.findViewById(R.id.content_view).getVisibility());
    }

    @Test
    public void enteringAnotherMembersCodeAcceptsTheInvitation() throws Exception {
        StubServer.login();
        openTab();
        // Another member's code is accepted. Page 0 shows the bound message and hides submit, and
        // its share button turns the pager to page 1.
        submit("CD5");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("您已经接受邀请", ((TextView) page(0).findViewById(R.id.bind_text)).getText().toString());
        assertEquals(View.GONE, page(0).findViewById(R.id.submit_btn).getVisibility());
        page(0).findViewById(R.id.share_btn).performClick();
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void aMissingUnknownOwnOrSecondCodeIsRefused() throws Exception {
        StubServer.login();
        openTab();
        // In order, the server refuses an empty code, an unknown one and the member's own AB3.
        // Once CD5 has been accepted, a second code EF7 fails.
        submit("");
        assertEquals("未输入邀请码", ShadowToast.getTextOfLatestToast());
        submit("ZZ9");
        assertEquals("没有该邀请码", ShadowToast.getTextOfLatestToast());
        submit("AB3");
        assertEquals("不能输入自己的邀请码", ShadowToast.getTextOfLatestToast());
        submit("CD5");
        submit("EF7");
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCodeIsShownAndSharedWithItsLink() throws Exception {
        StubServer.login();
        openTab();
        // Page 1 shows the member's own code. Sharing shows the share view asynchronously, so the
        // test idles until it is visible before reading the title and the link, which ends with
        // the user id and code.
        assertEquals("AB3", ((TextView) page(1).findViewById(R.id.code_text)).getText().toString());
        page(1).findViewById(R.id.share_btn).performClick();
        ShareView share = (ShareView) page(1).findViewById(R.id.share_view);
        StubServer.idleUntil(() -> share.getVisibility() == View.VISIBLE);
        assertEquals("测试会员邀请您加入示例商城", share.sharetitle);
        assertTrue(share.shareurl, share.shareurl.endsWith("&userid=1&code=AB3"));
    }

    @Test
    public void theListShowsTheTotalThenOneRowPerDay() throws Exception {
        StubServer.login();
        openTab();
        ListView list = (ListView) page(2).findViewById(R.id.listview);
        // Three rows: row 0 is the total of 3, and each later row is one day with its count, here
        // 2.
        assertEquals(3, list.getAdapter().getCount());
        TextView total = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.count);
        assertEquals("3", total.getText().toString());
        View day = list.getAdapter().getView(1, null, list);
        assertEquals("2024-01-12", ((TextView) day.findViewById(R.id.time_text)).getText().toString());
        assertEquals("2", ((TextView) day.findViewById(R.id.count_text)).getText().toString());
    }
}
