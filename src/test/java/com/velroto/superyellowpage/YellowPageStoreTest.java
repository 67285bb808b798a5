/*
 * Checks the SDK's local stores through the DaoBiz objects from DAOBizFactory, plus the request
 * that reads the system call log. Each test writes through a store and reads back through the same
 * store, checking how numbers are normalised, how duplicates are handled and in what order lists
 * return. CallLogProvider is registered under the call log authority so the call record request
 * reads a fixed set of rows.
 */
package com.velroto.superyellowpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import com.pelnerix.android.common.job.AsyncJob;
import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.db.biz.InterceptDaoBiz;
import com.velroto.superyellowpage.db.biz.RecognizeDaoBiz;
import com.velroto.superyellowpage.db.biz.TagDaoBiz;
import com.velroto.superyellowpage.modelbean.CallLogBean;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.TagTelephone;
import com.velroto.superyellowpage.modelbean.TelephoneFlag;
import com.velroto.superyellowpage.modelbean.TelephoneNum;
import com.velroto.superyellowpage.req.CallRecordsReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's stored data, each through its DaoBiz: marks and tag categories, favourites and history, keywords, call records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YellowPageStoreTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The same start as the offline test, with both flags false.
        context = YellowPageTestSupport.start(false, false);
    }

    private static TagTelephone mark(String number, String tag) {
        TagTelephone t = new TagTelephone();
        t.setNumber(number);
        t.setMarkTag(tag);
        return t;
    }

    @Test
    public void marksAndTagCategories() {
        TagDaoBiz marks = DAOBizFactory.createMarkDaoBiz(context);
        assertTrue(marks.insert(mark("10010", "骚扰电话")) > 0);
        // A second mark for the same number replaces the first tag, so two numbers give two rows.
        marks.insert(mark("10010", "快递物流"));
        marks.insert(mark("10000", "推销员"));
        assertEquals(2, marks.getAll().size());
        // getTagByNumber gives the tag category id, "4" for the later tag of 10010 and "8" for
        // 10000.
        assertEquals("4", marks.getTagByNumber("10010").getId());
        assertEquals("快递物流", marks.getTagByNumber("10010").getName());
        assertEquals("8", marks.getTagByNumber("10000").getId());
        // Both marks are still pending, since nothing has run an upload.
        assertEquals(2, marks.getNonUploadedTels().size());
        assertTrue(marks.delete("10000"));
        assertEquals(Collections.singleton("10010"), marks.getAllMarkNums().keySet());
        // Deleting marks leaves the tag categories, which number 8.
        assertEquals(8, DAOBizFactory.createTagCatDaoBiz(context).getAll().size());
    }

    private static RecognitionTelephone entity(String number, String name) {
        RecognitionTelephone rt = new RecognitionTelephone();
        TelephoneNum tel = new TelephoneNum();
        tel.setTelNum(number);
        rt.setTel(tel);
        rt.setName(name);
        return rt;
    }

    @Test
    public void favouritesAndHistory() throws Exception {
        RecognizeDaoBiz store = DAOBizFactory.createRecognizeDaoBiz(context);
        RecognitionTelephone flagged = entity("+86 138 0013 8000", "A");
        TelephoneFlag flag = new TelephoneFlag();
        flag.setType("诈骗电话");
        flag.setNum(9);
        flagged.setFlag(flag);
        // Stored with spaces and the +86 prefix but read below by the bare eleven digits, so
        // insert and lookup normalise the same way.
        store.insert(flagged);
        store.insert(entity("95588", "B"));
        assertEquals("A", store.getRecognitionEntity("13800138000").getName());
        // getFlag turns the flag text into a numeric type, 3 here, and returns the count as the
        // string "9".
        assertEquals(3, store.getFlag("13800138000").getType());
        assertEquals("9", store.getFlag("13800138000").getNumber());

        // Only stored numbers can be favourited: 10000 was never inserted, while a dashed form of
        // the stored number works.
        assertFalse(store.addFavoriteTelephone("10000"));
        assertTrue(store.addFavoriteTelephone("138-0013-8000"));
        assertTrue(store.isFavorited("13800138000"));
        assertEquals(1, store.queryFavoriteList().size());
        assertTrue(store.cancelFavoriteTelephone("13800138000"));
        assertEquals(0, store.queryFavoriteList().size());

        store.addHistory("13800138000");
        // The pause gives the two history entries different times; the list is newest first, so
        // 95588 comes back first.
        Thread.sleep(5);
        store.addHistory("95588");
        List<RecognitionTelephone> history = store.queryHistoryList();
        assertEquals("95588", history.get(0).getTel().getTelNum());
        assertEquals(2, history.size());
        assertTrue(store.clearHistoryByNumber("95588"));
        assertEquals(1, store.queryHistoryList().size());
        assertTrue(store.clearAllHistories());
        assertEquals(0, store.queryHistoryList().size());
        // Removes the entity for 95588, leaving the one for the first number.
        assertTrue(store.delete("95588"));
        assertEquals(1, store.getAllRecognitionTelephones().size());
    }

    @Test
    public void interceptionKeywords() {
        InterceptDaoBiz keywords = DAOBizFactory.createInterceptDaoBiz(context);
        keywords.insert("贷款");
        // A repeated keyword is kept once, and the order of first insertion holds.
        keywords.insert("贷款");
        keywords.insert("发票");
        assertEquals(Arrays.asList("贷款", "发票"), keywords.getInterceptKeywords());
        assertTrue(keywords.find("发票"));
        assertTrue(keywords.delete("发票"));
        // Deleting a keyword that is already gone returns false.
        assertFalse(keywords.delete("发票"));
        assertEquals(Collections.singletonList("贷款"), keywords.getInterceptKeywords());
    }

    /** A call log holding two calls of 13800138000 and one of another number. */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor rejects rows whose length differs from the projection, so the request
            // must ask for seven columns in the order of these rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[][] calls = {{"13800138000", "Li", 1, "1700000000000", 75, 1, 1},
                    {"13800138000", "Li", 3, "1700000100000", 0, 1, 2}, {"95588", null, 2, "1700000200000", 30, 1, 3}};
            for (Object[] call : calls) {
                // Only rows whose number equals the first selection argument come back, so two
                // rows are returned only if the request passes the normalised number.
                if (call[0].equals(args[0])) {
                    cursor.addRow(call);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void callRecordsOfANumber() throws Exception {
        // Registers the provider under CallLog.AUTHORITY so call log queries reach it.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        final CountDownLatch done = new CountDownLatch(1);
        final int[] event = {0};
        CallRecordsReq req = LogicBizFactory.createCallRecordsBiz(context).readCallRecords(new AsyncJobListener() {
            @Override
            public void update(int id, AsyncJob job) {
                event[0] = id;
                done.countDown();
            }
        }, "+86 138 0013 8000", null);
        // The request finishes in the background; the latch waits up to 10 seconds for its
        // listener.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(10, event[0]);
        List<CallLogBean> calls = req.getList();
        assertEquals(2, calls.size());
        // The first call's 75 seconds come back as formatted duration text, and the second call's
        // 0 as its own fixed text.
        assertEquals("1分15秒", calls.get(0).getDuration());
        assertEquals("未接通", calls.get(1).getDuration());
        // The date string from the row is parsed into a long.
        assertEquals(1700000000000L, calls.get(0).getDate());
    }
}
