/*
 * Runs an in-process HTTP server on a free loopback port and points HttpHelper at it. The handler
 * stores the method, content type, path, query and body of each request in fields that the tests
 * assert on once the blocking call returns. It answers a GET with "file-bytes" and any other
 * method with a success JSON. Setting HttpHelper.SERVER_PROPERTY makes resolveUrl swap a URL's
 * scheme, host and port for the local base while keeping the rest. The property is cleared after
 * every test so that it cannot redirect later tests.
 */
package com.evlerix.im.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HttpHelper against a local server on 127.0.0.1: form POST, and the evlerix.server setting
 * that sends requests for fixed hosts to this machine.
 */
public class HttpHelperTest {

    /**
     * These fields are written on the server's handler thread and read by the test after the
     * request returns. Each request overwrites them, so only the last request can be checked.
     */
    private HttpServer server;
    private String base;
    private String method;
    private String contentType;
    private String path;
    private String query;
    private String body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into base. A backlog of 0
        // means the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                method = exchange.getRequestMethod();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                path = exchange.getRequestURI().getPath();
                query = exchange.getRequestURI().getQuery();
                body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                byte[] reply = "GET".equals(method) ? "file-bytes".getBytes("UTF-8")
                        : "{\"err_code\":0,\"data\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a failing test cannot leave fixed
        // hosts redirected for the tests that follow.
        System.clearProperty(HttpHelper.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void postSendsFieldsFormEncodedInUtf8() throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("phone", "13800000000");
        fields.put("content", "你好 a&b=c+d");
        HttpHelper http = new HttpHelper();
        String response;
        try {
            // The query string stays in the URL and the fields go in the body; the path, query and
            // body asserts check that they are kept apart.
            response = http.post(base + "/vip/api/echo?api_version=v1", fields);
        } finally {
            http.close();
        }

        assertEquals("{\"err_code\":0,\"data\":\"ok\"}", response);
        assertEquals("POST", method);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("/vip/api/echo", path);
        assertEquals("api_version=v1", query);
        // Map equality ignores order. URLDecoder maps '+' back to a space and %XX back to UTF-8
        // bytes, so "a&b=c+d" and the Chinese text only survive if HttpHelper escaped them when
        // building the form.
        assertEquals(fields, parseForm(body));
    }

    @Test
    public void fixedHostGoesToTheServerSetInEvlerixServer() throws Exception {
        System.setProperty(HttpHelper.SERVER_PROPERTY, base);
        String fixed = "http://203.0.113.10/vip/account/passport/login.json?api_version=v1";
        // Checked first, so a broken setting fails here and never reaches the fixed host.
        assertEquals(base + "/vip/account/passport/login.json?api_version=v1", HttpHelper.resolveUrl(fixed));
        // Everything after the authority is kept as written, including the doubled slash. The
        // https scheme and port 8443 are replaced by those of base.
        assertEquals(base + "//avatar/1_2.jpg", HttpHelper.resolveUrl("https://img.service.example:8443//avatar/1_2.jpg"));

        Map<String, String> fields = new HashMap<String, String>();
        fields.put("phone", "13800000000");
        HttpHelper http = new HttpHelper();
        // A short connect timeout bounds the test if the redirect did not happen and the fixed
        // host was tried.
        http.setConnectTimeout(2000);
        try {
            http.post(fixed, fields);
        } finally {
            http.close();
        }
        assertEquals("/vip/account/passport/login.json", path);
        // With a single field the body is exactly name=value, with no '&'.
        assertEquals("phone=13800000000", body);

        File file = File.createTempFile("download", ".bin");
        // The temp file only provides a unique name. It is deleted so that download has to create
        // the file itself.
        file.delete();
        String media = "http://img.cdn.example/abc";
        assertEquals(base + "/abc", HttpHelper.resolveUrl(media));
        // BaseApi.download goes through the same redirect. The GET method and /abc path recorded
        // by the handler prove the request reached this server.
        assertTrue(BaseApi.download(media, file));
        assertEquals("GET", method);
        assertEquals("/abc", path);
        assertEquals("file-bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        file.delete();
    }

    @Test
    public void withoutTheSettingUrlsStayAsWritten() {
        System.clearProperty(HttpHelper.SERVER_PROPERTY);
        String fixed = "http://203.0.113.10/vip/account/passport/login.json?api_version=v1";
        assertEquals(fixed, HttpHelper.resolveUrl(fixed));
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // Each pair is split at its first '=', so an encoded value containing '=' stays whole.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 only at end of stream. Draining the whole body before the handler
        // replies keeps the exchange complete.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
