package com.ixdaro;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A config server on 127.0.0.1 that gives one answer; the plug-in's config request is pointed at it. */
final class ConfigServer implements AutoCloseable {

    private final HttpServer server;
    volatile String query;

    ConfigServer(final int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getQuery();
            // For an empty body the length is 0, which HttpServer treats as chunked; closing the
            // stream then ends the response with no data.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Game.configUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
