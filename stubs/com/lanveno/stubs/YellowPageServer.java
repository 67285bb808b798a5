/*
 * Stand-in for the caller-ID SDK's online yellow-page service, which is not available. It answers
 * on 127.0.0.1 the requests com.velroto.superyellowpage makes, from the data file
 * stubs/yellowpage-data.json: number look-up (resolvetel/, batchresolvetel/), marks (flag/),
 * offline package version and download (offline/, pkg/), place -> local package (location/,
 * icache/), city list (city/), home data (services/), group-buy deals (groupon/), merchant search
 * (list/) and account activation (account/user_activation.php). Packages are built from the data
 * in the SDK's offline format (see PkgDecoderApiImpl and MobilocDatDecoder). Any API key is
 * accepted; signatures are not checked.
 */
package com.lanveno.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves every request from one JSON data file that start() reads once; lookUp and the home reply
 * change deep copies, so the data is never changed. handle strips the leading slash and merges the
 * query and form-body parameters, with body values replacing query values of the same name. It
 * records the path, trimming a zip path to its folder ("pkg/" or "icache/"), and then dispatches
 * on it. Any RuntimeException gives a bodiless 400, such as a missing data key, a missing
 * parameter or an apikey shorter than four characters. An unmatched path gives 404, and the
 * exchange is closed in every case. Two replies point to zips that later requests fetch. The
 * offline/ reply names a pkg/ URL, and the location/ reply names icache/N.zip, where N is the
 * place with the smallest squared latitude-and-longitude distance. numberTable lays out those
 * zips' tables: records of 30 and 45 bytes get index lines at offsets 0 and 30.
 */
public final class YellowPageServer implements HttpHandler {

    private final HttpServer server;
    private final JsonObject data;
    /** Paths received, in order, e.g. "resolvetel/". */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    /** Marks received through flag/: number -> tag. */
    public final Map<String, String> marks = new ConcurrentHashMap<String, String>();

    private YellowPageServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) with the given data file. */
    public static YellowPageServer start(int port, File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        YellowPageServer stand = new YellowPageServer(http, data);
        http.createContext("/", stand);
        http.start();
        return stand;
    }

    /** Every host setting of the SDK points here. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(readAll(exchange.getRequestBody())));
        received.add(path.endsWith(".zip") ? path.substring(0, path.indexOf('/') + 1) : path);
        try {
            if (path.equals("resolvetel/")) {
                send(exchange, lookUp(data.getAsJsonObject("numbers"), params.get("tel")));
            } else if (path.equals("batchresolvetel/")) {
                JsonArray result = new JsonArray();
                for (JsonElement tel : JsonParser.parseString(params.get("i")).getAsJsonObject().getAsJsonArray("tels")) {
                    result.add(lookUp(data.getAsJsonObject("numbers"), tel.getAsString()));
                }
                send(exchange, result);
            } else if (path.equals("flag/")) {
                marks.put(params.get("tel"), params.get("flag"));
                send(exchange, object("status", "0"));
            } else if (path.equals("offline/")) {
                JsonObject pkg = data.getAsJsonObject("package");
                JsonObject reply = new JsonObject();
                reply.addProperty("ver", pkg.get("ver").getAsInt());
                reply.addProperty("pkgUrl", getBaseUrl() + "pkg/0_" + params.get("apikey").substring(0, 4) + "_"
                        + pkg.get("ver").getAsInt() + ".zip");
                send(exchange, reply);
            } else if (path.startsWith("pkg/")) {
                sendZip(exchange, packageZip(data.getAsJsonObject("package")));
            } else if (path.equals("location/")) {
                send(exchange, nearestPlace(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lng"))));
            } else if (path.startsWith("icache/")) {
                int i = Integer.parseInt(path.substring(7, path.length() - 4));
                JsonObject place = data.getAsJsonArray("locations").get(i).getAsJsonObject();
                Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
                numberTable(place.getAsJsonObject("numbers"), "d_bkwd", files);
                sendZip(exchange, zip(files));
            } else if (path.equals("city/")) {
                send(exchange, cityList(data.getAsJsonObject("package")));
            } else if (path.equals("services/")) {
                JsonObject home = data.getAsJsonObject("package").getAsJsonObject("home").deepCopy();
                home.add("version", data.getAsJsonObject("package").get("ver"));
                send(exchange, home);
            } else if (path.equals("groupon/")) {
                JsonElement deals = data.getAsJsonObject("groupons").get(params.get("shop_id"));
                send(exchange, deals == null ? new JsonArray() : deals);
            } else if (path.equals("list/")) {
                send(exchange, search(params));
            } else if (path.equals("account/user_activation.php")) {
                JsonElement account = data.getAsJsonObject("activationCodes").get(params.get("code"));
                JsonObject reply = account == null ? object("status", 1) : account.getAsJsonObject().deepCopy();
                if (account == null) {
                    reply.addProperty("message", "wrong activation code");
                } else {
                    reply.addProperty("status", 0);
                }
                send(exchange, reply);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The record of a number, carrying the number; an unknown number gets only the number. */
    private static JsonObject lookUp(JsonObject numbers, String tel) {
        JsonObject record = numbers.has(tel) ? numbers.getAsJsonObject(tel).deepCopy() : new JsonObject();
        JsonObject telObject = record.has("tel") ? record.getAsJsonObject("tel") : new JsonObject();
        telObject.addProperty("telNum", tel);
        record.add("tel", telObject);
        return record;
    }

    private JsonObject nearestPlace(double lat, double lng) {
        JsonArray places = data.getAsJsonArray("locations");
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.size(); i++) {
            JsonObject p = places.get(i).getAsJsonObject();
            double d = Math.pow(p.get("lat").getAsDouble() - lat, 2) + Math.pow(p.get("lng").getAsDouble() - lng, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("latitude", lat);
        reply.addProperty("longitude", lng);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("ver", 1);
        pkg.addProperty("pkgUrl", getBaseUrl() + "icache/" + best + ".zip");
        reply.add("pkgInfo", pkg);
        return reply;
    }

    private JsonObject search(Map<String, String> params) {
        String q = params.containsKey("q") ? params.get("q") : "";
        String city = params.get("city_id");
        int start = Integer.parseInt(params.get("start"));
        int size = Integer.parseInt(params.get("size"));
        JsonArray matches = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject();
            boolean inCity = city == null || "0".equals(city) || city.equals(m.get("cityId").getAsString());
            if (inCity && (m.get("name").getAsString().contains(q) || m.get("category").getAsString().equals(q))) {
                matches.add(m);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start * size; i < Math.min(matches.size(), (start + 1) * size); i++) {
            page.add(matches.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", matches.size());
        reply.add("list", page);
        return reply;
    }

    private static JsonObject cityList(JsonObject pkg) {
        JsonObject cities = new JsonObject();
        cities.add("version", pkg.get("ver"));
        cities.add("cities", pkg.get("cities"));
        return cities;
    }

    /** The full offline package: city list, home data, number table and mobile segments. */
    private static byte[] packageZip(JsonObject pkg) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("city.json", utf8(cityList(pkg).toString()));
        JsonObject home = pkg.getAsJsonObject("home").deepCopy();
        home.add("version", pkg.get("ver"));
        files.put("c0.json", utf8(home.toString()));
        files.put("logo/", new byte[0]);
        numberTable(pkg.getAsJsonObject("numbers"), "d0", files);
        StringBuilder mobiloc = new StringBuilder();
        for (JsonElement line : pkg.getAsJsonArray("mobiloc")) {
            mobiloc.append(line.getAsString()).append('\n');
        }
        files.put("mobiloc.dat", utf8(mobiloc.toString()));
        return zip(files);
    }

    /** name_it.dat lines "number offset length" into name.dat, the JSON records one after another. */
    private static void numberTable(JsonObject numbers, String name, Map<String, byte[]> files) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        StringBuilder index = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : numbers.entrySet()) {
            byte[] record = utf8(e.getValue().toString());
            index.append(e.getKey()).append(' ').append(records.size()).append(' ').append(record.length).append('\n');
            records.write(record, 0, record.length);
        }
        files.put(name + "_it.dat", utf8(index.toString()));
        files.put(name + ".dat", records.toByteArray());
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static void send(HttpExchange exchange, JsonElement body) throws IOException {
        byte[] bytes = utf8((body == null ? JsonNull.INSTANCE : body).toString());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void sendZip(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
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

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
