/*
 * Robolectric tests of what the boot-completed broadcast does. With an activated session, the
 * cover service starts five seconds after boot and the process lives on. Without activation, the
 * process is killed and no service starts.
 */
package com.lanveno.vservice.receiver;

import static com.lanveno.vservice.CoverTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.lanveno.vservice.CoverTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheServiceFiveSecondsLaterForAVerifiedSession() {
        CoverTestSupport.activate(1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Idling 4900 ms of main-looper time stops 100 ms short of the five-second mark, so no
        // service is queued yet. The next 100 ms reaches 5000 ms and the start appears.
        idle(4900);
        assertNull(shadowOf(app).peekNextStartedService());
        idle(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoverTestSupport.SERVICE, started.getComponent().getClassName());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void bootEndsTheProcessWithoutActivation() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // No activate call is made here, so the session is unverified. 6000 ms of idling covers
        // the same wait before the process is checked.
        idle(6000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
