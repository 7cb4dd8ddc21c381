/*
 * Tests the HTTP utility class against a local HTTP server that is started before each test and
 * stopped after it. The server's single handler picks its answer by request path and counts the
 * requests for each path, so tests can check how many attempts HTTP made. Requests to /headers
 * also record their Cookie and Authorization headers in order. Robolectric supplies the Android
 * classes, such as Resources, that HTTP's errors use.
 */
package com.veldatro.android.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPTest {

    private HttpServer server;
    /**
     * Concurrent because the server handles requests on its own thread while tests read the
     * counts.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /** Cookie and Authorization headers of each request to /headers. */
    private final List<String> headers = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; url()
        // reads the bound port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The count rises before any answer is sent, so failed attempts are counted too; hit
            // is this request's 1-based number for its path.
            int hit = hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            // The non-ASCII letters make every equality check fail unless the client decodes the
            // body as UTF-8.
            byte[] text = "hello Ünïcode".getBytes(StandardCharsets.UTF_8);
            switch (path) {
                case "/gzip":
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                    answer(exchange, 200, compress(true, text));
                    break;
                case "/deflate":
                    exchange.getResponseHeaders().set("Content-Encoding", "deflate");
                    answer(exchange, 200, compress(false, text));
                    break;
                case "/headers":
                    headers.add(exchange.getRequestHeaders().getFirst("Cookie") + "|" + exchange.getRequestHeaders().getFirst("Authorization"));
                    answer(exchange, 200, text);
                    break;
                case "/flaky":
                    // Only the first request gets 500, so a client that retries once receives 200
                    // on its second hit.
                    answer(exchange, hit == 1 ? 500 : 200, text);
                    break;
                case "/cookies":
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/cookies");
                    answer(exchange, 200, text);
                    break;
                case "/missing":
                    answer(exchange, 404, "not here".getBytes());
                    break;
                case "/secret":
                    answer(exchange, 401, "who are you".getBytes());
                    break;
                default:
                    answer(exchange, 200, text);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** gzip, or else raw deflate (no zlib header). */
    private static byte[] compress(boolean gzip, byte[] text) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Raw deflate (nowrap true) has no zlib header or checksum, so the client must inflate
        // that form; closing the stream writes the compressed trailer before toByteArray runs.
        try (OutputStream out = gzip ? new GZIPOutputStream(buffer)
                : new DeflaterOutputStream(buffer, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
            out.write(text);
        }
        return buffer.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A fixed length is announced; in this server API a length of 0 would select chunked
        // encoding, but every body here is non-empty.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        // Closing ends the exchange so the connection can be reused or released.
        exchange.close();
    }

    private URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private int hits(String path) {
        AtomicInteger n = hits.get(path);
        // Paths never requested count as 0.
        return n == null ? 0 : n.get();
    }

    @Test // plain, gzip and raw deflate bodies; off the main thread the download runs in place
    public void getStringDecodesPlainGzipAndDeflate() throws Exception {
        assertEquals("hello Ünïcode", HTTP.getString(url("/plain")));
        assertEquals("hello Ünïcode", HTTP.getString(url("/gzip")));
        assertEquals("hello Ünïcode", HTTP.getString(url("/deflate")));
        // The same call on a background thread must also return the decoded text within 10
        // seconds.
        Future<String> offMain = Executors.newSingleThreadExecutor().submit(() -> HTTP.getString(url("/gzip")));
        assertEquals("hello Ünïcode", offMain.get(10, TimeUnit.SECONDS));
    }

    @Test // cookie and Basic auth go with the one request they were given for
    public void cookieAndAuthGoWithOneRequestOnly() throws Exception {
        assertArrayEquals("hello Ünïcode".getBytes(StandardCharsets.UTF_8), HTTP.getByteArrayWithCookie(url("/headers"), "sid=42"));
        HTTP.getByteArrayWithAuth(url("/headers"));
        HTTP.getByteArray(url("/headers"));
        // The headers are expected in request order: the cookie only on the first, Basic auth only
        // on the second, neither on the third.
        assertEquals(List.of("sid=42|null", "null|Basic VVNFUk5BTUU6UEFTU1dPUkQ=", "null|null"), headers);
    }

    @Test // a failure is retried once; 404 is not retried; 401 fails after the retry
    public void retriesOnceExceptNotFound() throws Exception {
        assertEquals("hello Ünïcode", HTTP.getString(url("/flaky")));
        // Two hits: the 500, then one retry.
        assertEquals(2, hits("/flaky"));
        try {
            HTTP.getString(url("/missing"));
            fail();
        } catch (Resources.NotFoundException expected) {
            // One hit proves a 404 is not retried before it surfaces as NotFoundException.
            assertEquals(1, hits("/missing"));
        }
        try {
            HTTP.getByteArray(url("/secret"));
            fail();
        } catch (UnauthorizedException expected) {
            // Two hits: a 401 is retried once before UnauthorizedException is thrown.
            assertEquals(2, hits("/secret"));
        }
    }

    @Test // failed answers must not use up the shared client's connections to a server
    public void failuresDoNotExhaustConnections() throws Exception {
        Future<Boolean> checks = Executors.newSingleThreadExecutor().submit(() -> {
            // Six failed checks in a row; if failed answers kept their connections, the final
            // check would hang and the 20-second wait would fail.
            for (int i = 0; i < 6; i++) {
                assertFalse(HTTP.checkString(url("/missing"), "hello"));
            }
            return HTTP.checkString(url("/plain"), "hello");
        });
        assertTrue(checks.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void checkStringComparesStart() throws Exception {
        assertTrue(HTTP.checkString(url("/plain"), "hello"));
        // The word is in the body but not at its start, so checkString matches only a prefix.
        assertFalse(HTTP.checkString(url("/plain"), "Ünïcode"));
        // A 401 gives false even though its body begins with the expected text.
        assertFalse(HTTP.checkString(url("/secret"), "who"));
    }

    @Test
    public void getCookiesReturnsSetCookies() throws Exception {
        List<Cookie> cookies = HTTP.getCookies(url("/cookies").toString());
        assertTrue(cookies.stream().anyMatch(c -> c.getName().equals("session") && c.getValue().equals("abc123")));
    }
}
