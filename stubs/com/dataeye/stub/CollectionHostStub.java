package com.dataeye.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DataEye collection host (the sync hosts that com.dataeye.cache.CacheFactory names), which
 * can't be had here: accepts the kit's report uploads (POST /upload) on loopback and keeps each body it received.
 * The kit is pointed at it through the saved current host, DC_CURRENT_HOST.
 */
public class CollectionHostStub {
    private final List<String> mReports = new ArrayList<>();
    private HttpServer mServer;

    /** Starts on a free loopback port; returns the host ("address:port") to save as the current host. */
    public String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mServer.createContext("/upload", aExchange -> {
            boolean post = "POST".equals(aExchange.getRequestMethod());
            if (post) {
                String body = new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (mReports) {
                    mReports.add(body);
                }
            }
            aExchange.sendResponseHeaders(post ? 200 : 405, -1);
            aExchange.close();
        });
        mServer.start();
        return loopback.getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public List<String> getReports() {
        synchronized (mReports) {
            return new ArrayList<>(mReports);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
