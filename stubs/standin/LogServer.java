// Stand-in for the log panel (https://panel.contoso.example/?action=...): records step and error reports.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer implements HttpHandler {
    /** One report: its action and its decoded form fields. */
    public record Post(String action, Map<String, String> params) {}

    /** Every report received, oldest first; tests may read or clear it. */
    public static final List<Post> posts = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StandIns.body(exchange);
        String action = StandIns.form(exchange.getRequestURI().getRawQuery()).get("action");
        if (!"api.Point!stepStart".equals(action) && !"api.Error!setError".equals(action)) {
            StandIns.answer(exchange, "log", body, 404, "{\"code\":404,\"msg\":\"unknown action\"}");
            return;
        }
        Post post = new Post(action, StandIns.form(body));
        posts.add(post);
        StandIns.answer(exchange, "log", post.toString(), 200, "{\"code\":0,\"msg\":\"ok\"}");
    }
}
