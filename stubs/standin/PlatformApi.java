// Stand-in for the game platform's web API (https://{dev,test,}webapi.gameplatform.example/webapi/...):
// accounts, logins, game info, access keys and Facebook activities, all kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformApi implements HttpHandler {
    public static final int SUCCESS = 1001, REFUSED = 1002, UNHANDLED = 1003;

    public static class Account {
        public final String id;
        public String name, password, email, uniqueId, facebookId, token, accessKey;
        public boolean refunded;
        /** Facebook activities recorded for this account: "like", "share", "invite". */
        public final List<String> activities = new CopyOnWriteArrayList<>();

        Account(String id) {
            this.id = id;
        }
    }

    /** The settings of one game that tests may change. */
    public static class Game {
        public int webpayDisplay = 2, guestBindCount = 5;
        public String webpayDisplayAreas = "TW,HK";
    }

    /** Accounts by id. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Map<Integer, Game> games = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The game with this id, made with default settings if new. */
    public static Game game(int id) {
        return games.computeIfAbsent(id, key -> new Game());
    }

    public static synchronized void reset() {
        accounts.clear();
        games.clear();
    }

    /** A request answered with another state code than success. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StandIns.body(exchange);
        String path = exchange.getRequestURI().getPath().substring("/webapi/".length());
        long timestamp = 0;
        int code = SUCCESS;
        String message = "success";
        JSONObject data = new JSONObject();
        try {
            JSONObject request = new JSONObject(body);
            timestamp = request.optLong("timestamp");
            JSONObject in = request.optJSONObject("data");
            data = serve(path, in == null ? new JSONObject() : in);
        } catch (Failure f) {
            code = f.code;
            message = f.getMessage();
        } catch (JSONException e) {
            code = UNHANDLED;
            message = "unparsable request: " + e.getMessage();
        }
        String answer;
        try {
            answer = new JSONObject().put("timestamp", timestamp)
                    .put("state", new JSONObject().put("code", code).put("msg", message))
                    .put("data", data).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StandIns.answer(exchange, "platform", body, 200, answer);
    }

    private static synchronized JSONObject serve(String path, JSONObject in) throws JSONException {
        switch (path) {
            case "Game/GetGameInfo":
                return gameInfo(gameId(in));
            case "registration": {
                gameId(in);
                String name = need(in, "account_name"), password = need(in, "password");
                if (find(a -> name.equals(a.name)) != null) throw new Failure(REFUSED, "account name taken");
                Account account = create();
                account.name = name;
                account.password = password;
                return session(account);
            }
            case "authentication": {
                gameId(in);
                String name = need(in, "account_name"), password = need(in, "password");
                Account account = find(a -> name.equals(a.name));
                if (account == null || !password.equals(account.password)) {
                    throw new Failure(REFUSED, "wrong account name or password");
                }
                return login(account);
            }
            case "Guest/Login": {
                gameId(in);
                String uniqueId = need(in, "uniqueid");
                Account account = find(a -> uniqueId.equals(a.uniqueId));
                if (account == null) (account = create()).uniqueId = uniqueId;
                return login(account);
            }
            case "Guest/BindUser": {
                gameId(in);
                String uniqueId = need(in, "uniqueid"), name = need(in, "account_name"), password = need(in, "password");
                Account guest = find(a -> uniqueId.equals(a.uniqueId));
                if (guest == null) throw new Failure(REFUSED, "no guest with this unique id");
                if (find(a -> name.equals(a.name)) != null) throw new Failure(REFUSED, "account name taken");
                if (guest.name != null) throw new Failure(REFUSED, "guest already bound");
                guest.name = name;
                guest.password = password;
                guest.email = in.optString("email");
                return new JSONObject().put("account_id", guest.id);
            }
            case "FacebookLogin": {
                gameId(in);
                String facebookId = need(in, "facebook_user_id");
                Account account = find(a -> facebookId.equals(a.facebookId));
                if (account == null) {
                    account = create();
                    account.facebookId = facebookId;
                    account.email = in.optString("email_address");
                }
                return login(account);
            }
            case "auth/GetAccessKey": {
                Account account = account(need(in, "account_id"));
                if (account.accessKey == null) account.accessKey = randomText(16);
                return new JSONObject().put("access_id", "AK" + account.id).put("access_key", account.accessKey);
            }
            case "FacebookActivity/Like":
            case "FacebookActivity/Share":
            case "FacebookActivity/Invite": {
                gameId(in);
                Account account = account(need(in, "account_id"));
                String action = path.substring("FacebookActivity/".length()).toLowerCase();
                account.activities.add(action);
                JSONObject done = new JSONObject().put("account_id", account.id).put("action", action);
                for (String key : new String[] {"server_id", "role_id", "fb_userid", "fb_postid", "fb_invited"}) {
                    if (in.has(key)) done.put(key, in.get(key));
                }
                return done;
            }
            default:
                throw new Failure(UNHANDLED, "unknown request: " + path);
        }
    }

    private static JSONObject gameInfo(int id) throws JSONException {
        Game game = game(id);
        String site = "https://www.gameplatform.example/game/" + id;
        return new JSONObject()
                .put("like_activity", true).put("share_activity", true).put("invite_activity", true)
                .put("fb_pageid", "page" + id)
                .put("like_imageName", "like_" + id + ".png")
                .put("share_imageName", "share_" + id + ".png")
                .put("invite_imageName", "invite_" + id + ".png")
                .put("activity_desc", "Like, share and invite friends to game " + id)
                .put("shared_url", site + "/share")
                .put("shared_image", site + "/share.png")
                .put("shared_content", "Come and play game " + id)
                .put("applinkurl", site + "/applink")
                .put("facebook_url", site + "/facebook")
                .put("website_url", site)
                .put("giftpack_url", site + "/gift")
                .put("support_url", site + "/support")
                .put("webpay_url", site + "/pay")
                .put("webpay_display", game.webpayDisplay)
                .put("webpay_display_areas", game.webpayDisplayAreas)
                .put("guest_bind_count", game.guestBindCount);
    }

    private static Account create() {
        Account account = new Account(String.valueOf(10001 + accounts.size()));
        accounts.put(account.id, account);
        return account;
    }

    private static Account find(Predicate<Account> match) {
        return accounts.values().stream().filter(match).findFirst().orElse(null);
    }

    private static Account account(String id) {
        Account account = accounts.get(id);
        if (account == null) throw new Failure(REFUSED, "unknown account");
        return account;
    }

    /** A new access token, with the account's id. */
    private static JSONObject session(Account account) throws JSONException {
        account.token = randomText(32);
        return new JSONObject().put("account_id", account.id).put("access_token", account.token);
    }

    private static JSONObject login(Account account) throws JSONException {
        return session(account).put("handle_refund", account.refunded ? 1 : 0);
    }

    private static String need(JSONObject in, String key) {
        String value = in.isNull(key) ? "" : in.optString(key);
        if (value.isEmpty()) throw new Failure(UNHANDLED, key + " missing");
        return value;
    }

    private static int gameId(JSONObject in) {
        try {
            int id = Integer.parseInt(need(in, "game_id"));
            if (id > 0) return id;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Failure(UNHANDLED, "game_id must be a positive integer");
    }

    private static String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(letters.charAt(random.nextInt(letters.length())));
        return text.toString();
    }
}
