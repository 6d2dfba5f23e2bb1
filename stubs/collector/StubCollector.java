// Stand-in for the collector server, which can't be had here: an HTTP server on 127.0.0.1 that
// records and prints the path and query of each request it receives and answers 200.
// Start it with: java stubs/collector/StubCollector.java PORT
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubCollector {

    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public StubCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            received.add(request);
            System.out.println(request);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StubCollector(Integer.parseInt(args[0]));
    }
}
