/*
 * Test support that puts the caller-ID SDK into a known state before each test and then drives it.
 * start first nulls the static references of the SDK's wrapper and factory classes. It then fixes
 * Robolectric's connectivity state and creates the wrapper on the Robolectric application, so
 * start must run before recognize, which reuses that wrapper. recognize builds a PhoneInfo for one
 * number and hands it to the SDK with the test's callback, and await lets a test block until work
 * done on other threads shows up.
 */
package com.velroto.superyellowpage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveno.vservice.model.PhoneInfo;
import com.lanveno.vservice.velroto.VelrotoWrapper;
import com.velroto.superyellowpage.db.SQLiteOpenHelperFactory;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/** Starts the SDK the way the app does, on a fresh app, with the network set per test. */
final class YellowPageTestSupport {
    private YellowPageTestSupport() {
    }

    /** Forgets the SDK singletons of an earlier test, sets the network and initialises the SDK. */
    static Context start(boolean network, boolean wifi) throws Exception {
        // Runs before getInstance so that the wrapper and factories are rebuilt for this test
        // instead of reused from a previous one.
        clearStatics(VelrotoWrapper.class, SQLiteOpenHelperFactory.class, DAOBizFactory.class);
        Context context = RuntimeEnvironment.getApplication();
        setNetwork(context, network, wifi);
        // Called after setNetwork, so any network check made while the SDK starts sees this test's
        // state.
        VelrotoWrapper.getInstance(context);
        return context;
    }

    static void setNetwork(Context context, boolean network, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The Wi-Fi slot gets the connected info only when wifi is true, and the active network is
        // that same info or null. For example, start(false, true) leaves a Wi-Fi info registered
        // but no active network, while start(true, false) gives an active mobile network and an
        // empty Wi-Fi slot.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? info : null);
        shadowOf(cm).setActiveNetworkInfo(network ? info : null);
    }

    static RecognitionTelephone recognize(Context context, String number, RecognitionTagApi.RecognitionCallback cb) {
        PhoneInfo info = new PhoneInfo();
        info.mPhoneNumber = number;
        info.mCallType = 1;
        return VelrotoWrapper.getInstance(context).recognizePhone(info, cb);
    }

    /** Polls until the condition holds (work of the SDK's pool threads), at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Checks up to 200 times, 50 ms apart; an exception thrown by the condition ends the wait
        // and propagates to the caller.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        // One more check after the loop lets a condition that became true during the last sleep
        // still pass.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    private static void clearStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Static finals and primitive fields are skipped because Field.set with null would
                // throw for them, so only object references are reset.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && !f.getType().isArray()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
