package com.meltelin.mediacenter.dlna;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on this machine's loopback that serves given bytes and records what was asked. */
public class LocalServer implements AutoCloseable {
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    public LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.start();
    }

    /** Serves body at path; with known length it sends Content-Length, else it streams chunked. */
    public String serve(String path, final byte[] body, final boolean knownLength) {
        mServer.createContext(path, exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, knownLength ? body.length : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
