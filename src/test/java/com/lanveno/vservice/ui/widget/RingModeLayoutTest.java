/*
 * Tests two widgets built directly from the application context, without starting the service. The
 * ringer tests feed RingModeLayout the calls that ClockPage makes for a touch gesture: setDownY,
 * several setOffset calls, then rollback. They then check the ringer mode in AudioManager. The
 * battery test draws a ChargingView into a bitmap before and after onDestroy and compares one edge
 * pixel.
 */
package com.lanveno.vservice.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The ringer panel as ClockPage drives it from its touch events (down, moves, up). */
@RunWith(RobolectricTestRunner.class)
public class RingModeLayoutTest {

    /**
     * Simulates one gesture: a touch at y = 1, two moves to half the distance and then the full
     * distance, a repeated move to the same distance, and a release.
     */
    private static void pull(RingModeLayout panel, float toY) {
        panel.setDownY(1);
        panel.setOffset(toY / 2);
        panel.setOffset(toY);
        // The repeated offset keeps the gesture past the threshold on a second move; the tests
        // expect at most one toggle per gesture.
        panel.setOffset(toY);
        panel.rollback();
        // the panel rolls back before the next gesture counts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullingPastTheThresholdTogglesVibrateOncePerGesture() {
        Context context = VAppImpl.getApp().getContext();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        RingModeLayout panel = new RingModeLayout(context);
        // The assertions place the toggle threshold between half the circle size (no change) and
        // the full size (toggle).
        float circle = ScreenLayout.getInstance().getCircleSize();

        pull(panel, circle * 0.5f);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        pull(panel, circle);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The panel's state label shows the ringer_mode_mute text while the mode is vibrate.
        assertEquals(context.getString(R.string.ringer_mode_mute),
                ((TextView) panel.findViewById(R.id.tv_ringmode_state)).getText().toString());

        // A second full pull toggles back from vibrate to normal.
        pull(panel, circle);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // a touch below the top 30% of the circle starts no gesture
        panel.setDownY(circle * 0.5f);
        panel.setOffset(circle);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void pullingInVibrateModeSetByTheSystemUnmutes() {
        Context context = VAppImpl.getApp().getContext();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // set outside the panel, so vibrate_when_ringing stays unset
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        RingModeLayout panel = new RingModeLayout(context);
        pull(panel, ScreenLayout.getInstance().getCircleSize());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBatteryKeepsItsSizeWhenDrawnAgainAfterItsBitmapsAreReleased() {
        // The view is laid out at 160 by 80 px, and pixel (2, 40) sits on its left edge at half
        // its height. It must be drawn (not zero) before onDestroy and keep the same colour when
        // drawn again afterwards.
        ChargingView battery = new ChargingView(VAppImpl.getApp());
        battery.setType(ChargingView.TYPE_ORANGE);
        battery.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        battery.layout(0, 0, 160, 80);
        int edge = drawn(battery).getPixel(2, 40);
        assertNotEquals(0, edge);
        battery.onDestroy();
        assertEquals(edge, drawn(battery).getPixel(2, 40));
    }

    private static Bitmap drawn(View view) {
        // A fresh bitmap is made on each call, so the second drawing cannot show pixels left over
        // from the first.
        Bitmap bitmap = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
