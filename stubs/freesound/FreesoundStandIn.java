/*
 * Stand-in for freesound.org's text search API (an outside service that can't be reached here).
 * It answers GET /apiv2/search/text/?query=...&fields=...&token=... from the small catalogue in
 * catalogue/ (catalogue.txt and its audio and waveform files): a sound matches when each word of
 * the query is found in its name, tags or description. Results carry id, name, tags, duration,
 * description, images.waveform_m and previews preview-lq-mp3 and preview-hq-mp3, and the server
 * serves those files at the addresses it gives. A token may make at most --searches-per-token
 * searches; past that the server answers 429.
 *
 * Start: java -cp target/classes freesound.FreesoundStandIn [--port 8089]
 *        [--searches-per-token N] [--catalogue stubs/freesound/catalogue]
 */
package freesound;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FreesoundStandIn {

    private final File catalogueDir;
    private final List<String[]> sounds = new ArrayList<>();
    private final int searchesPerToken;
    private final Map<String, Integer> searchesByToken = new HashMap<>();

    FreesoundStandIn(File catalogueDir, int searchesPerToken) throws IOException {
        this.catalogueDir = catalogueDir;
        this.searchesPerToken = searchesPerToken;
        for (String line : Files.readAllLines(new File(catalogueDir, "catalogue.txt").toPath())) {
            // id, file, name, duration, tags, description
            if (!line.startsWith("#") && !line.isBlank()) sounds.add(line.split("\t"));
        }
    }

    public static HttpServer start(int port, int searchesPerToken, File catalogueDir) throws IOException {
        FreesoundStandIn standIn = new FreesoundStandIn(catalogueDir, searchesPerToken);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/apiv2/search/text/", standIn::search);
        server.createContext("/data/", standIn::file);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = 8089, searchesPerToken = Integer.MAX_VALUE;
        File catalogue = new File("stubs/freesound/catalogue");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--searches-per-token")) searchesPerToken = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--catalogue")) catalogue = new File(args[i + 1]);
        }
        HttpServer server = start(port, searchesPerToken, catalogue);
        System.out.println("Freesound stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Unlike Freesound, which returns only the fields named in the fields parameter and pages its
     * results with next and previous links, this stub ignores fields, always returns every match
     * in one response with the same fixed set of keys, and matches query words by plain substring
     * search.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        // Any token is accepted here, even a missing one, which counts as the empty string,
        // whereas Freesound answers 401 to a request without a valid token.
        String token = params.getOrDefault("token", "");
        int searches;
        synchronized (searchesByToken) {
            searches = searchesByToken.merge(token, 1, Integer::sum);
        }
        // The limit counts searches over the server's whole lifetime, not per time window as
        // Freesound's throttling does.
        if (searches > searchesPerToken) {
            send(exchange, 429, "application/json", "{\"detail\":\"Request was throttled.\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/data/";
        String[] words = params.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder results = new StringBuilder();
        int count = 0;
        for (String[] sound : sounds) {
            String text = (sound[2] + " " + sound[4] + " " + sound[5]).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) matches &= text.contains(word);
            if (!matches) continue;
            if (count++ > 0) results.append(',');
            results.append("{\"id\":").append(sound[0])
                    .append(",\"name\":").append(quote(sound[2]))
                    .append(",\"tags\":[").append(quote(sound[4]).replace(" ", "\",\"")).append(']')
                    .append(",\"duration\":").append(sound[3])
                    .append(",\"description\":").append(quote(sound[5]))
                    .append(",\"images\":{\"waveform_m\":").append(quote(base + "displays/" + sound[0] + "_wave_M.png")).append('}')
                    .append(",\"previews\":{\"preview-lq-mp3\":").append(quote(base + "previews/" + sound[0] + "-lq.mp3"))
                    .append(",\"preview-hq-mp3\":").append(quote(base + "previews/" + sound[0] + "-hq.mp3")).append("}}");
        }
        String body = "{\"count\":" + count + ",\"results\":[" + results + "]}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves /data/displays/ID_wave_M.png and /data/previews/ID-lq.mp3 or ID-hq.mp3.
     */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        String id = name.replaceAll("[_-].*", "");
        for (String[] sound : sounds) {
            if (sound[0].equals(id)) {
                boolean waveform = name.endsWith(".png");
                File file = new File(catalogueDir, sound[1] + (waveform ? ".png" : ".mp3"));
                send(exchange, 200, waveform ? "image/png" : "audio/mpeg", Files.readAllBytes(file.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
