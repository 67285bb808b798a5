/*
 * Checks the cover's charging page, the status region view and the time-to-full estimate by
 * sending battery-changed broadcasts, call states and notification callbacks to a started
 * VService. setUp starts the service unplugged at 40 % and then closes the cover, so each test
 * begins on the closed cover at a known level. battery() broadcasts a level out of a scale of 100
 * and idles the main looper. chargeTimeRemaining sets the platform's estimate, and the tests set
 * it before the broadcast that shows the page. fill() reads what a status region view paints by
 * drawing it onto a recording Canvas.
 */
package com.lanveno.vservice;

import static com.lanveno.vservice.CoverTestSupport.hall;
import static com.lanveno.vservice.CoverTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.NotificationManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.page.ChargingPage;
import com.lanveno.vservice.ui.widget.statusregion.CallStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.GlobalStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.NotificationStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.StatusRegionView;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    private ServiceController<VService> service;

    @Before
    public void setUp() {
        CoverTestSupport.grantCoverPermissions();
        CoverTestSupport.activate(1);
        Sensor hall = CoverTestSupport.addHallSensor();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        // Unplugged at level 40 of 100 before the cover closes, so the status region starts at a
        // share of 0.4.
        battery(0, 40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        hall(hall, 0);
    }

    @After
    public void tearDown() {
        // The CoverDetector singleton is released on its own, apart from destroying the service.
        service.destroy();
        CoverDetector.getInstance().release();
    }

    static void battery(int plugged, int level, int status) {
        // EXTRA_SCALE is fixed at 100, so the level is a percentage; the 500 ms idle lets the
        // receivers' work reach the pages.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle(500);
    }

    private static void chargeTimeRemaining(long ms) {
        BatteryManager bm = (BatteryManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BATTERY_SERVICE);
        shadowOf(bm).setChargeTimeRemaining(ms);
    }

    private static Page page() {
        return PageManager.getInstance().getCurrentPage();
    }

    private static String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pluggingInShowsLevelAndTimeToFull() {
        // 95 minutes is 5,700,000 ms, which the page splits into 1 hour and 35 minutes.
        chargeTimeRemaining((90 + 5) * 60 * 1000L);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(page() instanceof ChargingPage);
        assertEquals("50", text(R.id.tv_charging_quantity));
        assertEquals("1", text(R.id.tv_charging_hour));
        assertEquals("35", text(R.id.tv_charging_minute));
    }

    @Test
    public void fullShowsFull() {
        battery(BatteryManager.BATTERY_PLUGGED_AC, 100, BatteryManager.BATTERY_STATUS_FULL);
        // At full, the full layout replaces the level and time layout.
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.layout_charging_full).getVisibility());
        assertEquals(View.GONE, page().getView().findViewById(R.id.layout_charging_info).getVisibility());
    }

    @Test
    public void unpluggingClosesTheChargingPage() {
        battery(BatteryManager.BATTERY_PLUGGED_USB, 60, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(0, 60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Extra looper time after the unplug broadcast, so the page has closed before it is looked
        // up.
        idle(1000);
        assertNull(PageManager.getInstance().findPage(ChargingPage.class));
    }

    @Test
    public void statusRegionShowsTheBatteryLevel() {
        StatusRegionView view = statusView();
        assertEquals(GlobalStatusRegionView.class, view.getClass());
        // Level 40 of 100 from setUp gives a fill of 0.4 of the view's height.
        assertEquals(0.4f, fill(view).share, 0.001f);
    }

    private static StatusRegionView statusView() {
        return BreathLightManager.getInstance().getStatusRegionWindow().getCurrStatusRegionView();
    }

    /** What a region view paints: its fill's share of the height (the level) and its colour. */
    private static final class Fill {
        float share;
        int color;
    }

    private static Fill fill(StatusRegionView view) {
        final Fill fill = new Fill();
        // A Canvas with no bitmap behind it: only drawRect is overridden, so other drawing is
        // dropped, and each drawRect call overwrites the fields, leaving the last rect's values.
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Height over bottom edge is the share of the view's height when the rect runs
                // down to the bottom of a view whose top is 0; e.g. top 60, bottom 100 gives 0.4.
                fill.share = (bottom - top) / bottom;
                fill.color = paint.getColor();
            }
        });
        return fill;
    }

    @Test
    public void statusRegionShowsTheCallViewDuringACallAndTheBatteryAfter() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call switches the region to the call view; going back to idle restores the
        // battery view.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idle(1000);
        assertEquals(CallStatusRegionView.class, statusView().getClass());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle(1000);
        assertEquals(GlobalStatusRegionView.class, statusView().getClass());
    }

    @Test
    public void statusRegionBreathesWhenANotificationArrivesAndReturnsWhenRead() {
        Preferences.setNotifiAtteType(2); // the breath light, as the attention page stores it
        // The colour the breathing region paints, checked against the last rect drawn.
        Preferences.setNotifiColor(0xff00ff00);
        NotificationManager.getInstance().enablePackageNotification("com.android.mms");
        StatusBarNotification sbn = CoverTestSupport.sbn("com.android.mms", 1, "Ann", "See you at six", 0);
        // the sender's picture, which the cover's notification card shows
        sbn.getNotification().extras.putParcelable(Notification.EXTRA_LARGE_ICON,
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // Calls the listener callback directly, as the system would for a new notification; the
        // removal below passes the same StatusBarNotification object.
        service.get().onNotificationPosted(sbn);
        idle(500);
        assertEquals(NotificationStatusRegionView.class, statusView().getClass());
        assertEquals(0xff00ff00, fill(statusView()).color);
        service.get().onNotificationRemoved(sbn);
        idle(500);
        assertEquals(GlobalStatusRegionView.class, statusView().getClass());
    }

    @Test
    public void timeToFullIsZeroWhenFullAndThePlatformEstimateOtherwise() {
        chargeTimeRemaining(20 * 60 * 1000L);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 80, BatteryManager.BATTERY_STATUS_CHARGING);
        // While charging, the result is the platform's estimate passed through unchanged: 20
        // minutes is 1,200,000 ms.
        assertEquals(20 * 60 * 1000L, PowerStateManager.getInstance().getEstimatedFullPowerLeftTime());
        battery(BatteryManager.BATTERY_PLUGGED_AC, 100, BatteryManager.BATTERY_STATUS_FULL);
        // At full the result is 0, although the platform estimate is still 20 minutes.
        assertEquals(0, PowerStateManager.getInstance().getEstimatedFullPowerLeftTime());
    }
}
