/*
 * Tests the message center, which lists system and personal messages under separate tabs, pages
 * them from the stub server, and also shows pushed messages received as JPush broadcasts. The
 * tests check that opening marks everything read, that tab switches and late replies never mix one
 * tab's rows into another's, and that a row opens a details page built from its msg_id. They also
 * check that a repeated push is stored once, sets the home tab badge, and that the badge clears
 * when the list opens.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ImageView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.Manifest;
import com.zallabex.phone.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private static final HashMap<String, String> NONE = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        start();
    }

    private static String row(MessageActivity a, int position) {
        return text(a.adapter.getView(position, null, a.list_view), R.id.lab_name) + " " + text(a.adapter.getView(position, null, a.list_view), R.id.lab_content);
    }

    private static int badge(MainActivity main) {
        // Reads the resource id the tab image was created from; the tests compare it with the two
        // icons used for the read and unread states.
        return shadowOf(((ImageView) main.findViewById(R.id.tabitemhomeviewimage3)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingReadsAllAndTheTabsListSystemAndPersonalMessages() throws Exception {
        loggedIn();
        MessageActivity a = open(MessageActivity.class, new Intent());
        JSONObject unread = (JSONObject) Default.CheckServerStatus(post("m_user_message_unread", NONE));
        // Both unread counts are zero right after opening, so opening the screen marked all
        // messages read.
        assertEquals("0 0", unread.getString("new_msg") + " " + unread.getString("new_sysmsg"));
        // Switches to tab 3 and back to tab 2, then asks for more while page one may still be
        // pending. Only the two system rows may show: none from tab 3's late reply and no repeated
        // page.
        a.btn_list_click(a.findViewById(R.id.btn_list3));
        a.btn_list_click(a.findViewById(R.id.btn_list2));
        a.GetServerData();
        settle();
        assertEquals("a scroll while page 1 is pending and the late answer of the tab left add nothing", 2, a.adapter.getCount());
        assertEquals("系统消息 春季促销开始了", row(a, 0));
        assertEquals("the last page drops the loading footer", 1, a.list_view.getFooterViewsCount());
        a.adapter.getView(0, null, a.list_view).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        // The details URL is MainURL plus the plugin call carrying the row's msg_id, here 5.
        assertEquals(Default.MainURL + "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp"
                + "&func=member_get_sysmsg_details&msg_id=5", page.getStringExtra("url"));
        assertTrue(web(page.getStringExtra("url")).contains("<h1>春季促销开始了</h1><div id=\"ad\"></div><p>2024.03.20</p><p>春季促销3月20日开始"));
        shadowOf(a).receiveResult(page, Activity.RESULT_CANCELED, null);
        a.btn_list_click(a.findViewById(R.id.btn_list3));
        settle();
        assertEquals("客服 您的咨询已回复", row(a, 0));
        a.adapter.getView(0, null, a.list_view).performClick();
        assertTrue(web(shadowOf(a).getNextStartedActivity().getStringExtra("url")).contains("<p>2024.03.19</p><p>您好，东北大米是当季新米"));
    }

    /** Lays the list out as the next frame would. */
    private static void layout(ListView list) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    @Test
    public void leavingATabWithMorePagesEmptiesTheListAtOnce() throws Exception {
        com.google.gson.JsonArray sysmsgs = store().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("sysmsgs");
        // Nine copies make the system tab longer than one page, so it is left while more pages
        // remain.
        for (int i = 0; i < 9; i++) {
            sysmsgs.add(sysmsgs.get(1).deepCopy());
        }
        loggedIn();
        MessageActivity a = open(MessageActivity.class, new Intent());
        a.btn_list_click(a.findViewById(R.id.btn_list2));
        settle();
        a.list_view.setSelection(0);
        layout(a.list_view);
        // Before the switch the first child is a message row; after the switch and one more layout
        // pass it is not. The old rows vanish at the switch itself, not when the new tab's page
        // arrives.
        assertTrue(a.list_view.getChildAt(0) instanceof MessageActivity.MessageView);
        a.btn_list_click(a.findViewById(R.id.btn_list3));
        layout(a.list_view);
        assertFalse("no row of the tab left stays shown", a.list_view.getChildAt(0) instanceof MessageActivity.MessageView);
    }

    @Test
    public void aPushMessageIsStoredOnceBadgesHomeAndIsListedFirst() throws Exception {
        // Empties BaseActivity's static list of activities, so screens opened by earlier tests are
        // not in it.
        BaseActivity.AllBaseActivity.clear();
        MainActivity main = open(MainActivity.class, new Intent());
        login();
        // Marking everything read on the server first makes the badge start in its read state.
        post("m_user_message_readall", NONE);
        post("m_user_sysmsg_readall", NONE);
        main.ChangeMessageState();
        settle();
        assertEquals(R.drawable.index_goto_img31, badge(main));

        // Three pushes: m1 without a link, m2 with url "123", and m2 again. The repeated id is
        // stored once, so the list holds two entries with the newest first.
        for (String[] push : new String[][]{{"m1", "旧消息", "{}"}, {"m2", "新品特卖", "{\"url\":\"123\"}"}, {"m2", "新品特卖", "{}"}}) {
            main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE).setPackage(main.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE_ID, push[0]).putExtra(JPushInterface.EXTRA_CONTENT, push[1])
                    .putExtra(JPushInterface.EXTRA_EXTRAS, push[2]), Manifest.permission.JPUSH_MESSAGE);
        }
        settle();
        assertEquals(R.drawable.index_goto_img32, badge(main));

        MessageActivity a = open(MessageActivity.class, new Intent().putExtra("AnimAction", 0));
        assertEquals(2, a.adapter.getCount());
        assertEquals("新品特卖 新品特卖", row(a, 0));
        // Drains the queued starts, including the start-up permission request, so the checks below
        // see only what a click starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the start-up permission request
        }
        a.adapter.getView(1, null, a.list_view).performClick();
        assertNull("a push without a link opens nothing", shadowOf(a).getNextStartedActivity());
        a.adapter.getView(0, null, a.list_view).performClick();
        // The push's url extra is passed on as the id extra of the screen it opens.
        assertEquals("123", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
        assertEquals("opening the list clears the badge", R.drawable.index_goto_img31, badge(main));
    }
}
