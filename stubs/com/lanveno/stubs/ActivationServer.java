/*
 * Stand-in for the product's activation (licence) server, which is not available. It answers the
 * channel's `site/getpos` and `site/verify` commands on 127.0.0.1, in the JSON envelope the channel
 * reads ({"head":{"errorcode","errormsg",...},"body":...}), and ALWAYS refuses: every answer carries
 * a nonzero error code and message, so no activation can succeed through it.
 */
package com.lanveno.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivationServer implements HttpHandler {

    public static final int REFUSED_CODE = 4001;
    public static final String REFUSED_MESSAGE =
            "Activation refused: this product code cannot be activated on this server.";

    private final HttpServer server;
    /** Commands received, in order, e.g. "site/getpos". */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    private ActivationServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0 picks a free one). Point the app's
     * server setting at {@link #getBaseUrl()}.
     */
    public static ActivationServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ActivationServer stand = new ActivationServer(http);
        http.createContext("/", stand);
        http.start();
        return stand;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = commandOf(exchange.getRequestURI());
        JsonObject head = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(readAll(exchange.getRequestBody())).getAsJsonObject();
            JsonObject reqHead = request.getAsJsonObject("head");
            if (reqHead != null && reqHead.has("seq")) {
                head.add("seq", reqHead.get("seq"));
            }
        } catch (RuntimeException e) {
            // an unreadable request is refused like any other
        }
        int status = 200;
        if (path.equals("site/getpos") || path.equals("site/verify")) {
            received.add(path);
            head.addProperty("cmd", path);
            head.addProperty("errorcode", REFUSED_CODE);
            head.addProperty("errormsg", REFUSED_MESSAGE);
        } else {
            status = 404;
            head.addProperty("errorcode", 404);
            head.addProperty("errormsg", "Unknown command: " + path);
        }
        JsonObject response = new JsonObject();
        response.add("head", head);
        response.add("body", null);
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** "/site/verify" gives "site/verify": the channel posts to the base URL plus the command. */
    private static String commandOf(URI uri) {
        String path = uri.getPath();
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
