/*
 * Stand-in of the client-info server: a small working server over a data file of people and their
 * tags. GET /GetClientInfo?tid=<TID> with the Api-Key header it was started with answers the JSON
 * that RFIDResult and Data read; any other request is not found (404).
 * Run: java standin.ClientInfoServer <port> <data file> <api key>  (loopback only)
 */
package standin;

import com.google.gson.Gson;
import com.http.result.Data;
import com.http.result.RFIDResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class ClientInfoServer implements AutoCloseable {
    /** Status bits, and the error codes in bits 3 to 7, as RFIDResult reads them. */
    private static final int FAILURE = 0x01, BAD_TID = 0x02, BAD_KEY = 0x04;
    private static final int KEY_REJECTED = 1 << 3, TID_NOT_FOUND = 2 << 3;

    private final Gson gson = new Gson();
    private final Map<String, Data> people = new HashMap<>();
    private final String apiKey;
    private final HttpServer server;

    public ClientInfoServer(int port, Path dataFile, String apiKey) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            for (Data person : gson.fromJson(reader, Data[].class)) {
                people.put(person.tid.toUpperCase(), person);
            }
        }
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !"/GetClientInfo".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{}");
            return;
        }
        String tid = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("tid=")) tid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
        }
        RFIDResult result = new RFIDResult();
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("Api-Key"))) {
            result.status = FAILURE | BAD_KEY | KEY_REJECTED;
            result.statusMsg = "The API key is rejected";
        } else if ((result.data = people.get(tid.toUpperCase())) == null) {
            result.status = FAILURE | BAD_TID | TID_NOT_FOUND;
            result.statusMsg = "No client has the tag " + tid;
        } else {
            result.statusMsg = "OK";
        }
        send(exchange, 200, gson.toJson(result));
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ClientInfoServer server = new ClientInfoServer(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("Client-info server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
