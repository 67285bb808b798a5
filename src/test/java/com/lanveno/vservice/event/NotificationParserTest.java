/*
 * Exercises NotificationParser's filter, its title and text extraction, and the attention signal
 * it shows when a notification arrives while the cover is closed. The parser reads allowed
 * packages from NotificationManager and reacts to notifications added to and removed from the
 * NotificationCache singleton, so the tests drive it through those shared objects. tearDown
 * releases each singleton the tests touch, so the next test builds them again on its own
 * application.
 */
package com.lanveno.vservice.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lanveno.vservice.CoverTestSupport.sbn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.SparseArray;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.notification.NotificationCache;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.NotificationManager;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationParserTest {

    @After
    public void tearDown() {
        NotificationCache.getInstance().release();
        NotificationParser.getInstance().clear();
        CoverDetector.getInstance().release();
        // the signal path builds these singletons on this test's application
        StatusRegionPolicy.releaseInstance();
        PhoneStateHandler.getInstance().release();
        PowerStateManager.getInstance().release();
    }

    @Test
    public void handlesOnlyClearableNotificationsOfAllowedApps() {
        NotificationParser parser = NotificationParser.getInstance();
        // Enabling the package is what makes its notifications eligible; the package never enabled
        // is refused below.
        NotificationManager.getInstance().enablePackageNotification("com.example.chat");

        assertTrue(parser.shouldHandle(sbn("com.example.chat", 1, "Ann", "Hi", 0)));
        assertFalse(parser.shouldHandle(sbn("com.example.other", 1, "Ann", "Hi", 0)));
        // Ongoing and no-clear flags are refused even for an enabled package.
        assertFalse(parser.shouldHandle(sbn("com.example.chat", 2, "Music", "playing", Notification.FLAG_ONGOING_EVENT)));
        assertFalse(parser.shouldHandle(sbn("com.example.chat", 3, "Sync", "", Notification.FLAG_NO_CLEAR)));

        // Disabling again refuses the very notification accepted above.
        NotificationManager.getInstance().disablePackageNotification("com.example.chat");
        assertFalse(parser.shouldHandle(sbn("com.example.chat", 1, "Ann", "Hi", 0)));
    }

    @Test
    public void parseGivesTitleThenTextOrTicker() {
        // parse keys the title at index 0 and the body at index 1.
        SparseArray<String> parsed = NotificationParser.getInstance()
                .parse(sbn("p", 1, "Ann", "Hello", 0).getNotification());
        assertEquals("Ann", parsed.valueAt(0));
        assertEquals("Hello", parsed.valueAt(1));

        Notification tickerOnly = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setTicker("New mail").build();
        // With no title or text, the title slot holds an empty string rather than null and the
        // ticker fills the text slot.
        parsed = NotificationParser.getInstance().parse(tickerOnly);
        assertEquals("", parsed.valueAt(0));
        assertEquals("New mail", parsed.valueAt(1));
    }

    @Test
    public void breathLightAttentionSignalsWhileCoveredUntilReadOrStopped() {
        NotificationParser parser = NotificationParser.getInstance();
        NotificationCache cache = NotificationCache.getInstance();
        StatusBarNotification n = sbn("com.example.chat", 1, "Ann", "Hi", 0);

        Preferences.setNotifiAtteType(0);
        CoverDetector.getInstance().notifyCovered();
        // Advances the main looper a second so the work notifyCovered posts has run before any
        // notification arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cache.addNotification(n);
        assertFalse("attention none", parser.isShowing());

        Preferences.setNotifiAtteType(2);
        // The same notification added again under type 2 starts the signal.
        cache.addNotification(n);
        assertTrue(parser.isShowing());
        parser.setActive(false);
        assertFalse("uncover or a call stops it", parser.isShowing());

        // The signal restarts, then removing the only notification stops it.
        cache.addNotification(n);
        cache.removeNotification(n);
        assertFalse("nothing left to read", parser.isShowing());
    }
}
