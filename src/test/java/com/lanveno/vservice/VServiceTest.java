/*
 * Drives VService through Robolectric by feeding sensor readings and system broadcasts, then
 * checks the windows it attaches, the page stack, the activity it starts, wake locks and the ids a
 * statistics recorder collects. startWithHall activates with 1, adds a hall sensor, creates and
 * starts the service and drains the looper before any reading is sent. tearDown destroys whichever
 * service is still held and releases the CoverDetector singleton, so tests that destroy the
 * service themselves set the field to null to avoid a second destroy.
 */
package com.lanveno.vservice;

import static com.lanveno.vservice.CoverTestSupport.hall;
import static com.lanveno.vservice.CoverTestSupport.idle;
import static com.lanveno.vservice.CoverTestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.PowerManager;
import android.view.View;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.page.MainPage;
import com.lanveno.vservice.ui.activity.BlackActivity;
import com.lanveno.vservice.ui.widget.floatwindow.ClockWindow;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class VServiceTest {
    /**
     * Held so tearDown can destroy it; set to null once a test has destroyed it itself.
     */
    private ServiceController<VService> service;
    /**
     * Created fresh in setUp, so ids recorded in one test never count in the next.
     */
    private CoverTestSupport.Stats stats;

    @Before
    public void setUp() {
        CoverTestSupport.grantCoverPermissions();
        stats = new CoverTestSupport.Stats();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        CoverDetector.getInstance().release();
    }

    private Sensor startWithHall() {
        // The hall sensor is added before the service is built, so it is already in the sensor
        // manager when the service starts; idle(0) then runs what the start posted.
        CoverTestSupport.activate(1);
        Sensor hall = CoverTestSupport.addHallSensor();
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        idle(0);
        return hall;
    }

    /**
     * Matches the exact class, so a subclass of ClockWindow is not returned; null when no such
     * window is attached.
     */
    private static ClockWindow clockWindow() {
        for (View v : windows()) {
            if (v.getClass() == ClockWindow.class) {
                return (ClockWindow) v;
            }
        }
        return null;
    }

    /**
     * Shared check for a closed cover: the clock window is attached and visible, a MainPage is
     * known to the PageManager, and the clock container is inflated inside the window.
     */
    private static void assertCoverWindowShowsMainPageAndClock() {
        ClockWindow clock = clockWindow();
        assertNotNull(clock);
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertTrue(PageManager.getInstance().findPage(MainPage.class) != null);
        assertNotNull(clock.findViewById(R.id.layout_clock_container));
    }

    @Test
    public void closingTheCoverShowsMainPageAndClockAndCountsIt() throws Exception {
        Sensor hall = startWithHall();
        // In these tests a hall reading of 0 closes the cover and 1 opens it.
        hall(hall, 0);
        assertCoverWindowShowsMainPageAndClock();
        // No call, no charging: the idle policy opens none of the specific home pages.
        assertTrue(PageManager.getInstance().getCurrentPage() instanceof MainPage);
        // Closing also starts BlackActivity, the next activity the application shadow recorded.
        Intent black = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlackActivity.class.getName(), black.getComponent().getClassName());
        // The recorder must receive id 101 within await's wait.
        assertTrue(stats.await(101));
    }

    @Test
    public void proximityClosesTheCoverForControlTypeTwo() throws Exception {
        CoverTestSupport.activate(2);
        // With activate(2) and no hall sensor, the proximity sensor alone drives the cover; a
        // reading of 0 against a maximum range of 5 is the near case that closes it.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(CoverTestSupport.sensorManager()).addSensor(proximity);
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        shadowOf(CoverTestSupport.sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        // Three seconds of looper time let delayed work posted after the reading run before the
        // windows are checked.
        idle(3000);
        assertCoverWindowShowsMainPageAndClock();
        assertTrue(stats.await(101));
    }

    @Test
    public void openingHidesTheWindowsAndWakesTheScreen() throws Exception {
        Sensor hall = startWithHall();
        hall(hall, 0);
        // Clearing earlier wake locks makes the latest one the lock taken on opening, not one left
        // over from closing.
        ShadowPowerManager.clearWakeLocks();
        hall(hall, 1);
        assertNull(clockWindow());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        assertEquals("turnOnScreen", shadowOf(wakeLock).getTag());
        assertTrue(stats.await(100));
    }

    @Test
    public void screenOffAndOnRebuildTheCoverWindows() throws Exception {
        Sensor hall = startWithHall();
        hall(hall, 0);
        // Lets the closing work finish, so the cover windows exist before the screen goes off.
        idle(3000);
        // Turning the screen off while covered must leave the cover windows showing and record id
        // 103; turning it on again must leave them showing too.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertCoverWindowShowsMainPageAndClock();
        assertTrue(stats.await(103));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertCoverWindowShowsMainPageAndClock();
    }

    @Test
    public void screenSwitcherOffLeavesTheCoverAlone() throws Exception {
        Sensor hall = startWithHall();
        // Switched off after the service has started and before closing, so a running service must
        // ignore the closed reading.
        Preferences.setScreenSwitcher(false);
        hall(hall, 0);
        assertNull(clockWindow());
        // A real pause gives the recorder time to receive 101 if it were sent, since an absent id
        // cannot be awaited.
        Thread.sleep(200);
        assertFalse(stats.ids.contains(101));
    }

    @Test
    public void teardownReleasesWhatInitializeSetUp() {
        Sensor hall = startWithHall();
        hall(hall, 0);
        // Destroyed here so the released state can be checked; the null keeps tearDown from
        // destroying a second time.
        service.destroy();
        service = null;
        idle(100);
        // After destroy no window, sensor listener, battery receiver or screen-off receiver may
        // remain.
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(CoverTestSupport.sensorManager()).getListeners().isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void destroyRightAfterCoveringCancelsTheClockWindow() {
        startWithHall();
        // onCover is called directly and destroy follows before the looper runs, so clock-window
        // work still queued must not attach a window after the service is gone.
        service.get().onCover();
        service.destroy();
        service = null;
        idle(100);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void unverifiedServiceStartsNothing() {
        // Nothing is activated, so even with a hall sensor reporting closed the service must
        // register no listener, attach no window and add no battery receiver.
        Sensor hall = CoverTestSupport.addHallSensor();
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        hall(hall, 0);
        assertTrue(shadowOf(CoverTestSupport.sensorManager()).getListeners().isEmpty());
        assertTrue(windows().isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }
}
