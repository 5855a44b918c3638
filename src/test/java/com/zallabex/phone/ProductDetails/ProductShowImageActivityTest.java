package com.zallabex.phone.ProductDetails;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductShowImageActivityTest {

    private static ProductShowImageActivity open(Intent intent) throws Exception {
        StubServer.start();
        return StubServer.open(ProductShowImageActivity.class, intent);
    }

    @Test
    public void showsTheGivenPictureAndNothingWithoutOne() throws Exception {
        ProductShowImageActivity a = open(new Intent().putExtra("image", "application/data/attach/goods/g1a.png"));
        View first = a.findViewById(R.id.first_view);
        View parent = a.mainimg;
        while (parent != null && parent != first) {
            parent = (View) parent.getParent();
        }
        assertTrue(parent == first);
        assertNull(open(new Intent()).mainimg);
    }
}
