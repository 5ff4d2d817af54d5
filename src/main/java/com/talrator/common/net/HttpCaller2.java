/*
 * Sends one HTTP request with a JSON body and returns its status code, status message and body
 * text as an HttpResponse. getInstance only stores the URL, body and method. makeRequest opens a
 * fresh connection on each call, writes the body when present, reads the stream that matches the
 * status and disconnects in finally, so one instance can be called again. Timeouts and read
 * failures reach the caller as IOException.
 */
package com.talrator.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One JSON request over HTTP(S). The response body is read for error statuses too.
 */
public class HttpCaller2 {
    public enum RequestMethod { POST }

    private final String url;
    private final String body;
    private final RequestMethod method;

    private HttpCaller2(String url, String body, RequestMethod method) {
        this.url = url;
        this.body = body;
        this.method = method;
    }

    public static HttpCaller2 getInstance(String url, String body, RequestMethod method) {
        return new HttpCaller2(url, body, method);
    }

    public HttpResponse makeRequest() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each wait is capped at 15 seconds; going past either one throws a timeout
            // IOException out of makeRequest.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // A null body opens no output stream, so the request is sent without content.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the body is on the error stream, which may be null; read
            // turns that into an empty string.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, connection.getResponseMessage(), read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
