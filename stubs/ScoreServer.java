// Stand-in for the game's score server (www.scores.example), which can't be had. It keeps in
// memory what scoresubmission.asp receives and answers globalhighscore.asp from it with the best
// entries as "name~~score~~name~~score". The emulator reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the game's URLs stay as they are.
// Run: java stubs/ScoreServer.java [port]
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    /** Every submission received, as its query parameters. */
    final List<Map<String, String>> submissions = new ArrayList<Map<String, String>>();

    HttpServer http;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    static ScoreServer start(int port) throws IOException {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/scoresubmission.asp")) {
                synchronized (scores) {
                    scores.submissions.add(query);
                }
                answer(exchange, 200, "OK");
            } else if (path.endsWith("/globalhighscore.asp")) {
                answer(exchange, 200, scores.best(query.get("game"), query.get("series"), Integer.parseInt(query.get("top"))));
            } else {
                answer(exchange, 404, "");
            }
        });
        server.start();
        scores.http = server;
        return scores;
    }

    /** The best top entries of one game and series, highest score first. */
    synchronized String best(String game, String series, int top) {
        List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : submissions) {
            if (s.get("game").equals(game) && s.get("series").equals(series)) {
                entries.add(s);
            }
        }
        entries.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < entries.size() && i < top; i++) {
            body.append(i == 0 ? "" : "~~").append(entries.get(i).get("name")).append("~~").append(entries.get(i).get("score"));
        }
        return body.toString();
    }

    static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
