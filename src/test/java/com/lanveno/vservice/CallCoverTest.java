/*
 * Runs VService under Robolectric, feeds its hall sensor a reading of 0 and drives calls through
 * the shadow TelephonyManager, then inspects the page PageManager shows. setUp grants permissions,
 * activates through CoverTestSupport, removes the network, installs FakeProvider with one contact
 * and readies the SIM. Each test starts the service before any call state, and tearDown destroys
 * it and releases the CoverDetector. call sets a state and settle alternates the main and second
 * loopers; slide lays out a slider at 400x60 and replays a drag. Tests cover the ringing, off-hook
 * and idle call screen, the call log, contacts, SIM choice, the missed-call breath light and the
 * phone setting.
 */
package com.lanveno.vservice;

import static com.lanveno.vservice.CoverTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.call.FakeProvider;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.activity.PhoneSettingActivity;
import com.lanveno.vservice.ui.page.CallPage;
import com.lanveno.vservice.ui.page.PhonePage;
import com.lanveno.vservice.ui.widget.floatwindow.BreathLight;
import com.lanveno.vservice.ui.widget.quickscroll.QuickScroll;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Calls on the cover: the call screen, the call log and the contacts. */
@RunWith(RobolectricTestRunner.class)
public class CallCoverTest {
    /**
     * The number of the one contact setUp adds, and of every simulated call unless a test adds its
     * own.
     */
    private static final String NUMBER = "13800138000";

    private ServiceController<VService> service;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Added in setUp; start and the boot test send it a reading of 0 once the service exists.
     */
    private Sensor hall;

    @Before
    public void setUp() {
        CoverTestSupport.grantCoverPermissions();
        CoverTestSupport.activate(1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        // offline: the caller-ID look-ups stay local
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Installed before any test starts the service, so the contact is already there when the
        // service or its pages query contacts.
        FakeProvider.install();
        FakeProvider.addContact("Ann Lee", NUMBER, "Ann Lee");
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        hall = CoverTestSupport.addHallSensor();
    }

    private void start() {
        // Flags 0 and start id 1; the hall reading is sent only after create and startCommand have
        // run.
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        CoverTestSupport.hall(hall, 0);
    }

    @After
    public void tearDown() {
        service.destroy();
        // Also releases the CoverDetector instance, so no pending reading from this test reaches
        // the next one.
        CoverDetector.getInstance().release();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The number look-ups run on the app's second looper. As on a phone, the main thread handles the
     * new state before the look-up posts it again.
     */
    private static void settle() {
        // Main-looper idling of 50, 500 and 500 ms alternates with two drains of the second
        // looper, so a look-up posted from the main thread and a result posted back can each run.
        idle(50);
        shadowOf(VAppImpl.getApp().getSecondLooper()).idle();
        idle(500);
        shadowOf(VAppImpl.getApp().getSecondLooper()).idle();
        idle(500);
    }

    private static void call(int state) {
        // The shadow passes NUMBER as the incoming number to listeners registered on the telephony
        // manager.
        shadowOf(telephony()).setCallState(state, NUMBER);
        settle();
    }

    private static Page page() {
        // The top page in PageManager; text and slide look up their views in it.
        return PageManager.getInstance().getCurrentPage();
    }

    private static String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    /** Drags a slider from its centre (or from the given edge) to an edge and lets go. */
    private static void slide(int sliderId, float fromFraction, float toFraction) {
        slide(sliderId, fromFraction, toFraction, MotionEvent.ACTION_UP);
    }

    /** As above, ending with endAction: ACTION_CANCEL when a parent takes the gesture. */
    private static void slide(int sliderId, float fromFraction, float toFraction, int endAction) {
        View slider = page().getView().findViewById(sliderId);
        // A fixed 400x60 size and one draw give the slider dimensions without a real window.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 60);
        slider.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // Fractions scale by the 400 px width: 0.5 starts at 200, 0.99 ends at 396, 0.01 at 4.
        float from = 400 * fromFraction;
        float to = 400 * toFraction;
        // Events 50 ms apart: down, a move halfway, a move at the target, then the end action, all
        // at y 30, the slider's vertical centre.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 30, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, 30, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, endAction, to, 30, 0));
        // Idles 500 ms so work posted by the release runs before the test checks the page.
        idle(500);
    }

    @Test
    public void ringingCallShowsTheCallerAndSlidingRightAnswers() {
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call opens CallPage, showing the contact name from FakeProvider rather than
        // the number.
        assertTrue(page() instanceof CallPage);
        assertEquals("Ann Lee", text(R.id.tx_call_name));

        // Centre to 396 of 400 px answers the call.
        slide(R.id.mv_widget_phone, 0.5f, 0.99f);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        boolean hook = false;
        // Answering shows up as a KEYCODE_HEADSETHOOK media key among those the audio manager
        // shadow saw dispatched.
        for (KeyEvent key : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            hook |= key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK;
        }
        assertTrue("answered with the headset-hook key", hook);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.widget_phone_answer).getVisibility());
    }

    @Test
    public void slidingLeftRejectsTheCall() {
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        // Centre to 4 px rejects, and the call page is gone.
        slide(R.id.mv_widget_phone, 0.5f, 0.01f);
        assertNull(PageManager.getInstance().findPage(CallPage.class));
    }

    @Test
    public void aCancelledSlideDoesNotRejectTheCall() {
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        // The same leftward drag ending in ACTION_CANCEL leaves the call page open.
        slide(R.id.mv_widget_phone, 0.5f, 0.01f, MotionEvent.ACTION_CANCEL);
        assertNotNull(PageManager.getInstance().findPage(CallPage.class));
    }

    @Test
    public void offHookShowsTheDurationAndTheHangUpSlider() {
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        // Off-hook after ringing shows the call time on the same page.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.tx_call_time).getVisibility());
        // the call started 65 s ago: the next one-second tick shows it
        PhoneStateHandler.getInstance().getPrimaryPhoneInfo().mOffhookTime -= 65000;
        idle(1000);
        // Started 65 s back, one second later the time reads 01:05 to 01:09, leaving room for time
        // the test itself takes.
        assertTrue(text(R.id.tx_call_time), text(R.id.tx_call_time).matches("01:0[5-9]"));

        // The hang-up slider is dragged from 396 to 4 px, which ends the call page.
        slide(R.id.psw_left, 0.99f, 0.01f);
        assertNull(PageManager.getInstance().findPage(CallPage.class));
    }

    @Test
    public void idleClosesTheCallPage() {
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertNotNull(PageManager.getInstance().findPage(CallPage.class));
        call(TelephonyManager.CALL_STATE_IDLE);
        // The page check follows another 1000 ms of idling after the idle state.
        idle(1000);
        assertNull(PageManager.getInstance().findPage(CallPage.class));
    }

    @Test
    public void callLogListsTheCallsAndATapCallsBack() {
        // The missed call has the later timestamp, 2000, and the test expects it at position 0
        // with the incoming call at 1.
        FakeProvider.addCall("10010", CallLog.Calls.MISSED_TYPE, 2000L);
        FakeProvider.addCall(NUMBER, CallLog.Calls.INCOMING_TYPE, 1000L);
        start();
        PageManager.getInstance().openPage(PhonePage.class);
        settle();
        ListView log = (ListView) page().getView().findViewById(R.id.lv_phone_items);
        assertEquals(2, log.getAdapter().getCount());
        TextView missed = (TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.tv_phone_info);
        assertEquals("10010", missed.getText().toString());
        // Missed calls are drawn in red.
        assertEquals(Color.RED, missed.getCurrentTextColor());

        View ann = log.getAdapter().getView(1, null, log);
        // A number found among the contacts shows as name(number).
        assertEquals("Ann Lee(" + NUMBER + ")", ((TextView) ann.findViewById(R.id.tv_phone_info)).getText().toString());
        ann.performClick();
        // The tap starts a tel: activity for the number; after a second the cover shows CallPage
        // with the contact's name.
        assertEquals("tel:" + NUMBER, shadowOf(app).getNextStartedActivity().getData().toString());
        idle(1000);
        assertTrue(page() instanceof CallPage);
        assertEquals("Ann Lee", text(R.id.tx_call_name));
    }

    @Test
    public void contactsAreSortedWithLettersAndTheQuickScrollJumps() {
        FakeProvider.addContact("Zoe", "10000", "Zoe");
        FakeProvider.addContact("Bob", "10001", "Bob");
        start();
        PageManager.getInstance().openPage(PhonePage.class);
        settle();
        ListView contacts = (ListView) page().getView().findViewById(R.id.lv_contact_items);
        // The setUp contact plus the two added here, listed alphabetically although Zoe was added
        // before Bob.
        assertEquals(3, contacts.getAdapter().getCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) contacts.getAdapter().getView(i, null, contacts)
                    .findViewById(R.id.tv_contact_list_item_name)).getText().toString();
        }
        assertEquals("Ann Lee,Bob,Zoe", String.join(",", names));

        QuickScroll scroll = (QuickScroll) page().getView().findViewById(R.id.contact_quickscroll);
        View root = page().getView();
        // Laying out the root at 400x400 gives the quick-scroll bar a height for touch positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
        // The letter preview is found by the literal id 101 in the list's parent.
        TextView letter = (TextView) ((ViewGroup) contacts.getParent()).findViewById(101);
        long t = SystemClock.uptimeMillis();
        // A touch near the top, at y 12, shows A; moving to the bar's last pixel shows Z and
        // selects position 2, the last contact.
        scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 12, 0));
        assertEquals("A", letter.getText().toString());
        scroll.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, scroll.getHeight() - 1, 0));
        assertEquals("Z", letter.getText().toString());
        assertEquals(2, contacts.getSelectedItemPosition());
    }

    @Test
    public void dualSimAsksWhichSimToCallWith() {
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // Two registered accounts that support tel: are present when the service starts.
        for (String id : new String[]{"sim1", "sim2"}) {
            PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(app, VService.class), id);
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, id).addSupportedUriScheme("tel").build());
        }
        start();
        PageManager.getInstance().openPage(PhonePage.class);
        settle();
        ListView contacts = (ListView) page().getView().findViewById(R.id.lv_contact_items);
        // Cleared so the null check below only sees activities started by the tap.
        shadowOf(app).clearNextStartedActivities();
        // Tapping a contact shows the SIM chooser and starts nothing yet.
        contacts.getAdapter().getView(0, null, contacts).performClick();
        View chooser = page().getView().findViewById(R.id.rl_hint);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Picking SIM 2 dials the contact and hides the chooser.
        chooser.findViewById(R.id.btn_sim2).performClick();
        assertEquals("tel:" + NUMBER, shadowOf(app).getNextStartedActivity().getData().toString());
        assertEquals(View.GONE, chooser.getVisibility());
    }

    /** The colour of the breath light's ring, 0 while the light is off. */
    private static int breathLightColour() {
        BreathLight light = CoverTestSupport.breathLight();
        // Reads the ring's colour from the private mPaint of the light's first child by
        // reflection.
        return light.isBreathing() ? ((Paint) ReflectionHelpers.getField(light.getChildAt(0), "mPaint")).getColor() : 0;
    }

    @Test
    public void unansweredCallLightsTheMissedCallColourAfterBootAndAfterARestart() {
        Preferences.setMissedCallColor(Color.GREEN);
        // The boot broadcast makes the app start a service; that started intent builds VService
        // here, so the service runs as after boot.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(5000);
        service = Robolectric.buildService(VService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        CoverTestSupport.hall(hall, 0);
        // An answered call, ringing then off-hook then idle, must not light the missed-call
        // colour.
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertNotEquals("answered", Color.GREEN, breathLightColour());
        // Ringing straight to idle is a missed call and lights the ring green.
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Color.GREEN, breathLightColour());

        // Destroying and restarting the service through start, a new missed call lights green
        // again, so the colour setting survives the restart.
        service.destroy();
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Color.GREEN, breathLightColour());
    }

    @Test
    public void phoneSettingOffKeepsTheCallPageAway() {
        PhoneSettingActivity settings = Robolectric.buildActivity(PhoneSettingActivity.class).setup().get();
        // Tapping rl_function in the phone settings before the service starts leaves a ringing
        // call without a CallPage.
        settings.findViewById(R.id.rl_function).performClick();
        start();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertNull(PageManager.getInstance().findPage(CallPage.class));
    }
}
