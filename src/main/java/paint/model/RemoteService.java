/*
 * Fetches a text's outline segments from the dots server over HTTP without blocking the caller,
 * then parses the JSON answer into a Response whose data is a list of Dot. The HTTP client is
 * shared, and the server address is read by init, which must run before fetchDots.
 */
package paint.model;

import com.gluonhq.connect.GluonObservableList;
import org.json.JSONArray;
import org.json.JSONObject;
import paint.remote.Response;
import paint.remote.ResponseStatus;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Asks the dots server (system property paint.server) for a text's outline, with the login token
 * paint.token.
 */
public final class RemoteService {

    private static final HttpClient client = HttpClient.newHttpClient();
    private static String server;

    public static void init() {
        server = System.getProperty("paint.server", "http://localhost:8089");
    }

    /**
     * Calls back on the JavaFX thread with null when no answer came, else the answer.
     */
    public static void fetchDots(final int fontSize, final String text, final Consumer<Response> callback) {
        // Text and token are URL-encoded, so "Hi there" is sent as text=Hi+there.
        URI uri = URI.create(server + "/dots?size=" + fontSize + "&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8)
                + "&token=" + URLEncoder.encode(System.getProperty("paint.token", ""), StandardCharsets.UTF_8));
        // Any failure, whether from the network, the JSON parsing or an unknown status, becomes a
        // null response, and the callback runs on the JavaFX thread through Platform.runLater.
        client.sendAsync(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(answer -> toResponse(new JSONObject(answer.body())))
                .exceptionally(failure -> null)
                .thenAccept(response -> Platform.runLater(() -> callback.accept(response)));
    }

    private static Response toResponse(final JSONObject json) {
        // valueOf throws on a status outside SUCCESS, FAIL and NOTLOGIN, and the caller then
        // receives null.
        ResponseStatus status = ResponseStatus.valueOf(json.getString("status"));
        GluonObservableList<Dot> dots = new GluonObservableList<>();
        JSONArray data = json.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject dot = data.getJSONObject(i);
            JSONArray points = dot.getJSONArray("points");
            double[] coordinates = new double[points.length()];
            for (int j = 0; j < coordinates.length; j++) coordinates[j] = points.getDouble(j);
            dots.add(new Dot(dot.getInt("type"), coordinates));
        }
        return new Response(status, json.getString("message"), dots);
    }
}
