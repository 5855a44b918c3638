/*
 * Checks the review photo preview. With a "path" extra it shows the image, and delete returns
 * delete=true and finishes; with no path it finishes at once. Photos are small real JPEGs written
 * with ImageIO into the app cache.
 */
package com.zallabex.phone.Order;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.zallabex.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A review photo's preview. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /** A small JPEG in the app's cache dir, as a picked photo; returns its path. */
    static String jpeg(Context context, String name) throws Exception {
        // Written into the given context's cache dir as a 40×30 RGB image. The path is returned so
        // it can go in an intent extra; EvaluationActivityTest also uses this for its picked
        // photo.
        File file = new File(context.getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    @Test
    public void thePhotoIsShownAndDeleteReturnsDelete() throws Exception {
        Intent intent = new Intent().putExtra("path", jpeg(RuntimeEnvironment.getApplication(), "a.jpg"));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The window-focus callback is called directly before the drawable is checked.
        preview.onWindowFocusChanged(true);
        assertNotNull(((ImageView) preview.findViewById(R.id.main_image)).getDrawable());
        preview.findViewById(R.id.btn_delete).performClick();
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("delete", false));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void noPathClosesThePreviewAtOnce() {
        assertTrue(Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup().get().isFinishing());
    }
}
