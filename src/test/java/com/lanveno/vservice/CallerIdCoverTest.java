/*
 * Rings the phone with numbers no contact has, with no active network, and reads the two lines the
 * cover's call page shows. setUp clears the cached static state of the caller-ID wrapper and its
 * database factories, grants the cover's permissions, installs the fake contacts provider, and
 * only then starts VService and closes the cover with the hall sensor. Each ring() call rings,
 * lets the app's second looper and the main looper settle, reads the name and info views, and
 * hangs up so the next ring starts from the idle cover.
 */
package com.lanveno.vservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.vservice.call.FakeProvider;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.velroto.VelrotoWrapper;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** A ringing call from a number no contact has: the call screen shows what the caller-ID SDK knows offline. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdCoverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VService> service;

    @Before
    public void setUp() throws Exception {
        // Sets every static, non-final, non-array field of these three classes to null, so objects
        // cached by an earlier test in the same class loader are built anew for this one.
        for (Class<?> c : new Class<?>[]{VelrotoWrapper.class, SQLiteOpenHelperFactory.class, DAOBizFactory.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isArray()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        CoverTestSupport.grantCoverPermissions();
        CoverTestSupport.activate(1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        FakeProvider.install();
        // With no active network, the name, flag and location must come from the SDK's offline
        // data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        android.hardware.Sensor hall = CoverTestSupport.addHallSensor();
        // The sensor is added before the service starts and the cover is closed after it, so the
        // listener the service registers is there to receive the hall event.
        service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        CoverTestSupport.hall(hall, 0);
    }

    @After
    public void tearDown() {
        service.destroy();
        CoverDetector.getInstance().release();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String[] ring(String number) {
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Alternates the app's second looper with 500 ms of main looper time, twice, so work that
        // either one hands to the other also runs before the page is read.
        for (int i = 0; i < 2; i++) {
            shadowOf(VAppImpl.getApp().getSecondLooper()).idle();
            CoverTestSupport.idle(500);
        }
        android.view.View view = PageManager.getInstance().getCurrentPage().getView();
        String[] shown = {((TextView) view.findViewById(R.id.tx_call_name)).getText().toString(),
                ((TextView) view.findViewById(R.id.tx_call_info)).getText().toString()};
        // Hanging up and idling returns the cover to its idle state, so the next ring() in the
        // same test opens a fresh call page.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(VAppImpl.getApp().getSecondLooper()).idle();
        CoverTestSupport.idle(1000);
        return shown;
    }

    @Test
    public void ringingCallShowsNameFlagOrLocation() {
        // Index 0 is the name line and index 1 the info line: the service number shows a name, the
        // tagged number its flag and count, the mobile number its location.
        assertEquals("中国移动客服", ring("10086")[0]);
        assertEquals("骚扰电话 56 people tagged this number", ring("021-6400 1234")[1]);
        assertEquals("北京移动", ring("13800138000")[1]);
    }
}
