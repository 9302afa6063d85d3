// Stand-in for the academy's web server (service_url, http://localhost:8080): it records and prints every form
// posted to it, its path and decoded fields, and answers 200. The start and the tests use it.
package kr.mudo114.mshkdnawalacokr;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class AcademyServer {

    /** Each form posted, as "path field=value&field=value", values decoded. */
    public final List<String> forms = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AcademyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String form = exchange.getRequestURI().getPath() + " " + Arrays.stream(body.split("&"))
                    .map(field -> URLDecoder.decode(field, StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
            forms.add(form);
            System.out.println("academy server: " + form);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
