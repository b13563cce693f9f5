package dots;

import com.sun.net.httpserver.HttpServer;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stand-in for the program's backend: on this machine, GET /dots?size=N&text=T&token=K answers
 * the segments of the text's outline ({"type", "points"}, PathIterator's types), FAIL for no
 * outline or a size below 1, NOTLOGIN without the token it was started with.
 * Start: java stubs/dots/DotsServer.java [port, 8089 by default] [token]
 */
public final class DotsServer {

    private static final int[] POINT_COUNTS = {2, 2, 4, 6, 0};

    public static void main(final String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String token = args.length > 1 ? args[1] : null;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dots", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            byte[] body = answer(query, token).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static String answer(final Map<String, String> query, final String token) {
        if (token != null && !token.equals(query.get("token"))) return reply("NOTLOGIN", "Not logged in", "[]");
        int size = Integer.parseInt(query.get("size"));
        if (size < 1) return reply("FAIL", "The font size is below 1", "[]");
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, size);
        PathIterator segments = font.createGlyphVector(new FontRenderContext(null, true, true), query.get("text"))
                .getOutline(0, size).getPathIterator(null);
        StringJoiner data = new StringJoiner(",", "[", "]");
        double[] coords = new double[6];
        for (; !segments.isDone(); segments.next()) {
            int type = segments.currentSegment(coords);
            StringJoiner points = new StringJoiner(",", "[", "]");
            for (int i = 0; i < POINT_COUNTS[type]; i++) points.add(String.valueOf(coords[i]));
            data.add("{\"type\":" + type + ",\"points\":" + points + "}");
        }
        if (data.length() == 2) return reply("FAIL", "The text has no outline", "[]");
        return reply("SUCCESS", "", data.toString());
    }

    private static String reply(final String status, final String message, final String data) {
        return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }
}
