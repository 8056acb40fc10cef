/*
 * A lazy singleton that makes blocking HTTP requests, so callers must run it off the UI thread.
 * get and post share one request method. post sends the JSON as UTF-8 with POST, while get sends
 * no body and so uses GET. The whole reply body is read and decoded as UTF-8.
 */
package com.securevpn.fastvpn.proxymaster.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain HttpURLConnection client. A reply outside 2xx throws an IOException whose message starts
 * with "HTTP " and the status code.
 */
public class HttpClients {

    private static HttpClients instance;

    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    public int timeout = 15000;

    public static synchronized HttpClients getInstance() {
        if (instance == null) {
            instance = new HttpClients();
        }
        return instance;
    }

    public String get(String url, Map<String, String> headers) throws Exception {
        return request(url, headers, null);
    }

    public String post(String url, Map<String, String> headers, JSONObject body) throws Exception {
        // body must be non-null, because its toString runs before any connection.
        return request(url, headers, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String request(String url, Map<String, String> headers, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // The method and headers must be set before getOutputStream, which starts the
                // request.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // The message starts with HTTP and the status, such as HTTP 404, which
                // StartupRequests.isClientError checks.
                throw new IOException("HTTP " + code + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The loop stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            }
        } finally {
            // Releases the connection even when a status error or a read error is thrown.
            connection.disconnect();
        }
    }
}
