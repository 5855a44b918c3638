/*
 * Tests InvitationCodeActivity's three-page ViewPager: page 0 holds the code input with submit and
 * share buttons, page 1 the member's own code, and page 2 a list whose first entry is a header.
 * Pages come either from the pager adapter (page) or, after a restart, from the pager's attached
 * children (shown). memberid is passed as the string "1". A start without it leaves the code page
 * on a retry prompt, shows a toast, and leaves only the header in the list.
 */
package com.zallabex.phone.User.lnvitationCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The standalone invitation screen, with and without the member id it is started with. */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static View page(InvitationCodeActivity a, int i) {
        // getItem asks the FragmentStatePagerAdapter for page i and takes that fragment's view.
        return ((FragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.view_page)).getAdapter()).getItem(i).getView();
    }

    @Test
    public void showsTheMembersThreePagesAndBackCloses() throws Exception {
        InvitationCodeActivity a = StubServer.open(InvitationCodeActivity.class, new Intent().putExtra("memberid", "1"));
        assertEquals(View.VISIBLE, page(a, 0).findViewById(R.id.submit_btn).getVisibility());
        // For member "1" the stub server gives the code "AB3".
        assertEquals("AB3", ((TextView) page(a, 1).findViewById(R.id.code_text)).getText().toString());
        // Three entries are the header plus two rows; compare the single header-only entry when no
        // member is given.
        assertEquals(3, ((ListView) page(a, 2).findViewById(R.id.listview)).getAdapter().getCount());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** The shown page holding id: after a restart the pager shows the pages the system put back. */
    private static View shown(InvitationCodeActivity a, int id) {
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.view_page);
        int i = 0;
        // Walks the attached children until one holds id; if none does, getChildAt goes past the
        // last child and gives null, and the loop ends with a NullPointerException.
        while (pager.getChildAt(i).findViewById(id) == null) {
            i++;
        }
        return pager.getChildAt(i);
    }

    @Test
    public void afterARestartThePagesKeepTheMemberAndShareTurnsToMyCode() throws Exception {
        // Built with a controller rather than StubServer.open so that recreate() can be called on
        // it.
        ActivityController<InvitationCodeActivity> screen = Robolectric.buildActivity(InvitationCodeActivity.class, new Intent().putExtra("memberid", "1")).setup();
        StubServer.settle();
        // recreate() destroys and rebuilds the activity; the restored pages must still load member
        // "1"'s code.
        screen.recreate();
        StubServer.settle();
        InvitationCodeActivity a = screen.get();
        assertEquals("AB3", ((TextView) shown(a, R.id.code_text).findViewById(R.id.code_text)).getText().toString());
        View input = shown(a, R.id.submit_btn);
        ((EditText) input.findViewById(R.id.code_edit)).setText("CD5");
        // After "CD5" is submitted, the share button must switch the pager to item 1, the my-code
        // page.
        input.findViewById(R.id.submit_btn).performClick();
        StubServer.settle();
        input.findViewById(R.id.share_btn).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_page)).getCurrentItem());
    }

    @Test
    public void withoutAMemberTheCodeAsksForARetryAndTheListKeepsOnlyItsHeader() throws Exception {
        InvitationCodeActivity a = StubServer.open(InvitationCodeActivity.class, new Intent());
        // With no memberid the code request fails: the code page shows the retry text and a
        // "服务器数据异常" toast appears.
        assertEquals("加载失败，点击重试", ((TextView) page(a, 1).findViewById(R.id.code_text)).getText().toString());
        assertTrue(ShadowToast.showedToast("服务器数据异常"));
        assertEquals(1, ((ListView) page(a, 2).findViewById(R.id.listview)).getAdapter().getCount());
    }
}
