// Stand-in (not the project's code): the push server the app talks to over HTTP, the apns.php API
// (CommonTUTKPush, TPNSTask, TutkIntentService and ThreadTPNS). A small loopback HTTP server that the
// app reaches as an HTTP proxy: start() binds 127.0.0.1 on a free port and sets the JVM's
// http.proxyHost/http.proxyPort to it, so the code's own URLs (http://push.iotcplatform.com/apns/apns.php
// and any other http:// host) arrive here unchanged; stop() restores the old settings.
//
// GET <any host>/apns/apns.php?cmd=...   (everything in the query; '+' is kept as '+', %XX is decoded)
//   cmd=client      os, appid, udid, token [, lang]   registers (or re-registers) this phone's token
//   cmd=mapping     os, appid, udid, uid [, interval] maps device uid to the phone
//   cmd=rm_mapping  os, appid, udid, uid              removes that mapping (absent: still success)
//   cmd=mapsync     os, appid, udid [, map]           replaces the phone's mappings with the uids in map
//                                                     (Base64 of a JSON object whose "uid" is a string or
//                                                     an array of strings); no map: no mappings left
// Success: 200, body "200 Success." (the text TPNSTask looks for). A missing parameter, an unknown cmd,
// a bad map or another path: 400/404 with a one-line reason. Each request is printed as a log line.
package stubs.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all state in one instance, shared by the HTTP threads. start builds it, runs the server on
 * a two-thread daemon pool and points the proxy properties at it. serve, holding the instance
 * lock, checks path and method and lets apply validate the parameters and change registrations or
 * the per-phone mappings keyed appid|udid. It also counts successes and records every request. The
 * getters read under the same lock, the list and set ones returning copies. The old proxy values
 * are captured in the constructor, so stop restores whatever was set before start.
 */
public class PushServer {

    public static final String PATH = "/apns/apns.php";
    public static final String OK = "200 Success.";

    /** One phone's registration (cmd=client). */
    public static class Registration {
        public final String os, appid, udid, token, lang;

        Registration(String os, String appid, String udid, String token, String lang) {
            this.os = os;
            this.appid = appid;
            this.udid = udid;
            this.token = token;
            this.lang = lang;
        }
    }

    /** One request as it arrived. */
    public static class Request {
        public final String host, path, cmd;
        public final Map<String, String> params;
        public final int status;

        Request(String host, String path, Map<String, String> params, int status) {
            this.host = host;
            this.path = path;
            this.params = params;
            this.cmd = params.get("cmd");
            this.status = status;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String oldProxyHost, oldProxyPort;

    // Guarded by this.
    private final Map<String, Registration> registrations = new LinkedHashMap<>();           // appid|udid
    private final Map<String, Map<String, Integer>> mappings = new LinkedHashMap<>();       // appid|udid -> uid -> interval (-1: none)
    private final Map<String, Integer> counts = new HashMap<>();                             // cmd -> successful requests
    private final List<Request> requests = new ArrayList<>();

    private PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "PushServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
    }

    /** Starts a server on a free loopback port and points the JVM's HTTP proxy settings at it. */
    public static PushServer start() throws IOException {
        PushServer s = new PushServer();
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    /**
     * Stops the server and puts the proxy settings back as they were before start(). Call it when done:
     * the HTTP dispatcher thread keeps the JVM alive until then.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- what a test reads ----

    /** Successful requests with this cmd. */
    public synchronized int count(String cmd) {
        Integer n = counts.get(cmd);
        return n == null ? 0 : n;
    }

    /** Every request received (successful or not), in order. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Registration registration(String appid, String udid) {
        return registrations.get(appid + "|" + udid);
    }

    public synchronized List<Registration> registrations() {
        return new ArrayList<>(registrations.values());
    }

    /** Device uids mapped to this phone (appid and udid), in mapping order. */
    public synchronized Set<String> mappedUids(String appid, String udid) {
        Map<String, Integer> m = mappings.get(appid + "|" + udid);
        return m == null ? Collections.<String>emptySet() : new LinkedHashSet<>(m.keySet());
    }

    /** The interval sent with a uid's mapping, or -1 when none was sent (or the uid is not mapped). */
    public synchronized int interval(String appid, String udid, String uid) {
        Map<String, Integer> m = mappings.get(appid + "|" + udid);
        Integer i = m == null ? null : m.get(uid);
        return i == null ? -1 : i;
    }

    // ---- the API ----

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> params = parseQuery(uri.getRawQuery());
        int status;
        String body;
        synchronized (this) {
            if (!PATH.equals(uri.getPath())) {
                status = 404;
                body = "404 Not Found.";
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "405 Method Not Allowed.";
            } else {
                body = apply(params);
                status = body == null ? 200 : 400;
                if (body == null) {
                    body = OK;
                    String cmd = params.get("cmd");
                    counts.put(cmd, count(cmd) + 1);
                }
            }
            requests.add(new Request(host, uri.getPath(), params, status));
            // the server's log: one line a request
            StringBuilder log = new StringBuilder("[push server] " + status);
            for (String key : new String[]{"cmd", "os", "appid", "uid", "token"})
                if (params.containsKey(key)) log.append(' ').append(key).append('=').append(params.get(key));
            System.out.println(log);
        }
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Carries out one command; returns null on success, else the reason it was refused. */
    private String apply(Map<String, String> p) {
        String cmd = p.get("cmd");
        if (cmd == null) {
            return "400 missing cmd.";
        }
        String missing = missing(p, "os", "appid", "udid");
        if (missing != null) {
            return missing;
        }
        String phone = p.get("appid") + "|" + p.get("udid");
        switch (cmd) {
            case "client": {
                if ((missing = missing(p, "token")) != null) {
                    return missing;
                }
                registrations.put(phone, new Registration(p.get("os"), p.get("appid"), p.get("udid"),
                        p.get("token"), p.get("lang")));
                return null;
            }
            case "mapping": {
                if ((missing = missing(p, "uid")) != null) {
                    return missing;
                }
                int interval = -1;
                if (p.containsKey("interval")) {
                    try {
                        interval = Integer.parseInt(p.get("interval"));
                    } catch (NumberFormatException e) {
                        return "400 bad interval.";
                    }
                }
                phoneMappings(phone).put(p.get("uid"), interval);
                return null;
            }
            case "rm_mapping": {
                if ((missing = missing(p, "uid")) != null) {
                    return missing;
                }
                phoneMappings(phone).remove(p.get("uid"));
                return null;
            }
            case "mapsync": {
                List<String> uids = new ArrayList<>();
                String map = p.get("map");
                if (map != null) {
                    try {
                        JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(map), StandardCharsets.UTF_8));
                        Object uid = json.opt("uid");
                        if (uid instanceof JSONArray) {
                            JSONArray a = (JSONArray) uid;
                            for (int i = 0; i < a.length(); i++) {
                                uids.add(a.getString(i));
                            }
                        } else if (uid != null) {
                            uids.add(uid.toString());
                        }
                    } catch (IllegalArgumentException | JSONException e) {
                        return "400 bad map.";
                    }
                }
                Map<String, Integer> old = phoneMappings(phone);
                Map<String, Integer> now = new LinkedHashMap<>();
                for (String uid : uids) {
                    Integer interval = old.get(uid);
                    now.put(uid, interval == null ? -1 : interval);
                }
                mappings.put(phone, now);
                return null;
            }
            default:
                return "400 unknown cmd.";
        }
    }

    private Map<String, Integer> phoneMappings(String phone) {
        Map<String, Integer> m = mappings.get(phone);
        if (m == null) {
            m = new LinkedHashMap<>();
            mappings.put(phone, m);
        }
        return m;
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String n : names) {
            String v = p.get(n);
            if (v == null || v.isEmpty()) {
                return "400 missing " + n + ".";
            }
        }
        return null;
    }

    /** Splits a raw query; %XX is decoded as UTF-8, '+' stays '+' (the app does not encode Base64). */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(percentDecode(name), percentDecode(value));
        }
        return params;
    }

    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 3;
            } else {
                int n = Character.charCount(s.codePointAt(i));
                byte[] b = s.substring(i, i + n).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += n;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
