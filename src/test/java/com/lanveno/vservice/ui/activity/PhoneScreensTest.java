/*
 * Robolectric tests for the phone screens reached once a session is active. They cover the main
 * frame's cover-close counters and their clear dialog, statistics that survive a stored database
 * with a newer version, the cover switch, the about and update screens, the web screen and
 * push-notification clicks. setUp gives every test an activated session and the cover permissions.
 * waitFor awaits work that finishes on other threads by alternating real sleeps with main-looper
 * idling. findDialog locates confirm dialogs by tag across the activity's fragment manager and the
 * child managers of its fragments.
 */
package com.lanveno.vservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanveno.common.ui.dialog.DialogAlertFragment;
import com.lanveno.vservice.CoverTestSupport;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.MainDBHelper;
import com.lanveno.vservice.model.StatHelper;
import com.lanveno.vservice.utils.Preferences;
import com.lanveno.vservice.receiver.MeizuPushMsgReceiver;
import com.lanveno.vservice.ui.activity.setting.AboutActivity;
import com.lanveno.vservice.ui.activity.setting.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone-side screens behind activation: main frame, statistics, switch, about, update, web, push. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoverTestSupport.activate(1);
        CoverTestSupport.grantCoverPermissions();
    }

    /**
     * Polls up to 100 times. Each round sleeps 50 ms of real time, so a worker thread can run,
     * then advances the main looper 50 ms so posted results are delivered. After about 5 s without
     * the condition, the final assertion fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainFrameCountsCoverClosesAndLongPressClearsThem() throws Exception {
        // The test waits for the store to report 2 before the screen is built, so the count the
        // screen reads is already settled.
        VAppImpl.getApp().getStatHelper().insertValue(MainDBHelper.UserStatID.ID_CLOSE_COVER);
        VAppImpl.getApp().getStatHelper().insertValue(MainDBHelper.UserStatID.ID_CLOSE_COVER);
        waitFor(() -> VAppImpl.getApp().getStatHelper().getTotalValue(MainDBHelper.UserStatID.ID_CLOSE_COVER) == 2);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // switch_number is awaited rather than read at once because its text is filled in after
        // setup returns. By then total_number must show the same 2.
        waitFor(() -> "2".equals(text(root, R.id.switch_number)));
        assertEquals("2", text(root, R.id.total_number));
        assertNotNull(root.findViewById(R.id.about_us));

        // The long press posts a confirm dialog tagged clear_stat_dlg. Idling lets the fragment
        // transaction commit, so findDialog can see it.
        root.findViewById(R.id.turn_screen_switer).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        findDialog(main, "clear_stat_dlg").getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        // The clear runs asynchronously after the positive button, so the drop to 0 is awaited
        // rather than asserted at once.
        waitFor(() -> "0".equals(text(root, R.id.switch_number)));
    }

    @Test
    public void statsCountAfterANewerStoredDatabase() throws Exception {
        // Leaves a stored database whose version is one above CUR_VERSION, a downgrade case. A new
        // StatHelper opened on it must still accept an insert and count it.
        SQLiteDatabase db = new MainDBHelper(app).getWritableDatabase();
        db.setVersion(MainDBHelper.CUR_VERSION + 1);
        db.close();
        StatHelper stats = new StatHelper(VAppImpl.getApp());
        stats.insertValue(MainDBHelper.UserStatID.ID_CLOSE_COVER);
        waitFor(() -> stats.getTotalValue(MainDBHelper.UserStatID.ID_CLOSE_COVER) == 1);
    }

    /**
     * Looks in the activity's fragment manager first. If the tag is absent there, it searches the
     * child manager of each added fragment; once one hit is found, the null check skips the
     * remaining fragments. When no fragment holds the tag, null is returned and the caller's
     * getDialog call then throws.
     */
    private static DialogAlertFragment findDialog(MainFrameActivity main, String tag) {
        android.support.v4.app.Fragment found = main.getSupportFragmentManager().findFragmentByTag(tag);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (found == null && f.isAdded()) {
                found = f.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return (DialogAlertFragment) found;
    }

    @Test
    public void coverSwitchTurnsOffAfterConfirmAndOnAtOnce() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue(Preferences.isScreenSwitcher());
        // The first click only opens the close_switcher confirm dialog, so the preference stays
        // true until its positive button is pressed. Afterwards the state label offers the open
        // action.
        root.findViewById(R.id.switcher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Preferences.isScreenSwitcher());
        findDialog(main, "close_switcher").getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Preferences.isScreenSwitcher());
        assertEquals(app.getString(R.string.open), text(root, R.id.switcher_state));

        // Turning the switch back on needs no dialog: one click and an idle set the preference
        // true again.
        root.findViewById(R.id.switcher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Preferences.isScreenSwitcher());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Expects the version name 1.0 formatted into the about_version string.
        assertEquals(app.getString(R.string.about_version, "1.0"),
                text(about.getWindow().getDecorView(), R.id.pkg_ver));
    }

    @Test
    public void updateSaysNoUpdateWithoutANewerVersion() {
        // With the descriptor property cleared, the update check finds nothing newer. The
        // latest-version note shows and the update-now button is gone.
        System.clearProperty("bdupdate.descriptor");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = update.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.update_latest_state).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.update_now).getVisibility());
    }

    @Test
    public void updateOffersAndDownloadsANewerVersion() throws Exception {
        // Writes a 4096-byte file of zeros as the package. The properties descriptor names
        // versionCode 2, a change log line and that file's URI. The screen treats version 2 as
        // newer, so it shows the change log and the update-now button.
        File apk = File.createTempFile("new", ".apk");
        try (FileOutputStream o = new FileOutputStream(apk)) {
            o.write(new byte[4096]);
        }
        File descriptor = File.createTempFile("update", ".properties");
        try (FileOutputStream o = new FileOutputStream(descriptor)) {
            o.write(("versionCode=2\nchangeLog=Faster clock\nurl=" + apk.toURI() + "\n").getBytes());
        }
        // The property points the update check at the descriptor. The finally block clears it,
        // even when an assertion fails, so later tests see no update.
        System.setProperty("bdupdate.descriptor", descriptor.getPath());
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = update.getWindow().getDecorView();
            assertTrue(text(root, R.id.update_tips).contains("Faster clock"));
            root.findViewById(R.id.update_now).performClick();
            // The download runs off the main thread. Success is seen as a started activity whose
            // MIME type is the Android package-archive type, i.e. an install request.
            waitFor(() -> {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && "application/vnd.android.package-archive".equals(next.getType());
            });
        } finally {
            System.clearProperty("bdupdate.descriptor");
        }
    }

    @Test
    public void webScreenLoadsItsPage() {
        // Robolectric's WebView shadow only records the requested URL, so the address is never
        // contacted. The test checks only that the uri extra is what the screen loads.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("uri", "http://127.0.0.1:9/store")
                .putExtra("title", "Store");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:9/store", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree. Returns the first WebView in child order, or null when
     * there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Builds a notification-click push intent. Its self-defined JSON names the activity class to
     * open, a flag by its constant name, and an extra string from=push. The test below expects the
     * flag to become FLAG_ACTIVITY_CLEAR_TOP and the extra to become a string extra keyed from.
     */
    private static Intent pushClick(String className) {
        return new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("method", "notification_clicked")
                .putExtra("title", "New clock").putExtra("content", "Try it")
                .putExtra("selfDefineContentString", "{\"activity\":{\"className\":\"" + className
                        + "\",\"flag\":\"FLAG_ACTIVITY_CLEAR_TOP\",\"extra\":\"from=push\"}}");
    }

    @Test
    public void pushClickOpensItsActivityAndIgnoresAnUnknownOne() {
        // checkActivities(true) makes starting an activity the manifest cannot resolve throw
        // instead of being recorded. The second push therefore passes only if the receiver neither
        // starts the missing class nor lets an exception escape.
        shadowOf(app).checkActivities(true);
        new MeizuPushMsgReceiver().onReceive(app, pushClick(AboutActivity.class.getName()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("push", started.getStringExtra("from"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        new MeizuPushMsgReceiver().onReceive(app, pushClick("com.example.Missing"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
