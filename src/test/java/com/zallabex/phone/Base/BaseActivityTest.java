/*
 * Tests BaseActivity's shared behaviour through CarActivity and LoginActivity against the stub
 * server. They cover the service button's confirm-then-call path, the static AllBaseActivity list
 * across a recreate, and how a result carrying backactivitytoindex ends a screen.
 */
package com.zallabex.phone.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zallabex.phone.CarActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;
import com.zallabex.phone.User.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void serviceButtonAsksThenCalls() throws Exception {
        StubServer.start();
        CarActivity car = StubServer.open(CarActivity.class, new Intent().putExtra("AnimAction", 0));
        car.findViewById(R.id.btn_right).performClick();
        // Confirming the latest dialog must lead to an ACTION_CALL activity start; idling the
        // looper runs any work posted before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CALL, shadowOf(car).getNextStartedActivity().getAction());
    }

    @Test
    public void rotatedScreenIsListedOnce() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity old = login.get();
        // recreate destroys the old instance and builds a new one, so the list must drop the old
        // instance and Default.getActivity must return the new one.
        login.recreate();
        assertFalse(BaseActivity.AllBaseActivity.contains(old));
        assertEquals(login.get(), Default.getActivity());
    }

    @Test
    public void middleScreenPassesABackToIndexResultOn() throws Exception {
        StubServer.start();
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CarActivity car = StubServer.open(CarActivity.class, new Intent().putExtra("AnimAction", 0));
        int index = BaseActivity.AllBaseActivity.indexOf(first);
        // Result code -1 is Activity.RESULT_OK. The index points at the LoginActivity beneath, and
        // CarActivity must finish itself without starting another screen.
        car.onActivityResult(0, -1, new Intent().putExtra("backactivitytoindex", index).putExtra("gotoorder", true));
        assertTrue(car.isFinishing());
        assertNull(shadowOf(car).getNextStartedActivity());
    }
}
