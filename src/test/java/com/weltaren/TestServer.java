package com.weltaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** A local HTTP server on 127.0.0.1: path -> {status, content type, body}; records each request URI. */
public final class TestServer {
    /**
     * Each value is {Integer status, String content type, byte[] body}. The handler casts these
     * without checking, so any other shape fails the request.
     */
    public final Map<String, Object[]> routes = new ConcurrentHashMap<String, Object[]>();
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public TestServer() throws Exception {
        // Port 0 takes a free port, and url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The full URI with query is logged before routing, so unrouted requests are logged
            // too.
            requests.add(exchange.getRequestURI().toString());
            Object[] r = routes.get(exchange.getRequestURI().getPath());
            // A path with no route gets a 404 with a plain-text body.
            if (r == null) r = new Object[] {404, "text/plain", "not found".getBytes()};
            byte[] body = (byte[]) r[2];
            exchange.getResponseHeaders().set("Content-Type", (String) r[1]);
            // no-store asks clients not to cache, so every repeat is a real request that hits can
            // count.
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            // The body length is sent up front, matching the single write below.
            exchange.sendResponseHeaders((Integer) r[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        int n = 0;
        // A prefix match, so "/report" also counts "/report?errorCode=..." requests.
        for (String r : requests) if (r.startsWith(path)) n++;
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    /** A width x height PNG. */
    public static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is ARGB and empty, fully transparent; only its size matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until done is true (at most 10 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The limit is 10 s of wall-clock time, checked before each pass, so the condition is
        // tested at least once.
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            // Idling runs every task already posted to the main looper, which is where callbacks
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.call());
    }
}
