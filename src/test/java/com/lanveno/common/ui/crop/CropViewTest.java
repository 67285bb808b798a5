/*
 * Checks that CropView lets an image be dragged sideways only until an image edge meets the
 * matching crop edge. drag sends a down event, eight evenly spaced moves 16 ms apart with a draw
 * after each, and an up event, all at y 150. Every matrix passed to the transform callback is
 * collected in transforms.
 */
package com.lanveno.common.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    /**
     * A 300x300 target matching the view's layout, used only so the view can draw between touch
     * events.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
    private final List<Matrix> transforms = new ArrayList<>();

    private void drag(CropView view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        for (int i = 1; i <= 8; i++) {
            // Move i of 8 lands at fromX + (toX - fromX) * i / 8; dragging from 20 to 290, the
            // first move is at 53.75.
            float x = fromX + (toX - fromX) * i / 8;
            t += 16;
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 150, 0));
            view.draw(canvas);
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, toX, 150, 0));
        view.draw(canvas);
    }

    @Test
    public void draggingTheImageStopsWhereItsEdgeMeetsTheCropEdge() {
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        view.setTransformChangedCallBack((m, dst) -> transforms.add(m));
        // a wide photo with the square in its middle to crop
        view.initialize(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888),
                new RectF(100, 0, 300, 200), new RectF(0, 0, 400, 200), 0);
        view.draw(canvas);
        // Taken after the first draw; the image must already cover the crop.
        RectF crop = new RectF(view.getScreenCropBounds());
        assertTrue(view.getScreenImageBounds().contains(crop));

        // A 270 px drag right brings the image's left edge to the crop's left edge, within half a
        // pixel.
        drag(view, 20, 290);
        assertEquals(crop.left, view.getScreenImageBounds().left, 0.5f);
        // Two leftward drags of 280 px, after which the right edges must match and the crop still
        // lie inside the image.
        drag(view, 290, 10);
        drag(view, 290, 10);
        assertEquals(crop.right, view.getScreenImageBounds().right, 0.5f);
        assertTrue(view.getScreenImageBounds().contains(crop));
        // The callback fired more than twice over the drags.
        assertTrue(transforms.size() > 2);
    }
}
