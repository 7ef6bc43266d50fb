// Stand-in for the ad server (not the real one): it counts the ad reports that ReportUtils sends,
// GET /adv/record/{show,click,install}/add/{appid}?advId=N, prints each and answers 200 with the
// new count; every other GET is a file of the folder it is given (the placeholder APKs, images and
// page that the app's shipped data names), sent slowly enough for a download's progress to show.
// Start: java stubs/AdServer.java 8081 stubs/files
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    private static final Pattern RECORD = Pattern.compile("/adv/record/(show|click|install)/add/([^/]+)");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
        Map<String, Integer> counts = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/adv/record/", exchange -> {
            Matcher m = RECORD.matcher(exchange.getRequestURI().getPath());
            String query = exchange.getRequestURI().getQuery();
            if (!m.matches() || query == null || !query.matches("advId=\\w+")) {
                send(exchange, 404, "unknown record".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = m.group(1) + " appid=" + m.group(2) + " " + query;
            int count = counts.merge(key, 1, Integer::sum);
            System.out.println("record " + key + " -> " + count);
            send(exchange, 200, ("{\"code\":0,\"count\":" + count + "}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            System.out.println((found ? "file " : "missing ") + exchange.getRequestURI().getPath());
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : "not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("ad server stand-in on http://127.0.0.1:" + port + ", files from " + folder);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // 8 KB at a time, 100 ms apart, as over a slow network, so that a download's progress shows
            for (int from = 0; from < body.length; from += 8192) {
                if (from > 0) {
                    Thread.sleep(100);
                }
                out.write(body, from, Math.min(8192, body.length - from));
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
