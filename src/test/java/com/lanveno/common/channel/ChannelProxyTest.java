/*
 * Robolectric tests that drive the app's channel proxy against a real HTTP server on the loopback
 * address and a free port. The server records each JSON request body, counts arrivals, and can
 * hold every reply behind a latch, which lets tests fill the proxy's queue or cancel a call while
 * it is on the wire. Replies are fixed: the position path gets a success body with start 3 and end
 * 9, and any other path gets an error head with code 4001.
 */
package com.lanveno.common.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanveno.common.channel.net.HttpClientManager;
import com.lanveno.common.channel.protocol.MsgBody;
import com.lanveno.vservice.ApiConstants;
import com.lanveno.vservice.VAppImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The server channel against a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ChannelProxyTest {
    private HttpServer server;
    private final List<JsonObject> requests = new ArrayList<>();
    private final AtomicInteger arrived = new AtomicInteger();
    /**
     * Starts open with a count of zero, so replies go out at once; tests that need requests held
     * swap in a one-count latch before sending. It is volatile because the server's handler
     * threads read it.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the cached pool lets held requests wait on the
        // latch without keeping later ones from arriving.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            JsonObject req = JsonParser.parseString(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            synchronized (requests) {
                requests.add(req);
            }
            arrived.incrementAndGet();
            try {
                // Each request is counted before it waits here until the gate opens or 5 seconds
                // pass, so arrived tells a test how many requests the server holds.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            String path = exchange.getRequestURI().getPath();
            String reply = path.equals("/site/getpos")
                    ? "{\"head\":{\"errorcode\":0,\"errormsg\":null},\"body\":{\"start\":3,\"end\":9}}"
                    : "{\"head\":{\"errorcode\":4001,\"errormsg\":\"refused\"},\"body\":null}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConstants.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        ApiConstants.serverUrl = null;
        server.stop(0);
    }

    private ChannelCallback<MsgBody.GetIndexRsp> callback() {
        return new ChannelCallback<MsgBody.GetIndexRsp>() {
            @Override
            public void onSuccess(String cmd, MsgBody.GetIndexRsp result) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(cmd + " ok " + result.getStart() + "-" + result.getEnd());
            }

            @Override
            public void onFailure(String cmd, int errCode, String errMsg) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(cmd + " " + errCode + " " + errMsg);
            }
        };
    }

    private void request(String path) {
        VAppImpl.getApp().getChannelProxy().request(path, new MsgBody.BaseMsg(), callback(), MsgBody.GetIndexRsp.class);
    }

    private void awaitResults(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Pumps the main looper so posted callbacks run, and gives up after 30 seconds; the assert
        // then fails with the count actually reached.
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
    }

    @Test
    public void successAndServerErrorReachTheCallbacksOnTheMainThread() throws Exception {
        // Each request waits for its result before the next one is sent, so results and recorded
        // bodies are in send order.
        request(ApiConstants.positionPath);
        awaitResults(1);
        request(ApiConstants.verifyPath);
        awaitResults(2);
        assertEquals("site/getpos ok 3-9", results.get(0));
        assertEquals("site/verify 4001 refused", results.get(1));
        JsonObject head = requests.get(0).getAsJsonObject("head");
        assertEquals("site/getpos", head.get("cmd").getAsString());
        // The head carries the command path and a sequence number, 1 for the first request here
        // and 2 for the second.
        assertEquals(1, head.get("seq").getAsInt());
        assertEquals(2, requests.get(1).getAsJsonObject("head").get("seq").getAsInt());
    }

    @Test
    public void noNetworkAndUnreachableServerGiveLocalCodes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the proxy answers -1001 without sending, which arrived staying at
        // 0 confirms.
        shadowOf(cm).setActiveNetworkInfo(null);
        request(ApiConstants.positionPath);
        awaitResults(1);
        assertEquals("site/getpos -1001 " + ErrorMessages.getErrorMessage(-1001), results.get(0));
        assertEquals(0, arrived.get());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // With the network back but the server stopped, the code becomes -1002 instead.
        server.stop(0);
        request(ApiConstants.positionPath);
        awaitResults(2);
        assertEquals("site/getpos -1002 " + ErrorMessages.getErrorMessage(-1002), results.get(1));
    }

    @Test
    public void atMostSixteenCommandsWaitInTheQueue() throws Exception {
        // With 4 requests held on the server, 17 more exceed a queue of 16 by one, so exactly one
        // gets -1006 at once; once the gate opens the other 20 succeed and 20 reach the server.
        gate = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            request(ApiConstants.positionPath);
        }
        long end = System.currentTimeMillis() + 5000;
        while (arrived.get() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 17; i++) {
            request(ApiConstants.positionPath);
        }
        awaitResults(1);
        assertEquals("site/getpos -1006 " + ErrorMessages.getErrorMessage(-1006), results.get(0));
        gate.countDown();
        awaitResults(21);
        assertEquals(20, arrived.get());
        assertTrue(results.subList(1, 21).stream().allMatch(r -> r.equals("site/getpos ok 3-9")));
    }

    @Test
    public void cancellingAPathStopsItsRequestInFlight() throws Exception {
        gate = new CountDownLatch(1);
        request(ApiConstants.positionPath);
        long end = System.currentTimeMillis() + 5000;
        while (arrived.get() < 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Cancelling by path while the server holds the reply gives -1005; the gate opens only
        // after that result, so the reply cannot win the race.
        HttpClientManager.getInstance().cancelCalls(ApiConstants.positionPath);
        awaitResults(1);
        gate.countDown();
        assertEquals("site/getpos -1005 " + ErrorMessages.getErrorMessage(-1005), results.get(0));
    }
}
