package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallabex.phone.Base.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        main = StubServer.open(MainActivity.class, new Intent());
    }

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
        FileInfo.SetUserString("islogin", "true", main);
        View[] views = {main.homeView, main.sortView, main.invitationView, main.userCenterView};
        for (int n = 4; n >= 1; n--) {
            tab(main, String.valueOf(n));
            StubServer.settle();
            for (int i = 0; i < 4; i++) {
                assertEquals("tab " + n + ", view " + (i + 1), i == n - 1 ? View.VISIBLE : View.GONE, views[i].getVisibility());
            }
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
        assertEquals(1, list.getFooterViewsCount());
        car.findViewById(R.id.btn_back).performClick();
        assertTrue(car.isFinishing());
    }
}
