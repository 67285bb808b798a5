/*
 * Robolectric tests that drive the cover pages through the CoverPages helpers. Each test starts
 * from the activated state that setUp stores. It then closes the cover, taps views, sends key
 * events or broadcasts, and checks the current page, the stored Preferences or the system settings
 * and services. tearDown destroys the service and the page manager so the next test builds its
 * pages from scratch. The list helpers at the end lay out the current page's list before reading
 * it, because a ListView has no row views until it is laid out.
 */
package com.lanveno.vservice.ui.page;

import static com.lanveno.vservice.ui.page.CoverPages.current;
import static com.lanveno.vservice.ui.page.CoverPages.idle;
import static com.lanveno.vservice.ui.page.CoverPages.tap;
import static com.lanveno.vservice.ui.page.CoverPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.ui.widget.CircleRingView;
import com.lanveno.vservice.CoverTestSupport;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.RippleButton;
import com.lanveno.vservice.ui.widget.Switch;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoverPagesTest {
    private final Context app = VAppImpl.getApp();

    @Before
    public void setUp() {
        CoverPages.activate();
    }

    @After
    public void tearDown() {
        CoverPages.release();
    }

    @Test
    public void unfinishedGuideShowsOnlyTheNotice() {
        CoverPages.coverClosed();
        // The grant is revoked after the cover closes, so only the later settings tap sees it
        // missing.
        ShadowSettings.setCanDrawOverlays(false); // the guide's overlay grant is taken back
        tap(R.id.ibtn_main_menu_setting);
        assertTrue(current() instanceof ClockGuideUnfinishedPage);
    }

    @Test
    public void menuOpensEachSettingsPageAndBackReturns() {
        CoverPages.coverClosed();
        Page main = current();
        assertTrue(main instanceof MainPage);

        tap(R.id.ibtn_main_menu_setting);
        Page setting = current();
        assertTrue(setting instanceof SettingPage);

        // The three arrays are read in parallel: entry i gives the menu button, the page class it
        // must open, and the button that leaves that page. DoohickeyPage leaves through
        // ibtn_setting_back instead of btn_return.
        int[] buttons = {R.id.ibtn_setting_notification, R.id.ibtn_setting_breathlight,
                R.id.ibtn_setting_closecover, R.id.ibtn_setting_doohickey};
        Class<?>[] pages = {NotificationAttentionPage.class, BreathLightPage.class, CoverLightPage.class,
                DoohickeyPage.class};
        int[] backs = {R.id.btn_return, R.id.btn_return, R.id.btn_return, R.id.ibtn_setting_back};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            assertSame(pages[i], current().getClass());
            tap(backs[i]);
            // assertSame checks that the same SettingPage instance comes back, not a newly built
            // one.
            assertSame(setting, current());
            assertEquals(View.VISIBLE, setting.getView().getVisibility()); // hidden while it was left
        }
        tap(R.id.ibtn_setting_back);
        assertSame(main, current());
    }

    /**
     * The qualifiers fix screen size and density, and native graphics gives the views real
     * positions, so the corner points checked below are stable between runs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyMenuEntryAndItsLabelLieInsideTheRoundWindow() {
        CoverPages.coverClosed();
        ((ViewPager) view(R.id.vp_main_fragments)).setCurrentItem(0, false);
        idle();
        ViewGroup grid = view(R.id.layout_menu_container);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup entry = (ViewGroup) grid.getChildAt(i);
            // Only the first two children of each entry are checked: the icon and its label. The
            // label text is the failure message, so a failing assertion names the entry.
            for (View v : new View[]{entry.getChildAt(0), entry.getChildAt(1)}) {
                // Corners are given as fractions of the view's size. For a view at window point
                // (40, 60) that is 100 by 50, corner {1, 1} becomes (140, 110).
                for (float[] corner : new float[][]{{0, 0}, {1, 0}, {0, 1}, {1, 1}}) {
                    assertTrue(((TextView) entry.getChildAt(1)).getText().toString(),
                            CoverPages.inCircle(CoverPages.at(v, corner[0], corner[1])));
                }
            }
        }
        // The QR-code button is pressed as real touch events at its centre, not with performClick.
        // This way the tap also goes through the window's hit-testing at that point.
        float[] qrcode = CoverPages.at(view(R.id.ibtn_main_menu_qrcode), 0.5f, 0.5f);
        CoverPages.touch(MotionEvent.ACTION_DOWN, qrcode);
        CoverPages.touch(MotionEvent.ACTION_UP, qrcode);
        assertTrue(current() instanceof QrcodePage);
    }

    @Test
    public void quickSettingsToggleWifiBluetoothAndFlashlight() {
        // A back camera with a flash is registered as id "0", so the flashlight toggle has a torch
        // to switch on.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the tap must turn it on for the assertion below to pass.
        wifi.setWifiEnabled(false);
        CoverPages.coverClosed();

        // tap looks on the current page first and falls back to the whole clock window, which
        // holds the quick-settings pane.
        tap(R.id.cb_quicksetting_wifi);
        tap(R.id.cb_quicksetting_bluetooth);
        tap(R.id.cb_quicksetting_flashlight);

        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(((RippleButton) view(R.id.cb_quicksetting_flashlight)).isChecked());

        // the buttons follow the system's state broadcasts
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // Idling lets the main looper deliver the broadcast before the button is read.
        idle();
        assertFalse(((RippleButton) view(R.id.cb_quicksetting_wifi)).isChecked());
    }

    @Test
    public void brightnessSliderSetsScreenBrightness() {
        // In manual mode the slider is expected to write SCREEN_BRIGHTNESS directly, so progress
        // 77 is stored as 77.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        CoverPages.coverClosed();

        // The brightness icon shows the panel that holds the slider; the slider is used only after
        // the panel is checked to be visible.
        tap(R.id.iv_quicksetting_brightness);
        assertEquals(View.VISIBLE, view(R.id.layout_quicksetting_brightness).getVisibility());
        ((SeekBar) view(R.id.seekbar_quicksetting_brightness)).setProgress(77);
        assertEquals(77, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // in automatic mode the slider moves the auto-brightness adjustment (-1..1) instead
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ((SeekBar) view(R.id.seekbar_quicksetting_brightness)).setProgress(255);
        // Progress 255 is expected to become an adjustment of 1.0, within 0.001.
        assertEquals(1f, Settings.System.getFloat(app.getContentResolver(), "screen_auto_brightness_adj", 0f), 0.001f);
        // The manual brightness keeps the 77 set before, so automatic mode leaves
        // SCREEN_BRIGHTNESS alone.
        assertEquals(77, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void attentionModeChoiceIsStoredAndShownAgain() {
        CoverPages.coverClosed();
        tap(R.id.ibtn_main_menu_setting);
        tap(R.id.ibtn_setting_notification);

        // Rows and stored types differ by one: row 0 stores type 1, and row 1 stores type 2.
        clickRow(0); // "Turn the screen on"
        assertEquals(1, Preferences.getNotifiAtteType());
        clickRow(1); // breath light
        assertEquals(2, Preferences.getNotifiAtteType());

        // Leaving the page and opening it again rebuilds the list, so the radio marks come from
        // the stored type, not from the last click.
        tap(R.id.btn_return);
        tap(R.id.ibtn_setting_notification);
        assertTrue(checked(1));
        assertFalse(checked(0));
    }

    @Test
    public void breathLightColoursAreStoredAndReadBack() {
        CoverPages.coverClosed();
        tap(R.id.ibtn_main_menu_setting);
        tap(R.id.ibtn_setting_breathlight);

        clickRow(1); // notifications
        assertTrue(current() instanceof BreathLightColorPage);
        // Rows count from zero, so row 3 is the fourth colour in the list.
        clickRow(3); // green
        assertEquals(0xFF33CC33, Preferences.getNotifiColor());
        tap(R.id.btn_return);

        // After btn_return the breath-light page is current again, so this click opens the colour
        // page for its first row.
        clickRow(0); // missed calls
        clickRow(6); // purple
        assertEquals(0xFFCC33FF, Preferences.getMissedCallColor());
        tap(R.id.btn_return);

        // the list of the breath-light page reads the stored colours back
        assertTrue(current() instanceof BreathLightPage);
        // Each row reads back the colour stored for it: row 0 holds the missed-call colour and row
        // 1 the notification colour.
        assertEquals(0xFFCC33FF, rowColour(0));
        assertEquals(0xFF33CC33, rowColour(1));
    }

    @Test
    public void coverLightSwitchesAreStoredAndExcludeEachOther() {
        CoverPages.coverClosed();
        tap(R.id.ibtn_main_menu_setting);
        tap(R.id.ibtn_setting_closecover);
        Switch light = view(R.id.switch_button);
        Switch longLight = view(R.id.switch_long_button);
        assertTrue(light.isChecked()); // type 1 by default

        // Tapping the row turns the light off, and the stored type goes from 1 to 0.
        tap(R.id.rl_cover_light_switcher);
        assertEquals(0, Preferences.getCoverLightType());

        tap(R.id.rl_cover_light_long_switcher);
        assertTrue(Preferences.isCoverLightLongSwitcher());

        // Turning the light back on must also clear the always-on option, both in Preferences and
        // on the long switch's view.
        tap(R.id.rl_cover_light_switcher);
        assertEquals(1, Preferences.getCoverLightType());
        assertFalse(Preferences.isCoverLightLongSwitcher());
        assertFalse(longLight.isChecked());
    }

    @Test
    public void coverLightBlinksWhenTheCoverCloses() {
        CoverPages.coverClosed(); // the cover light is on (type 1) and not in always-on mode
        // The breath light is read through CoverTestSupport rather than through the pages.
        assertTrue(CoverTestSupport.breathLight().isBreathing());
    }

    @Test
    public void volumeKeysShowTheVolumeOfTheActiveStreamForThreeSeconds() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Ring and music start at different volumes (3 and 5), so a change to one stream can be
        // told apart from the other.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        CoverPages.coverClosed();

        pressVolumeUp();
        assertTrue(current() instanceof VolumePage);
        assertEquals(app.getString(R.string.system_volume), text(R.id.tv_volume_tips));
        // With no music active, volume up raises the ring stream from 3 to 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertStreamFollowsSlider(audio, AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC);

        // The page is expected to close itself after three seconds, and findPage then returns
        // null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(PageManager.getInstance().findPage(VolumePage.class));

        // while music plays, the keys change the media volume
        shadowOf(audio).setIsMusicActive(true);
        pressVolumeUp();
        assertEquals(app.getString(R.string.media_volume), text(R.id.tv_volume_tips));
        // The roles swap: the slider now follows the music stream, and the ring stream must stay
        // unchanged.
        assertStreamFollowsSlider(audio, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING);
    }

    /**
     * Checks that the slider's range and position mirror the stream. A user change to 2 is then
     * simulated through the slider's listener with fromUser true; it must set only that stream to
     * 2 and leave the other stream as it was.
     */
    private static void assertStreamFollowsSlider(AudioManager audio, int stream, int other) {
        SeekBar slider = view(R.id.seekbar_volume);
        assertEquals(audio.getStreamMaxVolume(stream), slider.getMax());
        assertEquals(audio.getStreamVolume(stream), slider.getProgress());
        int otherVolume = audio.getStreamVolume(other);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 2, true);
        assertEquals(2, audio.getStreamVolume(stream));
        assertEquals(otherVolume, audio.getStreamVolume(other));
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The key goes straight to BreathLightManager.onKey with the clock window as the source view,
     * the way a key listener set on that window would receive it.
     */
    private static void pressVolumeUp() {
        View window = BreathLightManager.getInstance().getClockWindow();
        BreathLightManager.getInstance().onKey(window, KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
    }

    /**
     * Pages name their list either lv_items or lv_setting_items; the first id is tried first.
     */
    private static ListView list() {
        View v = current().getView().findViewById(R.id.lv_items);
        return (ListView) (v != null ? v : current().getView().findViewById(R.id.lv_setting_items));
    }

    /**
     * Measuring and laying out at exactly 480 by 2000 px makes the ListView create its rows.
     * Nothing is scrolled, so child index and adapter position are the same.
     */
    private static void clickRow(int position) {
        ListView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(position).performClick();
        idle();
    }

    private static boolean checked(int position) {
        ListView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
        // right, bottom). Its source resource shows whether the radio mark is checked.
        TextView row = list.getChildAt(position).findViewById(R.id.tv_notifi_atte_text);
        return shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.radio_checked;
    }

    private static int rowColour(int position) {
        ListView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        CircleRingView ring = list.getChildAt(position).findViewById(R.id.cv_color);
        // CircleRingView exposes no colour getter here, so the private mPaint field is read
        // through reflection.
        return ((android.graphics.Paint) ReflectionHelpers.getField(ring, "mPaint")).getColor();
    }
}
