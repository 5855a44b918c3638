package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.Manifest;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseActivity.AllBaseActivity.clear();
    }

    private static MessageActivity openLoggedIn() throws Exception {
        StubServer.open(LoginActivity.class, new Intent());
        StubServer.login();
        return StubServer.open(MessageActivity.class, new Intent().putExtra("AnimAction", 0));
    }

    private static String row(MessageActivity a, int position, String key) {
        return ((HashMap<?, ?>) a.adapter.getItem(position)).get(key).toString();
    }

    private static JSONObject unread() throws Exception {
        return (JSONObject) Default.CheckServerStatus(StubServer.post("m_user_message_unread", new HashMap<String, String>()));
    }

    @Test
    public void openingReadsAllAndTheTabsListSystemAndPersonalMessages() throws Exception {
        MessageActivity a = openLoggedIn();
        assertEquals("0 0", unread().getString("new_msg") + " " + unread().getString("new_sysmsg"));
        a.btn_list_click(a.findViewById(R.id.btn_list2));
        StubServer.settle();
        assertEquals(2, a.adapter.getCount());
        assertEquals("系统消息 春季促销开始了 2024.03.20", row(a, 0, "name") + " " + row(a, 0, "content") + " " + row(a, 0, "time"));
        assertEquals("the last page drops the loading footer", 1, a.list_view.getFooterViewsCount());
        a.btn_list_click(a.findViewById(R.id.btn_list3));
        StubServer.settle();
        assertEquals("您的咨询已回复", row(a, 0, "content"));
    }

    @Test
    public void aSystemMessageOpensItsPage() throws Exception {
        MessageActivity a = openLoggedIn();
        a.btn_list_click(a.findViewById(R.id.btn_list2));
        StubServer.settle();
        a.adapter.getView(0, null, a.list_view).performClick();
        assertEquals(Default.MainURL + "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp"
                + "&func=member_get_sysmsg_details&msg_id=5", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aPushMessageIsStoredOnceBadgesHomeAndIsListedFirst() throws Exception {
        MainActivity main = StubServer.open(MainActivity.class, new Intent());
        StubServer.login();
        StubServer.post("m_user_message_readall", new HashMap<String, String>());
        StubServer.post("m_user_sysmsg_readall", new HashMap<String, String>());
        main.ChangeMessageState();
        StubServer.settle();
        ImageView badge = (ImageView) main.findViewById(R.id.tabitemhomeviewimage3);
        assertEquals(R.drawable.index_goto_img31, shadowOf(badge.getDrawable()).getCreatedFromResId());

        for (String[] push : new String[][]{{"m1", "旧消息", "{}"}, {"m2", "新品特卖", "{\"url\":\"123\"}"}, {"m2", "新品特卖", "{}"}}) {
            main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE).setPackage(main.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE_ID, push[0]).putExtra(JPushInterface.EXTRA_CONTENT, push[1])
                    .putExtra(JPushInterface.EXTRA_EXTRAS, push[2]), Manifest.permission.JPUSH_MESSAGE);
        }
        StubServer.settle();
        badge = (ImageView) main.findViewById(R.id.tabitemhomeviewimage3);
        assertEquals(R.drawable.index_goto_img32, shadowOf(badge.getDrawable()).getCreatedFromResId());

        MessageActivity a = StubServer.open(MessageActivity.class, new Intent().putExtra("AnimAction", 0));
        assertEquals(2, a.adapter.getCount());
        assertEquals("新品特卖", row(a, 0, "content"));
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the start-up permission request
        }
        a.adapter.getView(1, null, a.list_view).performClick();
        assertNull("a push without a link opens nothing", shadowOf(a).getNextStartedActivity());
        a.adapter.getView(0, null, a.list_view).performClick();
        assertEquals("123", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
        badge = (ImageView) main.findViewById(R.id.tabitemhomeviewimage3);
        assertEquals(R.drawable.index_goto_img31, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
