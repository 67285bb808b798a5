/*
 * Follows the chain of activities the app starts, one controller per screen, for at most 10
 * screens. After each screen is set up and idled it is pictured, then the main looper is advanced
 * in 100 ms steps for up to 3 s while it waits for a started activity, answering each new
 * permission request on the way. The system prompt's own intent is skipped over when looking for
 * the next screen. The walk ends when a screen starts nothing, after a denied prompt, or when the
 * next intent has no component or does not resolve.
 */
package com.lanveno.vservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveno.stubs.ActivationServer;
import com.lanveno.stubs.YellowPageServer;
import com.velroto.superyellowpage.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on Robolectric, doing Android's part only: the Application named in the manifest
 * is created, the launcher activity is started, and every activity it starts is followed. Each
 * screen's visible texts are printed and its picture saved under target/screens/. The server
 * stand-ins run on 127.0.0.1 and the app's server settings point at them.
 * A runtime permission request is answered as the user would at the system prompt: allowed, unless
 * -Dlauncher.deny=true is given.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * Cap on activities followed, so screens that keep starting one another can't loop forever.
     */
    private static final int MAX_SCREENS = 10;
    /** How long a screen is left alone before the launcher looks for the next one. */
    private static final Duration WAIT = Duration.ofSeconds(3);

    @Test
    public void start() throws Exception {
        ActivationServer activation = ActivationServer.start(0);
        YellowPageServer yellowPage = YellowPageServer.start(0, new File("stubs/yellowpage-data.json"));
        ApiConstants.serverUrl = activation.getBaseUrl();
        Constant.API_HOST = Constant.MARK_HOST = Constant.APP_HOST = yellowPage.getBaseUrl();
        try {
            run();
        } finally {
            activation.stop();
            yellowPage.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        File dir = new File("target/screens");
        dir.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity matching MAIN/LAUNCHER in this package is where the walk starts; an
        // empty result makes get(0) throw.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        boolean deny = Boolean.getBoolean("launcher.deny");

        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() creates, starts, resumes and makes the window visible; passing the intent
            // gives each screen the extras its starter put in it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            String name = cls.getSimpleName();
            // Runs posted work, so a screen that finishes itself during setup is already seen as
            // finishing.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing()) {
                System.out.println("\n== " + n + ". " + name + " (finished at once)");
            } else {
                show(n, name, activity, dir);
            }

            // Checked once straight away; the wait below runs only if nothing was started yet.
            intent = nextScreen(activity);
            long waited = 0;
            // The request last answered: getLastRequestedPermission keeps returning it, so the
            // same reference means no new request.
            ShadowActivity.PermissionsRequest answered = null;
            // At most 30 steps of 100 ms looper time, i.e. 3 s.
            while (intent == null && waited < WAIT.toMillis()) {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    answerPermissions(controller, request, deny);
                    // After a denial the screen is pictured again with whatever it now shows, and
                    // the waiting stops at once.
                    if (deny) {
                        show(n, name + " (permissions denied)", activity, dir);
                        break;
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                waited += 100;
                intent = nextScreen(activity);
            }
            // Nothing started: the loop condition now sees null and the walk ends.
            if (intent == null) {
                System.out.println("\n(" + name + " stays; no further screen)");
            } else if (intent.getComponent() == null
                    || app.getPackageManager().resolveActivity(intent, 0) == null) {
                // With no component, or none this package resolves, the intent leads outside the
                // app; clearing it ends the walk instead of trying to build that class.
                System.out.println("\n" + name + " opens an outside screen: " + intent);
                intent = null;
            }
        }
    }

    /** The next activity started, passing over the system permission prompt. */
    private static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Skips the system prompt's ACTION_REQUEST_PERMISSIONS intents, since the prompt is
        // answered through answerPermissions instead.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The system permission prompt: the user's answer is delivered and the activity resumes. */
    private void answerPermissions(ActivityController<? extends Activity> controller,
                                   ShadowActivity.PermissionsRequest request, boolean deny) {
        Activity activity = controller.get();
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        // Every permission asked gets the same answer: all granted or all denied.
        for (int i = 0; i < asked.length; i++) {
            results[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        System.out.println("[system] permission prompt for " + String.join(", ", asked)
                + (deny ? ": denied" : ": allowed"));
        if (!deny) {
            // Granted on the shadow application first, so permission checks made inside the
            // callback already see them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Paused and resumed around the callback, as the activity is behind the system dialog
        // while it is answered.
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(int n, String name, Activity activity, File dir) throws Exception {
        System.out.println("\n== " + n + ". " + name);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        // Only the most recent dialog is included, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // The picture has the decor view's laid-out size; at w360dp xhdpi the width is 720 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Centres the dialog on the screen picture; e.g. a 600 px wide dialog on a 720 px
            // screen is shifted 60 px right.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
                    (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // Each run of characters outside A-Z, a-z and 0-9 becomes one hyphen: screen 3 named "Main
        // (permissions denied)" is saved as 03-Main-permissions-denied-.png.
        File file = new File(dir, String.format("%02d-%s.png", n, name.replaceAll("[^A-Za-z0-9]+", "-")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [picture: " + file.getPath() + "]");
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view, or any view under a hidden parent, is skipped along with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Texts are gathered depth-first in child order; blank ones are dropped and the rest
        // trimmed.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
