// Stand-in for the IP geolocation service (http://ip-api.com/json): tells the caller's country from a table.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class GeoService implements HttpHandler {
    /** Caller address -> country code; tests may change it. */
    public static final Map<String, String> countries = new ConcurrentHashMap<>(Map.of("127.0.0.1", "TW"));

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StandIns.body(exchange);
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String address = JSONObject.quote(ip), country = countries.get(ip);
        String answer = country == null
                ? "{\"status\":\"fail\",\"message\":\"private range\",\"query\":" + address + "}"
                : "{\"status\":\"success\",\"query\":" + address + ",\"countryCode\":" + JSONObject.quote(country) + "}";
        StandIns.answer(exchange, "geo", body, 200, answer);
    }
}
