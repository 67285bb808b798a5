/*
 * Runs the SDK's network jobs against a YellowPageServer started on a free local port from
 * stubs/yellowpage-data.json, with every host constant pointed at it. Lookups, batch queries,
 * marks, offline package updates, the location cache, home data, search and activation each go
 * through that server, and the tests assert both results and which paths the server received.
 * Background work is polled with await, while requests whose run() is called directly are done
 * before the next assertion. A few tests use a one-off HttpServer from answering to return a
 * cut-off or error body, and ids passed to the shared AsyncJobListener collect in events in
 * arrival order.
 */
package com.velroto.superyellowpage;

import static com.velroto.superyellowpage.YellowPageTestSupport.await;
import static com.velroto.superyellowpage.YellowPageTestSupport.recognize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.lanveno.stubs.YellowPageServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.pelnerix.android.common.job.AsyncJob;
import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.app.ApplicationMap;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.biz.offlinefile.HomeDataBiz;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.db.biz.TagDaoBiz;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.City;
import com.velroto.superyellowpage.modelbean.Groupon;
import com.velroto.superyellowpage.modelbean.HomeEntity;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.TagTelephone;
import com.velroto.superyellowpage.receiver.NetworkReceiver;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;
import com.velroto.superyellowpage.req.AuthenticationReq;
import com.velroto.superyellowpage.req.CategoryListReq;
import com.velroto.superyellowpage.req.OnlineHomeDataReq;
import com.velroto.superyellowpage.req.ShopCustomGrouponlineReq;
import com.velroto.superyellowpage.service.IntelligentCacheService;
import com.velroto.superyellowpage.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

/** The SDK's online jobs against the yellow-page stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YellowPageOnlineTest {
    private Context context;
    private YellowPageServer server;
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private final AsyncJobListener listener = new AsyncJobListener() {
        @Override
        public void update(int event, AsyncJob req) {
            events.add(event);
        }
    };

    @Before
    public void setUp() throws Exception {
        context = YellowPageTestSupport.start(true, false);
        // Port 0 lets the server bind any free port; getBaseUrl then carries that port.
        server = YellowPageServer.start(0, new File("stubs/yellowpage-data.json"));
        // The chained assignment points the API, mark and app hosts at the same server, so every
        // online job here talks to it.
        Constant.API_HOST = Constant.MARK_HOST = Constant.APP_HOST = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts exact matches only, so "resolvetel/" does not count "batchresolvetel/".
     */
    private int count(String path) {
        int n = 0;
        for (String p : server.received) {
            n += p.equals(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void unknownNumberIsRecognisedOnlineAndCached() throws Exception {
        final AtomicReference<RecognitionTelephone> online = new AtomicReference<RecognitionTelephone>();
        // An unknown number has no offline answer, so recognize returns null and the result
        // arrives later through recognitionSuccess.
        assertNull(recognize(context, "400-123-4567", new RecognitionTagApi.RecognitionCallback() {
            @Override
            public void recognitionSuccess(RecognitionTelephone telephone) {
                online.set(telephone);
            }

            @Override
            public void recognitionFailed() {
            }
        }));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return online.get() != null;
            }
        });
        assertEquals("顺丰速运", online.get().getName());
        // The same number without dashes now comes from the cache the online answer filled, which
        // the request count of 1 below confirms.
        RecognitionTelephone cached = recognize(context, "4001234567", null);
        assertEquals("顺丰速运", cached.getName());
        assertEquals("95338", cached.getOtherTels()[0].getTelNum());
        assertEquals(1, count("resolvetel/"));
    }

    @Test
    public void tooShortSecretFailsTheOnlineLookUp() throws Exception {
        // With this secret the lookup reports recognitionFailed and no resolvetel/ request reaches
        // the server.
        Constant.API_SECRET = "YOUR_API_SECRET";
        final AtomicReference<Boolean> failed = new AtomicReference<Boolean>();
        recognize(context, "4001234567", new RecognitionTagApi.RecognitionCallback() {
            @Override
            public void recognitionSuccess(RecognitionTelephone telephone) {
                failed.set(false);
            }

            @Override
            public void recognitionFailed() {
                failed.set(true);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.get() != null;
            }
        });
        assertTrue(failed.get());
        assertEquals(0, count("resolvetel/"));
    }

    private static CallLogItem item(String number) {
        CallLogItem item = new CallLogItem();
        item.setNumber(number);
        // Every item gets type 1; the batch tests vary only the number.
        item.setType(1);
        return item;
    }

    @Test
    public void batchComesBackInRequestOrder() {
        // Items 0 and 2 are the same number in two formats and get the same flag, while item 3
        // gets a result with no name.
        List<RecognitionTelephone> result = VelrotoApiFactory.createRecognitionTagApi(context).queryNumberInfoBatch(
                Arrays.asList(item("13912345678"), item("01087654321"), item("+86 139 1234 5678"), item("4009999999")), false);
        assertEquals("快递物流", result.get(0).getFlag().getType());
        assertEquals("北京协和医院", result.get(1).getName());
        assertEquals("快递物流", result.get(2).getFlag().getType());
        assertNull(result.get(3).getName());
        // All four items go out in one batchresolvetel/ request.
        assertEquals(1, count("batchresolvetel/"));
    }

    @Test
    public void markIsStoredAndUploadedOnWifi() throws Exception {
        YellowPageTestSupport.setNetwork(context, true, true);
        final TagDaoBiz marks = DAOBizFactory.createMarkDaoBiz(context);
        // tagTelNumber stores the mark and returns true; the upload happens afterwards, so the
        // test waits until no mark is pending.
        assertTrue(VelrotoApiFactory.createRecognitionTagApi(context).tagTelNumber("13800138000", "骚扰电话"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marks.getNonUploadedTels().isEmpty();
            }
        });
        assertEquals("骚扰电话", server.marks.get("13800138000"));
    }

    private void startCacheService() {
        // Starts the service with flags 0 and start id 1; its work then runs in the background
        // that await polls.
        Robolectric.buildService(IntelligentCacheService.class).create().startCommand(0, 1);
    }

    @Test
    public void pendingMarksUploadWhenCacheServiceRuns() throws Exception {
        YellowPageTestSupport.setNetwork(context, true, true);
        TagTelephone pending = new TagTelephone();
        pending.setNumber("95555");
        pending.setMarkTag("保险理财");
        // Inserting straight into the mark store leaves the mark pending, so only the cache
        // service run below uploads it.
        DAOBizFactory.createMarkDaoBiz(context).insert(pending);
        startCacheService();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "保险理财".equals(server.marks.get("95555"));
            }
        });
    }

    @Test
    public void newerOfflinePackageIsDownloadedUnzippedAndBroadcast() throws Exception {
        YellowPageTestSupport.setNetwork(context, true, true);
        startCacheService();
        // Waits for the version to reach 2 and for a broadcast, as both come with the update.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VelrotoApiFactory.createFileDecoderApi(context).getCurrentOfflineFileVersion() == 2
                        && !shadowOf((Application) context).getBroadcastIntents().isEmpty();
            }
        });
        assertEquals(Constant.ACTION_UPDATE_OFFLINE_FILE, shadowOf((Application) context).getBroadcastIntents().get(0).getAction());
        // The downloaded archive is gone once unzipped.
        assertFalse(new File(Constant.APP_DB_PATH, "0_YOUR.zip").exists());
        // The network is off from here, so these answers must come from the new package on disk.
        YellowPageTestSupport.setNetwork(context, false, false);
        assertEquals("顺丰速运", recognize(context, "95338", null).getName());
        assertEquals("南京移动", recognize(context, "13912340000", null).getLocation());
        // Running initOfflineFile again keeps version 2 rather than going back to the bundled 1.
        VelrotoApiFactory.createFileDecoderApi(context).initOfflineFile();
        assertEquals(2, VelrotoApiFactory.createFileDecoderApi(context).getCurrentOfflineFileVersion());
    }

    @Test
    public void packageUpdateRenewsTheCityList() throws Exception {
        // Before the update this number resolves from the bundled data.
        assertEquals("北京移动", recognize(context, "13800138000", null).getLocation());
        YellowPageTestSupport.setNetwork(context, true, true);
        // The receiver queues a start of the cache service, and the service is built from that
        // queued intent rather than a fresh one.
        new NetworkReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.buildService(IntelligentCacheService.class, shadowOf((Application) context).getNextStartedService())
                .create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf((Application) context).getBroadcastIntents().isEmpty();
            }
        });
        YellowPageTestSupport.setNetwork(context, false, false);
        // Offline after the update, this number's location comes from the new data.
        assertEquals("南京移动", recognize(context, "13912340000", null).getLocation());
    }

    @Test
    public void localCacheFollowsTheDeviceLocation() throws Exception {
        YellowPageTestSupport.setNetwork(context, true, true);
        Location shanghai = new Location(LocationManager.NETWORK_PROVIDER);
        shanghai.setLatitude(31.23);
        shanghai.setLongitude(121.47);
        // The shadow returns these coordinates as the last known network location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, shanghai);
        startCacheService();
        // Runs main-looper tasks due within the next 60 seconds, so delayed work posted by the
        // service gets to start.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // The test treats this index file under icache as the sign that the location cache
        // download finished.
        final File index = new File(Constant.APP_DB_PATH, "icache/d_bkwd_it.dat");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return index.exists();
            }
        });
        YellowPageTestSupport.setNetwork(context, false, false);
        assertEquals("浦东图书馆", recognize(context, "021-61234567", null).getName());
    }

    @Test
    public void connectivityStartsTheCacheService() {
        new NetworkReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // getNextStartedService removes the intent it returns, so the later null means no new
        // start was queued.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(IntelligentCacheService.class.getName(), started.getComponent().getClassName());
        YellowPageTestSupport.setNetwork(context, false, false);
        new NetworkReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf((Application) context).getNextStartedService());
    }

    @Test
    public void onlineGroupBuyDealsAreStoredForTheShop() {
        // run() is called directly, so the deals are stored before the read below.
        new ShopCustomGrouponlineReq(context, "s4001").run();
        // the shop detail reads its deals from this store
        List<Groupon> deals = DAOBizFactory.createGrouponDaoBiz(context).getAllGrouponByShopId("s4001");
        assertEquals("同城快递 9 元", deals.get(0).getTitle());
        assertTrue(deals.get(0).isRefund());
    }

    @Test
    public void homeDataAndCityListComeFromTheService() throws Exception {
        final AtomicReference<HomeEntity> online = new AtomicReference<HomeEntity>();
        HomeDataBiz home = LogicBizFactory.createHomeDataBiz(context);
        // Returns the stored home data at once and later calls onSuccess with the server's answer.
        HomeEntity local = home.getLocalHomeData(new AsyncDataCallback<HomeEntity>() {
            @Override
            public void onSuccess(HomeEntity data) {
                online.set(data);
            }

            @Override
            public void onFailed() {
            }
        });
        assertEquals(4, local.getCategories().size());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The city list loads in the same run, so both must be ready.
                return online.get() != null && ApplicationMap.getInstance().cityList.size() == 4;
            }
        });
        assertEquals("医院", online.get().getCategories().get(4));
        assertEquals("南京", ApplicationMap.getInstance().cityList.get(3).getName());
        // The online answer replaced the stored data, which now has 5 categories instead of 4.
        assertEquals(5, home.getLocalHomeData(false).getCategories().size());
    }

    @Test
    public void merchantSearch() {
        // The listener is passed to the constructor and added again, yet exactly one event, 27, is
        // expected.
        CategoryListReq req = new CategoryListReq(context, server.getBaseUrl() + "list/?q=%E9%93%B6%E8%A1%8C", listener);
        req.addListener(listener);
        req.run();
        assertEquals(Arrays.asList(27), events);
        assertEquals(2, req.getEntity().getMerchants().size());
        assertEquals("工商银行朝阳支行", req.getEntity().getMerchants().get(0).getName());
    }

    @Test
    public void searchStillWorksAfterTwentyFailedAnswers() {
        for (int i = 0; i < 20; i++) {
            // Twenty requests to a path the server does not serve.
            new CategoryListReq(context, server.getBaseUrl() + "gone/", listener).run();
        }
        CategoryListReq req = new CategoryListReq(context, server.getBaseUrl() + "list/?q=%E9%93%B6%E8%A1%8C", listener);
        req.addListener(listener);
        req.run();
        // The earlier failures left no event in the list and did not stop the next search.
        assertEquals(Arrays.asList(27), events);
        assertEquals(2, req.getEntity().getMerchants().size());
    }

    @Test
    public void aSearchAnswerCutOffInTheMiddleFails() throws Exception {
        // Fetches the real search answer first, so the cut-off body starts with a valid line.
        InputStream in = new URL(server.getBaseUrl() + "list/?q=%E9%93%B6%E8%A1%8C&start=0&size=20").openStream();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(in.readAllBytes());
        in.close();
        // more than the reader's buffers, so the search's own line is read before the end fails
        gzip.write(("\n" + " ".repeat(40000)).getBytes("UTF-8"));
        gzip.close();
        byte[] body = zipped.toByteArray();
        // the answer ends before the gzip trailer
        HttpServer cut = answering(Arrays.copyOf(body, body.length - 8), true);
        try {
            CategoryListReq req = new CategoryListReq(context,
                    "http://127.0.0.1:" + cut.getAddress().getPort() + "/list/", listener);
            req.addListener(listener);
            req.run();
            // A body that fails part way gives event 70 and no entity, even though its first line
            // was read.
            assertEquals(Arrays.asList(70), events);
            assertNull(req.getEntity());
        } finally {
            cut.stop(0);
        }
    }

    @Test
    public void anErrorAnswerForTheCityListFallsBackToTheOfflineList() throws Exception {
        // Well formed JSON with a non-zero status, so the HTTP call succeeds while the answer
        // reports an error.
        HttpServer error = answering("{\"status\":1,\"message\":\"wrong api key\"}".getBytes("UTF-8"), false);
        try {
            Constant.APP_HOST = "http://127.0.0.1:" + error.getAddress().getPort() + "/";
            // Emptying the list makes the 5 entries awaited below come only from the offline
            // fallback.
            ApplicationMap.getInstance().cityList = new ArrayList<City>();
            LogicBizFactory.createCityDataBiz().requestCityList();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ApplicationMap.getInstance().cityList.size() == 5;
                }
            });
            assertEquals("杭州", ApplicationMap.getInstance().cityList.get(4).getName());
        } finally {
            error.stop(0);
        }
    }

    /** A server that answers every request with 200 and this body. */
    private static HttpServer answering(final byte[] body, final boolean gzip) throws IOException {
        // Port 0 again binds a free port; backlog 0 leaves the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (gzip) {
                    // The header tells the client to gunzip the body.
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                }
                // A positive length sends a fixed Content-Length equal to the body's size.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        http.start();
        return http;
    }

    @Test
    public void accountActivation() {
        AuthenticationReq ok = new AuthenticationReq("246810", context);
        ok.addListener(listener);
        ok.run();
        AuthenticationReq wrong = new AuthenticationReq("111111", context);
        wrong.addListener(listener);
        wrong.run();
        // The correct code gives 1002, the wrong one 1003.
        assertEquals(Arrays.asList(1002, 1003), events);
        // The cookie stored by the good activation survives the failed one.
        assertEquals("auth_id=u-1001; auth_cookie=c0ffee", Constant.SET_COOKIE_VAL);
    }

    @Test
    public void withoutNetworkEachCallFails() {
        YellowPageTestSupport.setNetwork(context, false, false);
        // The server is stopped as well, so a call that ignored the network state would still
        // fail.
        server.stop();
        OnlineHomeDataReq home = new OnlineHomeDataReq(context, null);
        home.addListener(listener);
        home.run();
        ShopCustomGrouponlineReq groupon = new ShopCustomGrouponlineReq(context, "s4001");
        groupon.addListener(listener);
        groupon.run();
        CategoryListReq search = new CategoryListReq(context, server.getBaseUrl() + "list/", listener);
        search.addListener(listener);
        search.run();
        AuthenticationReq activation = new AuthenticationReq("246810", context);
        activation.addListener(listener);
        activation.run();
        // Home data and group-buy deals each give 95, search gives 70 and activation 1003.
        assertEquals(Arrays.asList(95, 95, 70, 1003), events);
        assertNull(VelrotoApiFactory.createFileDecoderApi(context).checkPkgUpdate(context));
        // With no network the batch gives a null for each item instead of throwing.
        assertEquals(Arrays.asList(null, null), VelrotoApiFactory.createRecognitionTagApi(context)
                .queryNumberInfoBatch(Arrays.asList(item("4001234567"), item("01087654321")), false));
    }
}
