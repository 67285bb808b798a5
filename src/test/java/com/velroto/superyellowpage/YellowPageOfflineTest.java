/*
 * Exercises the SDK without network: starting it through YellowPageTestSupport.start, installing
 * its bundled data files into app storage, recognising numbers from that data, and the Utils rules
 * that normalise and classify numbers. Each test gets a fresh context from setUp, and recognize is
 * the shared helper that returns the offline result, or null, and takes an optional callback.
 */
package com.velroto.superyellowpage;

import static com.velroto.superyellowpage.YellowPageTestSupport.recognize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;
import com.velroto.superyellowpage.utils.Constant;
import com.velroto.superyellowpage.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** Initialising the SDK, installing the bundled data and recognising numbers offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YellowPageOfflineTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Both flags are false here; the online tests pass true as the first.
        context = YellowPageTestSupport.start(false, false);
    }

    @Test
    public void initInstallsBundledDataInAppStorage() {
        File dir = new File(context.getFilesDir(), "vkei/velroto/zd28");
        // APP_DB_PATH is the same directory with a trailing slash.
        assertEquals(dir.getPath() + "/", Constant.APP_DB_PATH);
        assertEquals(context.getString(com.lanveno.vservice.meizu.R.string.velroto_api_key), Constant.API_KEY);
        for (String name : new String[]{"city.json", "c0.json", "d0.dat", "d0_it.dat", "mobiloc.dat", "logo"}) {
            assertTrue(name, new File(dir, name).exists());
        }
        // An archive with this name is not left in the directory after init.
        assertFalse(new File(dir, "0_YOUR_1.zip").exists());
        // The bundled data reports version 1; the online tests expect 2 after an update.
        assertEquals(1, VelrotoApiFactory.createFileDecoderApi(context).getCurrentOfflineFileVersion());
    }

    @Test
    public void numberInTableGivesNameAndFlag() {
        assertEquals("中国移动客服", recognize(context, "10086", null).getName());
        // A number in the table can carry a flag without a name: this one has only a location, a
        // flag type and a count of 56.
        RecognitionTelephone flagged = recognize(context, "021-6400 1234", null);
        assertNull(flagged.getName());
        assertEquals("上海", flagged.getLocation());
        assertEquals("骚扰电话", flagged.getFlag().getType());
        assertEquals(56, flagged.getFlag().getNum());
    }

    @Test
    public void otherNumbersGetTheirLocationAndNoNetworkFailsTheRefresh() {
        final AtomicBoolean failed = new AtomicBoolean();
        // A mobile number missing from the table still gets its location, and its number comes
        // back with the country code, spaces and dashes removed.
        RecognitionTelephone mobile = recognize(context, "+86 138-0013-8000", new RecognitionTagApi.RecognitionCallback() {
            @Override
            public void recognitionSuccess(RecognitionTelephone telephone) {
            }

            @Override
            public void recognitionFailed() {
                failed.set(true);
            }
        });
        assertEquals("北京移动", mobile.getLocation());
        assertEquals("13800138000", mobile.getTel().getTelNum());
        // Checked right after recognize returns, so the failed refresh must already have been
        // reported.
        assertTrue(failed.get());
        assertEquals("深圳", recognize(context, "0755-83765566", null).getLocation());
        assertEquals("北京", recognize(context, "010 65529988", null).getLocation());
        // Numbers with no table entry and no location match give null, not an empty result.
        assertNull(recognize(context, "13700000000", null));
        assertNull(recognize(context, "4009876543", null));
        // A local number without an area code has no city until the locationCityId preference is
        // set; with it set to 2 the same number resolves.
        assertNull(recognize(context, "83765566", null));
        context.getSharedPreferences(Constant.SHAREPREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt("locationCityId", 2).commit();
        assertEquals("上海", recognize(context, "83765566", null).getLocation());
    }

    @Test
    public void numberRules() {
        // trimTelNum strips the +86, 0086, 86 and 17951 prefixes along with spaces, dashes and
        // brackets, keeps the leading 0 of an area code, and returns null for null.
        assertEquals("13800138000", Utils.trimTelNum("+86 138-0013-8000"));
        assertEquals("13800138000", Utils.trimTelNum("0086 13800138000"));
        assertEquals("13800138000", Utils.trimTelNum("8613800138000"));
        assertEquals("13800138000", Utils.trimTelNum("17951 13800138000"));
        assertEquals("01065529988", Utils.trimTelNum("(010) 6552-9988"));
        assertEquals("10086", Utils.trimTelNum("10086"));
        assertNull(Utils.trimTelNum(null));
        // isMobiPhoneNum needs eleven digits: ten digits fail, and so does an eleven digit number
        // beginning 123.
        assertTrue(Utils.isMobiPhoneNum("19912345678"));
        assertFalse(Utils.isMobiPhoneNum("1231234567"));
        assertFalse(Utils.isMobiPhoneNum("12312345678"));
        // isFixedPhoneNumber accepts a bare local number but not one with an area code or a five
        // digit service number.
        assertTrue(Utils.isFixedPhoneNumber("6552998"));
        assertFalse(Utils.isFixedPhoneNumber("01065529988"));
        assertFalse(Utils.isFixedPhoneNumber("10086"));
    }
}
