// Stand-in for the SDK game server (https://sdk.contoso.example/gamenew.php): serves the mask-word list.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {
    private static String list;
    private static int timestamp;

    static {
        reset();
    }

    /** Back to the starting list, timestamp "1". */
    public static synchronized void reset() {
        list = "{\"words\":[\"badword\",\"cheat\"]}";
        timestamp = 1;
    }

    /** Replaces the mask-word list (a JSON object) and bumps its timestamp. */
    public static synchronized void setList(String json) {
        try {
            list = new JSONObject(json).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
        timestamp++;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StandIns.body(exchange);
        Map<String, String> form = StandIns.form(body);
        String mt = form.get("mt");
        if (!"getMaskword".equals(mt)) {
            StandIns.answer(exchange, "game", body, 400, "{\"error\":" + JSONObject.quote("unknown mt: " + mt) + "}");
            return;
        }
        String answer;
        synchronized (GameServer.class) {
            String current = String.valueOf(timestamp);
            answer = "{\"update\":\"" + (current.equals(form.get("timestamp")) ? "0" : "1")
                    + "\",\"timestamp\":\"" + current + "\",\"list\":" + list + "}";
        }
        StandIns.answer(exchange, "game", body, 200, answer);
    }
}
