/*
 * Drives one activity through its lifecycle with native graphics and dumps what it shows. The
 * looper is advanced alongside real sleeps, visible text is printed depth-first, and the decor
 * view is drawn at a fixed 1080 by 1920.
 */
package com.zallabex.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app against the stub shop server (README "Start"): builds the launcher screen, or the one named by
 * -Dscreen with -Dextras=key=value,... (a value written #n is an int), lets it run a few seconds, prints the
 * visible text and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer.start();
        String screen = System.getProperty("screen", "MainActivity");
        // A name starting with "com." is used as given. Otherwise one leading dot is stripped and
        // the app package is prefixed, so ".User.LoginActivity" and "User.LoginActivity" both
        // resolve to com.zallabex.phone.User.LoginActivity.
        Class<?> cls = Class.forName(screen.startsWith("com.") ? screen : "com.zallabex.phone." + screen.replaceFirst("^\\.", ""));
        Intent intent = new Intent();
        // Pairs without "=" are skipped, so the empty default adds no extras. Each pair splits at
        // its first "=", so "a=b=c" gives key a and value b=c.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                if (value.startsWith("#")) {
                    // "#12" becomes the int 12; anything after # that is not a number throws
                    // NumberFormatException and ends the run.
                    intent.putExtra(key, Integer.parseInt(value.substring(1)));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
        activity.onWindowFocusChanged(true);
        // Thirty rounds of a real 100 ms sleep plus 100 ms of looper time give background threads
        // about three seconds to post their results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // Measures and lays out again at exactly the bitmap's size, so the drawn area matches the
        // image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with all its children, so text inside hidden
        // groups never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
