/*
 * Stand-in for the licence server: a small JDK HTTP server on 127.0.0.1 that refuses every
 * activation request. It never accepts a code.
 * Start it with: java -cp target/classes com.britetro.barakat.licence.LicenceServer [port]
 */
package com.britetro.barakat.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Answers every request with 403 "REFUSED". */
public class LicenceServer {
    private final HttpServer server;

    /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
    public LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                while (in.read() != -1) {
                    // the code is read and ignored: every code is refused
                }
                byte[] answer = "REFUSED".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(403, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenceServer server = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Licence server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
