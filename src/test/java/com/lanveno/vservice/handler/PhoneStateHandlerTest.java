/*
 * Drives PhoneStateHandler with call-state events and outgoing-call broadcasts and records each
 * listener call as "slot:state:callType:number". The handler looks numbers up on the app's second
 * looper and then notifies listeners on the main looper, so every step drains both loopers in that
 * order before reading the last record. With the telephony constants IDLE 0, RINGING 1 and OFFHOOK
 * 2, "1:2:1:100" reads as slot 1 off-hook, call type 1, number 100.
 */
package com.lanveno.vservice.handler;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.model.PhoneInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The two call slots: which slot an event changes, and what each slot then reports. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateHandlerTest {
    private PhoneStateHandler handler;
    /**
     * Holds listener records in order; event clears it first, so only one event's records remain.
     */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void setUp() {
        // offline: the caller-ID look-ups stay local
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        handler = PhoneStateHandler.getInstance();
        handler.addStateListener(new PhoneStateHandler.OnCallStateChangedListener() {
            @Override
            public void onCallStateChanged(PhoneInfo info) {
                seen.add(info.mSeqId + ":" + info.mState + ":" + info.mCallType + ":" + info.mPhoneNumber);
            }
        });
        idle(); // the state telephony reports on registration
    }

    @After
    public void tearDown() {
        handler.release();
    }

    /**
     * Returns the last record, or null when the event produced no listener call.
     */
    private String event(int state, String number) {
        seen.clear();
        handler.onCallStateChanged(state, number);
        idle();
        return seen.isEmpty() ? null : seen.get(seen.size() - 1);
    }

    /** The number look-ups run on the second looper, then dispatch on the main one. */
    private static void idle() {
        shadowOf(VAppImpl.getApp().getSecondLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitingCallTakesTheSecondSlotAndIdleClearsBoth() {
        // A first ringing call takes slot 1 with call type 1.
        assertEquals("1:1:1:100", event(CALL_STATE_RINGING, "100"));
        assertEquals("answered, empty number keeps slot 1", "1:2:1:100", event(CALL_STATE_OFFHOOK, ""));
        assertFalse(handler.isDualCall());

        // A second ringing call while slot 1 is off-hook goes to slot 2, and slot 1 stays primary
        // in its off-hook state.
        event(CALL_STATE_RINGING, "200");
        assertTrue(seen.toString(), seen.contains("2:1:1:200"));
        assertTrue(handler.isDualCall());
        assertEquals(CALL_STATE_OFFHOOK, handler.getPrimaryPhoneInfo().mState);

        assertEquals("an event with slot 2's number changes slot 2", "2:2:1:200", event(CALL_STATE_OFFHOOK, "200"));

        // Idle with an empty number ends the call: slot 1 reports state 0 with its old number,
        // then both slots are cleared and the primary number becomes empty.
        assertEquals("1:0:1:100", event(CALL_STATE_IDLE, ""));
        assertTrue(handler.isIdle());
        assertFalse(handler.isDualCall());
        assertEquals("", handler.getPrimaryPhoneInfo().mPhoneNumber);
    }

    @Test
    public void outgoingCallRingsUntilTheCallIsActive() {
        // The outgoing-call broadcast supplies the dialled number, which then carries call type 2.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "300"));
        idle();

        // Going off-hook after dialling still reports state 1 until the active broadcast arrives.
        assertEquals("dialled, not yet connected", "1:1:2:300", event(CALL_STATE_OFFHOOK, "300"));

        seen.clear();
        // The active broadcast moves slot 1 to state 2 and stamps its off-hook time.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("mz_action.call.state.active"));
        idle();
        assertEquals("1:2:2:300", seen.get(seen.size() - 1));
        assertTrue(handler.getPrimaryPhoneInfo().mOffhookTime > 0);

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "400"));
        // Only the main looper is drained: the broadcast by itself puts the second dialled number
        // into slot 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a second dialled call rings in slot 2", handler.isDualCall());
    }

    @Test
    public void aCallEndedWithNoListenerLeavesNothingForTheNextCall() {
        // Releases the instance set up with the listener, so the new instance has none.
        handler.release();
        handler = PhoneStateHandler.getInstance();
        idle();
        handler.onCallStateChanged(CALL_STATE_RINGING, "100");
        idle();
        handler.onCallStateChanged(CALL_STATE_IDLE, "");
        idle();
        // Even with no listener to receive the idle event, the number and call type are reset to
        // "" and 0.
        assertEquals("", handler.getPrimaryPhoneInfo().mPhoneNumber);
        assertEquals(0, handler.getPrimaryPhoneInfo().mCallType);
    }
}
