// Replacement for the plug-in's web shop pages include/check.php and include/expire.php, which are
// not in this repository: a small HTTP server on this machine that holds the codes it sells, each
// with a number of days (read from a file, one "code days" a line), and the expiry of each player
// who redeemed one. Start it with stubs/webshop <port> <codes file>.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebShop {
    private final Map<String, Long> codes = new HashMap<>();
    private final Map<String, Long> expiry = new HashMap<>();

    public WebShop(File codesFile) throws IOException {
        for (String line : Files.readAllLines(codesFile.toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2) {
                codes.put(words[0], Long.parseLong(words[1]));
            }
        }
    }

    /** Serves the pages on 127.0.0.1:port (0 takes a free port). */
    public HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/include/check.php", exchange -> {
            Map<String, String> query = query(exchange);
            answer(exchange, check(query.get("playername"), query.get("code")));
        });
        http.createContext("/include/expire.php", exchange -> answer(exchange, expire(query(exchange).get("player"))));
        http.start();
        return http;
    }

    /** A known unused code is used up and sets the player's expiry. */
    private synchronized String check(String player, String code) {
        Long days = code == null ? null : codes.remove(code);
        if (player == null || days == null) {
            return "Code ist falsch";
        }
        expiry.put(player.toLowerCase(), System.currentTimeMillis() / 1000L + days * 24 * 60 * 60);
        return "Code ist korrekt";
    }

    private synchronized String expire(String player) {
        Long until = player == null ? null : expiry.get(player.toLowerCase());
        if (until == null) {
            return "Kein VIP";
        }
        return until < System.currentTimeMillis() / 1000L ? "VIP abgelaufen" : "VIP aktiv";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String line) throws IOException {
        System.out.println("[WebShop] " + exchange.getRequestURI() + " -> " + line);
        byte[] body = (line + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = new WebShop(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("[WebShop] WebUrl: http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }
}
