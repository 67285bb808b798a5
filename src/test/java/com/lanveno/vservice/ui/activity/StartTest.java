/*
 * Robolectric tests of the start path. The launcher entry finishes into the splash. After its
 * first-launch wait, the splash opens the permission screen, the QR scanner, the clock guide or
 * the main frame, depending on granted runtime permissions, a stored activation and the guide's
 * three system settings. storeActivation writes the preferences a verified session reads.
 * finishGuide grants notification access, overlay drawing and settings writing. routeFromSplash
 * runs the splash and reports which screen it started. The last test checks that main and guide
 * both fall back to the scanner without an activation.
 */
package com.lanveno.vservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.lanveno.common.qrcode.QrCodeScannerActivity;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;

/** The start: launcher -> splash -> permission screen or the screen the session and guide call for. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String SCANNER = QrCodeScannerActivity.class.getName();
    private static final String GUIDE = ClockGuideActivity.class.getName();
    private static final String MAIN = MainFrameActivity.class.getName();
    /**
     * The seven runtime permissions granted by tests that must get past the permission screen.
     */
    private static final String[] RUNTIME = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS", "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private final Application app = RuntimeEnvironment.getApplication();

    /** What a successful activation leaves in the preferences. */
    private static void storeActivation() {
        Preferences.setProductCode("android_204");
        Preferences.setProductType(1);
        Preferences.setSid("0123456789abcdef0123456789abcdef");
        Preferences.setVkey("9f86d081884c7d659a2feaa0c55ad015");
    }

    /** Notification access, drawing over apps and writing settings: what the guide asks for. */
    private void finishGuide() {
        // Enables the app's VService as a notification listener through the secure setting, in
        // package/class form.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.lanveno.vservice.VService");
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Splash after its first-launch wait; returns the screen it opened. */
    private static String routeFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2000 ms of looper time covers the splash's first-launch wait. By then the splash must be
        // finishing and have started its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherLeadsUnverifiedUserToPermissionScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher entry from the manifest, so the test also fails if that entry
        // stops being RootActivity.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(RootActivity.class.getName(), launcher);
        Activity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertTrue(root.isFinishing());
        Intent splash = shadowOf(root).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // With no runtime permissions granted, the splash routes to the permission screen ahead of
        // any session check.
        assertEquals(PermissionActivity.class.getName(), routeFromSplash());

        Activity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView tips = permission.findViewById(R.id.tv_permission_tips);
        assertEquals(app.getString(R.string.permission_tips), tips.getText().toString());
        // Setup alone must already have issued a permission request.
        assertNotNull(shadowOf(permission).getLastRequestedPermission());
    }

    @Test
    public void unverifiedSplashOpensScanner() {
        // Permissions and guide settings are in place but there is no activation, so the route
        // ends at the scanner.
        shadowOf(app).grantPermissions(RUNTIME);
        finishGuide();
        assertEquals(SCANNER, routeFromSplash());
    }

    @Test
    public void verifiedSplashOpensGuideThenMain() {
        shadowOf(app).grantPermissions(RUNTIME);
        storeActivation();
        // An activation without the guide settings routes to the guide. Its open button leads to
        // the system overlay-permission screen first.
        assertEquals(GUIDE, routeFromSplash());
        ActivityController<ClockGuideActivity> guide = Robolectric.buildActivity(ClockGuideActivity.class).setup();
        Button open = guide.get().findViewById(R.id.btn_open);
        assertEquals(app.getString(R.string.new_feature_opt_open), open.getText().toString());
        open.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(guide.get()).getNextStartedActivity().getAction());
        assertFalse(VAppImpl.getApp().isGuideFinished()); // the cover shows the unfinished-guide page
        finishGuide();
        // The pause and resume stand for returning from the system screen. The guide rechecks its
        // settings, now all granted, and moves on to the main frame.
        guide.pause().resume();
        assertEquals(MAIN, shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        // later launches in the same process route at once
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MAIN, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionScreenAsksAgainAfterDenialAndRoutesWhenGranted() {
        storeActivation();
        finishGuide();
        // Setup issues the permission request, and its permission array is kept so the same names
        // can be answered.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        controller.pause();
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is answered as denied between pause and resume. On resume the screen
        // shows an alert carrying the permission_lack_all message.
        activity.onRequestPermissionsResult(200, asked, denied);
        controller.resume();
        assertEquals(app.getString(R.string.permission_lack_all),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Granting the permissions directly and resuming again lets the screen find them all.
        // Because activation and guide are already set, it finishes into main.
        shadowOf(app).grantPermissions(asked);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainAndGuideOpenOnlyForVerifiedSession() {
        // Built but not set up, the activity only serves as a context to start from. With no
        // stored activation, both calls must start the scanner.
        Activity any = Robolectric.buildActivity(RootActivity.class).get();
        VAppImpl.getApp().startMainActivity(any);
        assertEquals(SCANNER, shadowOf(any).getNextStartedActivity().getComponent().getClassName());
        VAppImpl.getApp().startGuideActivity(any);
        assertEquals(SCANNER, shadowOf(any).getNextStartedActivity().getComponent().getClassName());
    }
}
