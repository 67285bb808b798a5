package com.lanveno.vservice.ui.page;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.CoverTestSupport;
import com.lanveno.vservice.VService;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.PageManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Test support for the cover pages: stores the state a successful activation leaves, starts
 * VService as Android does, closes the cover and drives the pages in the clock window.
 */
final class CoverPages {
    static ServiceController<VService> service;

    private CoverPages() {
    }

    /** What activation and the guide leave: a CLOCK product on a hall-sensor cover, with access granted. */
    static void activate() {
        CoverTestSupport.activate(1);
        CoverTestSupport.grantCoverPermissions();
    }

    /** Starts VService and closes the cover; returns the clock window holding the pages. */
    static ViewGroup coverClosed() {
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        service.get().onCover();
        idle();
        return BreathLightManager.getInstance().getClockWindow();
    }

    static void release() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        PageManager.getInstance().destroy();
    }

    /** Runs the main looper past page transitions (300 ms) and posted work. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static Page current() {
        return PageManager.getInstance().getCurrentPage();
    }

    static <T extends View> T view(int id) {
        return BreathLightManager.getInstance().getClockWindow().findViewById(id);
    }

    /** The window point at the given fractions of the view's width and height. */
    static float[] at(View v, float fx, float fy) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return new float[]{xy[0] + fx * v.getWidth(), xy[1] + fy * v.getHeight()};
    }

    /** Whether a window point lies inside the round window, the circle the square clock window shows. */
    static boolean inCircle(float[] p) {
        float r = BreathLightManager.getInstance().getClockWindow().getWidth() / 2f;
        return Math.hypot(p[0] - r, p[1] - r) < r;
    }

    /** A finger on the cover window at a window point. */
    static void touch(int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        BreathLightManager.getInstance().getClockWindow().dispatchTouchEvent(
                MotionEvent.obtain(t, t, action, p[0], p[1], 0));
        idle();
    }

    /** Taps the view with this id on the current page (or the main page's panes). */
    static void tap(int id) {
        View v = current().getView().findViewById(id);
        if (v == null) {
            v = view(id);
        }
        v.performClick();
        idle();
    }
}
