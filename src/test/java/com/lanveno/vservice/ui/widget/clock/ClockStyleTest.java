/*
 * Checks that clock styles built by the ClockManager singleton can be measured, laid out and
 * drawn, and that the custom style notices a changed background photo. The draw helper runs each
 * clock through an exact 360 by 360 measure, a layout and a draw onto a bitmap, so any exception
 * in those passes fails the test.
 */
package com.lanveno.vservice.ui.widget.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockStyleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClockStyleTest {

    @After
    public void tearDown() {
        // Every test reaches the manager through getInstance(), so it is released after each test.
        ClockManager.getInstance().release();
    }

    /**
     * Measure and layout come before draw so the view has a size; both specs are EXACTLY 360.
     */
    static void draw(View clock) {
        clock.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, 360, 360);
        clock.draw(new Canvas(Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void everyStyleIdDrawsFullSizeAndAsAPreview() {
        for (int id = 0; id < ClockStyleData.EDGE_OF_EACH_STYLE[16]; id++) {
            BaseClockStyle clock = ClockManager.getInstance().createClockStyle(id);
            // A random style id does not keep its own id: the clock reports whichever style the
            // manager currently picked.
            int shown = ClockManager.getInstance().isRandomClockStyle(id)
                    ? ClockManager.getInstance().getCurrentRandomStyleId() : id;
            assertEquals("style " + id, shown, clock.getClockInfo().mStyleId);
            draw(clock);
            // The second draw repeats the pass at scale 0.57, covering the preview size.
            clock.setScaleSize(0.57f);
            draw(clock);
            clock.destroy();
        }
    }

    @Test
    public void customClockNoticesANewPhoto() throws Exception {
        ClockStyleCustom clock = (ClockStyleCustom) ClockManager.getInstance().createClockStyle(19);
        assertFalse(clock.isDifferBg());
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // Writing a PNG to the path for "1" makes the clock already built for 19 report a
        // differing background.
        String path = StorageUtils.getCustomClockBgPath(VAppImpl.getApp().getContext(), "1");
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(clock.isDifferBg());
        // the second custom id reads its own file
        assertFalse(((ClockStyleCustom) ClockManager.getInstance().createClockStyle(20)).isDifferBg());
        // A clock built after the write takes the new file as its own, so it reports no
        // difference.
        ClockStyleCustom rebuilt = (ClockStyleCustom) ClockManager.getInstance().createClockStyle(19);
        assertFalse(rebuilt.isDifferBg());
        draw(rebuilt);
    }
}
