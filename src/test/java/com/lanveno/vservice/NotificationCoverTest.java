/*
 * Drives notifications through VService's listener callbacks and checks what reaches the
 * notification cache, the clock's card, the notification page and the notification settings
 * screen. setUp installs two launcher apps, starts the service, waits until the service's package
 * list holds the chat app and then closes the cover. post() builds a notification whose content
 * intent carries its text in the action, hands it to onNotificationPosted and idles, and removals
 * pass the same object to onNotificationRemoved. Package installs and removals reach the
 * manifest's receivers through deliver().
 */
package com.lanveno.vservice;

import static com.lanveno.vservice.CoverTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.notification.NotificationCache;
import com.lanveno.vservice.manager.NotificationManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.activity.setting.NotificationSettingActivity;
import com.lanveno.vservice.ui.page.NotificationPage;
import com.lanveno.vservice.ui.widget.SwitchView;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Notifications on the cover, from the service's listener callbacks to the cover pages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCoverTest {
    /**
     * The messages package shows on the cover without being enabled; CHAT shows only after a test
     * enables it.
     */
    private static final String SMS = "com.android.mms";
    private static final String CHAT = "com.example.chat";

    private ServiceController<VService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CoverTestSupport.grantCoverPermissions();
        CoverTestSupport.activate(1);
        installLauncherApp(SMS, "Messages");
        installLauncherApp(CHAT, "Chat");
        Sensor hall = CoverTestSupport.addHallSensor();
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        // Polled in real time for up to 5 s; if CHAT never appears, setUp carries on and the
        // settings test's indexOf gets -1.
        long end = System.currentTimeMillis() + 5000;
        while (!NotificationManager.getInstance().packageOrder.contains(CHAT) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        CoverTestSupport.hall(hall, 0);
    }

    @After
    public void tearDown() {
        service.destroy();
        CoverDetector.getInstance().release();
    }

    private void installLauncherApp(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        // This label is what the settings row and the notification page show, e.g. "Messages".
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        // The MAIN/LAUNCHER resolve entry makes the package appear in launcher-app queries.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /** Delivers a package broadcast as the system does, to the receivers the manifest declares. */
    private void deliver(Intent intent) {
        // Receivers are called directly on the test thread, in the order the shadow returns them,
        // then 100 ms of looper time runs the work they post.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        idle(100);
    }

    private StatusBarNotification post(String pkg, int id, String text, int flags) {
        // The request code id keeps each notification's PendingIntent distinct, and the action
        // "open." plus the text tells which one was sent; "Tap me" gives "open.Tap me".
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + text), PendingIntent.FLAG_IMMUTABLE);
        StatusBarNotification sbn = CoverTestSupport.sbn(pkg, id, "Ann", text, flags);
        sbn.getNotification().contentIntent = open;
        service.get().onNotificationPosted(sbn);
        idle(500);
        return sbn;
    }

    private static View coverView(int id) {
        for (View w : CoverTestSupport.windows()) {
            View v = w.findViewById(id);
            // The first shown match across all overlay windows; a view that exists but is hidden
            // does not count.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static String clockCardText() {
        TextView content = (TextView) coverView(R.id.tv_clock_notification_item_content);
        // null when no card is shown, which the tests use to check that the clock shows no
        // notification.
        return content == null ? null : content.getText().toString();
    }

    private void openNotificationPage() {
        PageManager.getInstance().openPage(NotificationPage.class);
        idle(1000);
    }

    private static ListView notificationList() {
        return (ListView) PageManager.getInstance().getCurrentPage().getView().findViewById(R.id.lv_notification);
    }

    @Test
    public void allowedNotificationShowsOnTheClockAndOnItsAppPageUntilRemoved() {
        StatusBarNotification sbn = post(SMS, 1, "See you at six", 0);
        assertEquals("See you at six", clockCardText());

        ViewPager cards = (ViewPager) coverView(R.id.vp_clock_notifications);
        // Clicking the first card opens the notification page for that card's app.
        cards.getChildAt(0).performClick();
        idle(1000);
        assertTrue(PageManager.getInstance().getCurrentPage() instanceof NotificationPage);
        View page = PageManager.getInstance().getCurrentPage().getView();
        assertEquals("Messages", ((TextView) page.findViewById(R.id.tv_notification_item_app_name)).getText().toString());
        assertEquals(1, notificationList().getAdapter().getCount());

        service.get().onNotificationRemoved(sbn);
        idle(500);
        // Removing the only notification empties the cache, and the open page shows its empty
        // text.
        assertTrue(NotificationCache.getInstance().all.isEmpty());
        assertEquals(View.VISIBLE, PageManager.getInstance().getCurrentPage().getView()
                .findViewById(R.id.tv_empty_notification).getVisibility());
        // Closing the page returns to the clock, which then shows no card.
        PageManager.getInstance().popPage(PageManager.getInstance().getCurrentPage());
        idle(1000);
        assertNull(clockCardText());
    }

    @Test
    public void removingTheLastNotificationEndsTheBreathLightWithTheCoverLightOff() {
        Preferences.setNotifiAtteType(2); // attention: breath light
        Preferences.setCoverLightType(0);
        StatusBarNotification sbn = post(SMS, 1, "See you at six", 0);
        // setUp closed the cover, so the breath light window is attached and breathLight() is not
        // null here.
        assertTrue(CoverTestSupport.breathLight().isBreathing());
        service.get().onNotificationRemoved(sbn);
        idle(500);
        assertFalse(CoverTestSupport.breathLight().isBreathing());
    }

    @Test
    public void disallowedAppsAndOngoingNotificationsDoNotShow() {
        post(CHAT, 1, "from a disallowed app", 0);
        // An allowed app, but the ongoing flag also keeps it out, so after both posts the cache is
        // still empty.
        post(SMS, 2, "sending…", Notification.FLAG_ONGOING_EVENT);
        assertTrue(NotificationCache.getInstance().all.isEmpty());
        assertNull(clockCardText());
    }

    @Test
    public void whenTheShownAppLosesItsLastNotificationTheNextAppShownIsTheOneMarkedRead() {
        // Both apps allowed, with SMS posted last.
        NotificationManager.getInstance().enablePackageNotification(CHAT);
        post(CHAT, 1, "Lunch?", 0);
        StatusBarNotification sms = post(SMS, 2, "See you at six", 0);
        openNotificationPage();
        // Removing SMS while the page is open; after the return button the cache must be empty, so
        // the chat notification is gone as well.
        service.get().onNotificationRemoved(sms);
        idle(500);
        PageManager.getInstance().getCurrentPage().getView().findViewById(R.id.btn_notification_return).performClick();
        idle(1000);
        assertTrue(NotificationCache.getInstance().all.isEmpty());
    }

    @Test
    public void openingANotificationSendsItsIntent() {
        post(SMS, 1, "Tap me", 0);
        openNotificationPage();
        ListView list = notificationList();
        // getView builds the first row on its own, outside any layout, and clicking it sends the
        // notification's content intent.
        list.getAdapter().getView(0, null, list).performClick();
        // The activity start from the PendingIntent is recorded on the shadow application, and its
        // action identifies which notification was opened.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("open.Tap me", started.getAction());
    }

    @Test
    public void settingScreenListsAppsAndItsSwitchChangesWhatShows() {
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        ListView apps = (ListView) activity.findViewById(R.id.lv_notification_apps);
        // The list rows follow packageOrder, so CHAT's index there is its row.
        int chat = NotificationManager.getInstance().packageOrder.indexOf(CHAT);
        View row = apps.getAdapter().getView(chat, null, apps);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.tv_pkg_name)).getText().toString());
        SwitchView switchView = (SwitchView) row.findViewById(R.id.switch_button);
        // Off at first, as CHAT is not allowed by default.
        assertFalse(switchView.isEnable());

        // A click on the row itself, not on the switch, turns the package's setting on.
        row.performClick();
        idle(500);
        assertTrue(switchView.isEnable());
        post(CHAT, 3, "now allowed", 0);
        assertEquals("now allowed", clockCardText());
    }

    @Test
    public void installingAndRemovingPackagesUpdatesTheListAndAReplacedPackageKeepsItsSetting() {
        NotificationManager manager = NotificationManager.getInstance();
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        ListView apps = (ListView) activity.findViewById(R.id.lv_notification_apps);
        int before = apps.getAdapter().getCount();

        installLauncherApp("com.example.fresh", "Fresh");
        // A new launcher package adds one row to the open settings list.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        assertEquals(before + 1, apps.getAdapter().getCount());

        manager.enablePackageNotification(CHAT);
        // REMOVED then ADDED, both with EXTRA_REPLACING, is an update, and the enabled setting
        // survives it.
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT))
                .putExtra(Intent.EXTRA_REPLACING, true));
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT))
                .putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue(manager.isNotificationEnabled(CHAT));

        // A plain removal drops CHAT from packageOrder and its row: with N rows before, the fresh
        // install makes N+1 and this removal brings it back to N.
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT)));
        assertFalse(manager.packageOrder.contains(CHAT));
        assertEquals(before, apps.getAdapter().getCount());
    }
}
