/*
 * Tests for the single-picture viewer, which takes the picture path from its "image" extra. open
 * reseeds the server and builds the screen through StubServer.open, so the picture download can
 * settle before a test reads the screen. The first test checks that the picture view sits inside
 * first_view, and that without the extra mainimg stays null. The second waits for the picture to
 * be fitted to the container's width, double-taps it to double its size, then checks that a small
 * pinch leaves the size unchanged and that a relayout keeps the scroll position.
 */
package com.zallabex.phone.ProductDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
        // Climbs the parent chain until it reaches first_view or runs past the root as null, where
        // the assertion below fails.
        while (parent != null && parent != first) {
            parent = (View) parent.getParent();
        }
        assertTrue(parent == first);
        assertNull(open(new Intent()).mainimg);
    }

    @Test
    public void theLoadedPictureIsFittedToTheScreenAndADoubleTapDoublesIt() throws Exception {
        ProductShowImageActivity a = open(new Intent().putExtra("image", "application/data/attach/goods/g1a.png"));
        View first = a.findViewById(R.id.first_view);
        // The picture loads asynchronously; its width matching the container's means it has been
        // fitted to the screen.
        StubServer.idleUntil(() -> a.mainimg.getWidth() > 0 && a.mainimg.getWidth() == first.getWidth());
        assertEquals(a.mainimg.getWidth(), a.mainimg.getHeight()); // the goods picture is square
        // Down at 0 ms, up at 50, down at 150, up at 200, all at (10, 10): two quick taps, which
        // make a double tap.
        int[] at = {0, 50, 150, 200};
        for (int i = 0; i < 4; i++) {
            a.mainimg.dispatchTouchEvent(MotionEvent.obtain(0, at[i], i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // Runs the queued layout so the doubled size can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * first.getWidth(), a.mainimg.getWidth());
        assertEquals(2 * first.getWidth(), a.mainimg.getHeight());
        int[] span = {200, 220, 240};
        for (int i = 0; i < 3; i++) { // two fingers moving a little apart
            // The first event puts down finger index 1 and the next two are moves; the distance
            // between the fingers grows 200 → 220 → 240, a 40 px spread.
            first.dispatchTouchEvent(pinch(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE, span[i]));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * first.getWidth(), a.mainimg.getWidth());
        // The first child of first_view is what scrolls; its scroll position is compared after a
        // relayout.
        View inner = ((ViewGroup) first).getChildAt(0);
        // Laid out once before scrolling so that the recorded position comes from a settled
        // layout.
        first.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        inner.scrollBy(0, 20);
        int y = inner.getScrollY();
        first.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a relayout keeps the vertical position", y, inner.getScrollY());
    }

    private static MotionEvent pinch(int action, float span) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[1].id = 1;
        c[0].x = 20;
        c[1].x = 20 + span;
        c[0].y = c[1].y = 100;
        // Builds a two-finger event: finger 0 at x 20 and finger 1 at x 20 + span, both at y 100,
        // so span is the gap between them; its time of 300 ms falls after the taps.
        return MotionEvent.obtain(300, 300, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
