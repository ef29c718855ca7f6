/*
 * Serves byte arrays registered by name over HTTP on loopback at a port the system picks, for the
 * tests' downloads. A request's path minus its leading slash selects the body, and an unknown name
 * gets a 404 with no body. Each response declares the full length, writes the first half and
 * flushes it, waits at the name's gate if one is set, then writes the rest. The maps are
 * concurrent because the test thread fills them while handler threads read them, and close opens
 * every gate before stopping so that no handler stays blocked.
 */
package com.Taldenor.Darya.habibullahapp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * An HTTP server on loopback for the tests' downloads. A file put with a gate sends its first
 * half, then waits for the gate to open.
 */
final class AudioServer implements AutoCloseable {
    /**
     * Keyed by the name without its leading slash; put fills types and bodies together, so a name
     * that has a body always has a type.
     */
    private final HttpServer server;
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();

    AudioServer() throws IOException {
        // Port 0 lets the system choose a free port, and put reads it back to build URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each exchange runs on its own pool thread, so a response waiting at a gate does not hold
        // up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // "/plain.mp3" becomes "plain.mp3"; getPath leaves out any query.
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = bodies.get(name);
            if (body == null) {
                // A length of -1 tells the server that no body follows.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", types.get(name));
            // The client sees the whole length up front even though only half arrives before the
            // gate opens.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Integer halving sends the smaller part first: a 5-byte body sends 2 bytes, then
                // 3; an 8340-byte body sends 4170 and 4170.
                int half = body.length / 2;
                out.write(body, 0, half);
                // Flushing pushes the first half to the client before the handler blocks, so a
                // test can watch a download in progress.
                out.flush();
                // The gate is looked up per request, so it must be set before the first half has
                // been sent to hold that response.
                CountDownLatch gate = gates.get(name);
                if (gate != null) {
                    gate.await();
                }
                out.write(body, half, body.length - half);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
    }

    /**
     * Putting the same name again replaces its body and type, and the returned URL stays the same.
     */
    String put(String name, String type, byte[] body) {
        types.put(name, type);
        bodies.put(name, body);
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * A one-count latch that the test counts down to release the rest of the body; a second call
     * replaces the earlier gate for that name.
     */
    CountDownLatch gate(String name) {
        CountDownLatch gate = new CountDownLatch(1);
        gates.put(name, gate);
        return gate;
    }

    @Override
    public void close() {
        // Gates open first because stop(0) does not wait for running exchanges, and handlers
        // blocked at a gate would otherwise never finish.
        gates.values().forEach(CountDownLatch::countDown);
        server.stop(0);
    }
}
