/*
 * Stand-in for the licence server (the SAM service that license.sdk.pp.ApiService calls), which
 * can't be had: a small HTTP server on loopback (an ephemeral port) that refuses every
 * call with HTTP 403 and a JSON error message, and keeps the calls it got ("METHOD path body").
 * start() points the tasks' setting (system property "license.server.url") at it.
 */
package com.zenvetia.license.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {
    private final HttpServer mServer;
    private final List<String> mCalls = new CopyOnWriteArrayList<String>();

    private LicenseServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::refuse);
        mServer.start();
    }

    /** Starts a server and points the licence tasks at it. */
    public static LicenseServer start() {
        try {
            LicenseServer server = new LicenseServer();
            System.setProperty("license.server.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.mServer.getAddress().getPort() + "/SAM/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The calls received so far, oldest first. */
    public List<String> getCalls() {
        return mCalls;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void refuse(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        mCalls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                + body.toString("UTF-8"));
        byte[] reply = "{\"message\":\"This licence server refuses every request.\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(403, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
