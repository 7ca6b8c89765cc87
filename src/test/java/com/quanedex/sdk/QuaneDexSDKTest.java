/*
 * Tests the QuaneDexSDK singleton's public calls end to end against the HTTPS server StandIns
 * starts, whose accounts and game settings PlatformApi holds and whose country lookups GeoService
 * answers. Every call is asynchronous: an Answer listener records the codes, and await runs the
 * main thread until the first one arrives. Each test starts from a new singleton and an empty
 * account store, calls init to run initSDK until game info is kept, then compares callback codes
 * and data with what PlatformApi stored. whilePlatformAnswers swaps one platform path's answer for
 * a chosen state code, HTTP 500 or timestamp shift to reach the failure branches.
 */
package com.quanedex.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.appevents.AppEventsLogger;
import com.lorberix.start.MainThread;
import com.quanedex.sdk.constant.SDKConfig;
import com.sun.net.httpserver.HttpContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.GeoService;
import standin.PlatformApi;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class QuaneDexSDKTest {
    /**
     * The address the geo lookup reports for this test's own requests, so GeoService.countries
     * sets the caller's country under it.
     */
    private static final String HOST = "127.0.0.1";

    private Context context;
    private SharedPreferences gameInfo;
    private QuaneDexSDK sdk;

    /** Records what the SDK calls back with. */
    private static class Answer<T> extends SDKCallbackListener<T> {
        /**
         * Every code is kept in order but data holds only the latest call's, so a listener called
         * more than once shows up as extra entries in codes.
         */
        final List<Integer> codes = new ArrayList<>();
        T data;

        @Override
        public void callback(int code, T data) {
            codes.add(code);
            this.data = data;
        }

        /**
         * Returns the first code once any arrives; later codes show only in the codes list.
         */
        int await() {
            assertTrue("no callback", MainThread.runUntil(() -> !codes.isEmpty(), 10000));
            return codes.get(0);
        }
    }

    /**
     * A runnable that may throw checked exceptions, so bodies passed to whilePlatformAnswers need
     * no try blocks.
     */
    private interface Calls {
        void run() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        PlatformApi.reset();
        // TW is the default country; tests that change it are undone again in tearDown.
        GeoService.countries.put(HOST, "TW");
        // AppEventsLogger.events is static, so events from earlier tests are cleared.
        AppEventsLogger.events.clear();
        context = RuntimeEnvironment.getApplication();
        gameInfo = context.getSharedPreferences("QUANEDEX_GAME_INFO", Context.MODE_PRIVATE);
        // exitSDK before getInstance, so each test works on a new singleton with no login or init
        // state from earlier tests.
        QuaneDexSDK.getInstance().exitSDK();
        sdk = QuaneDexSDK.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        GeoService.countries.put(HOST, "TW");
        QuaneDexSDK.getInstance().exitSDK();
    }

    /** initSDK for game 102, until the game info is kept. */
    private void init(QuaneDexSDK.EnvMode env) {
        // Cleared so webpay_url appearing can only come from this init; the image-URL test calls
        // init three times on one instance and relies on this.
        gameInfo.edit().clear().commit();
        sdk.initSDK(context, true, env, game(102, 1));
        assertTrue(MainThread.runUntil(() -> gameInfo.contains("webpay_url"), 10000));
    }

    private static GameParams game(int gameId, int cpId) {
        GameParams game = new GameParams();
        game.setGameId(gameId);
        game.setCpId(cpId);
        return game;
    }

    private static LoginParams login(String name, String password) {
        LoginParams params = new LoginParams();
        params.set_userName(name);
        params.set_password(password);
        return params;
    }

    private static RegisterParams register(String name, String password) {
        RegisterParams params = new RegisterParams();
        params.set_userName(name);
        params.set_password(password);
        return params;
    }

    private static GuestParams guest(String gameId, String uniqueId) {
        GuestParams params = new GuestParams();
        params.set_gameId(gameId);
        params.set_uniqueId(uniqueId);
        return params;
    }

    private static BindUserParams bind(String uniqueId, String name, String password) {
        BindUserParams params = new BindUserParams();
        params.set_gameId("102");
        params.set_uniqueId(uniqueId);
        params.set_userName(name);
        params.set_password(password);
        params.set_email("player@example.com");
        return params;
    }

    private static LoginFacebookParams facebook(String facebookId) {
        LoginFacebookParams params = new LoginFacebookParams();
        params.set_facebookId(facebookId);
        params.set_accessToken("fb-token");
        params.set_Email("fan@example.com");
        return params;
    }

    /**
     * Logs a guest in for the given device id and returns the account id the SDK then holds; init
     * must have run first.
     */
    private String guestAccount(String uniqueId) throws Exception {
        Answer<LoginResult> guest = new Answer<>();
        sdk.guestLogin(context, guest("102", uniqueId), guest);
        assertEquals(1001, guest.await());
        return sdk.getUserId();
    }

    /**
     * Runs the calls while the test answers one platform path itself: the given state code and the
     * request's timestamp plus shift (HTTP status 500 when code is 500); the context is removed afterwards.
     */
    private void whilePlatformAnswers(String path, int code, long shift, Calls calls) throws Exception {
        // The request's own timestamp is read back so that with shift 0 the answer matches it,
        // while shift 1 gives an answer one off, which the SDK must refuse.
        HttpContext own = StandIns.https().createContext(path, exchange -> {
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                // The data holds a fixed account_id, access_token and handle_refund, so only the
                // code and timestamp vary between uses.
                byte[] answer = new JSONObject().put("timestamp", request.getLong("timestamp") + shift)
                        .put("state", new JSONObject().put("code", code).put("msg", "answered by the test"))
                        .put("data", new JSONObject().put("account_id", "1").put("access_token", "t").put("handle_refund", 0))
                        .toString().getBytes(UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(code == 500 ? 500 : 200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (JSONException e) {
                // HttpHandler.handle may throw only IOException, so JSON errors are wrapped in
                // one.
                throw new IOException(e);
            } finally {
                // Closed in finally so the SDK's request never hangs if building the answer fails.
                exchange.close();
            }
        });
        try {
            calls.run();
        } finally {
            // Removed even when the calls throw, so later requests reach the usual handler.
            StandIns.https().removeContext(own);
        }
    }

    @Test
    public void initSdkAsksGeoAndGameInfoKeepsItAndDecidesWebPay() {
        // webpayDisplay 1 shows web pay whatever the country, and guestBindCount 7 is checked
        // below as kept.
        PlatformApi.game(102).webpayDisplay = 1;
        PlatformApi.game(102).guestBindCount = 7;

        init(QuaneDexSDK.EnvMode.DEV);

        // 2002 is the state a completed init reaches here, while the refused and failed inits
        // below end at 2000 and 2001.
        assertEquals(2002, sdk.getInitState());
        // The base request carries the client address that the geo lookup returned.
        assertEquals(HOST, sdk.getBaseRequestObject().get_ipAddress());
        assertEquals("page102", gameInfo.getString("fb_pageid", null));
        assertEquals("https://www.gameplatform.example/game/102/support", gameInfo.getString("support_url", null));
        assertEquals("https://www.gameplatform.example/game/102/pay", sdk.getWebPayUrl());
        assertEquals(7, gameInfo.getInt("guest_bind_count", 0));
        assertTrue(gameInfo.getBoolean("like_activity", false));
        assertTrue(gameInfo.getBoolean("showWebPay", false));
        assertTrue(sdk.showWebPayIcon());
    }

    @Test
    public void loginAnswersWithTheAccountsSession() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> registered = new Answer<>();
        sdk.register(context, register("player01", "secret01"), registered);
        assertEquals(1001, registered.await());
        // Marked refunded between two inits, so the login below, on a new instance, can only learn
        // it from the server's answer.
        PlatformApi.accounts.get(sdk.getUserId()).refunded = true;
        QuaneDexSDK.getInstance().exitSDK();
        sdk = QuaneDexSDK.getInstance();
        init(QuaneDexSDK.EnvMode.DEV);

        Answer<LoginResult> answer = new Answer<>();
        sdk.login(context, login("player01", "secret01"), answer);

        assertEquals(1001, answer.await());
        PlatformApi.Account account = PlatformApi.accounts.get(sdk.getUserId());
        assertEquals("player01", account.name);
        assertEquals(account.token, answer.data.get_accessToken());
        // get_refund is true because the answer carries the refunded account's flag; the login
        // type, name and plain password are kept on the SDK.
        assertTrue(answer.data.get_refund());
        assertEquals(0, sdk.getLoginType());
        assertEquals("player01", sdk.getUserName());
        assertEquals("secret01", sdk.getPassword());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> answer = new Answer<>();

        sdk.register(context, register("player01", "secret01"), answer);

        assertEquals(1001, answer.await());
        PlatformApi.Account account = PlatformApi.accounts.get(sdk.getUserId());
        assertEquals("player01", account.name);
        // The server keeps the password exactly as sent.
        assertEquals("secret01", account.password);
        assertEquals(account.token, answer.data.get_accessToken());
        assertEquals(0, sdk.getLoginType());
        assertEquals("player01", sdk.getUserName());
    }

    @Test
    public void guestLoginLogsInTheDevice() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> answer = new Answer<>();

        // getGuestId gives the device's id, which becomes the guest account's uniqueId.
        sdk.guestLogin(context, guest("102", sdk.getGuestId()), answer);

        assertEquals(1001, answer.await());
        PlatformApi.Account account = PlatformApi.accounts.get(sdk.getUserId());
        assertEquals(sdk.getGuestId(), account.uniqueId);
        assertEquals(account.token, answer.data.get_accessToken());
        assertEquals(1, sdk.getLoginType());
        // A guest login sets loginType 1 and leaves the user name null.
        assertNull(sdk.getUserName());
    }

    @Test
    public void bindGuestUserGivesTheGuestANameToLogInWith() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        String guestId = guestAccount("device-1");
        Answer<BindUserResult> bound = new Answer<>();

        sdk.bindGuestUser(context, bind("device-1", "bound01", "secret01"), bound);

        // The bind reports 1001 both as its callback code and as the result's state.
        assertEquals(1001, bound.await());
        assertEquals(1001, bound.data.get_state());
        assertEquals(0, sdk.getLoginType());
        assertEquals("bound01", sdk.getUserName());
        assertEquals("player@example.com", PlatformApi.accounts.get(guestId).email);
        Answer<LoginResult> login = new Answer<>();
        sdk.login(context, login("bound01", "secret01"), login);
        assertEquals(1001, login.await());
        // Logging in with the new name gives the guest's account id, so binding named the existing
        // account rather than making another one.
        assertEquals(guestId, sdk.getUserId());
    }

    @Test
    public void facebookLoginLogsInTheFacebookUser() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> answer = new Answer<>();

        sdk.facebookLogin(context, facebook("fb-1"), answer);

        assertEquals(1001, answer.await());
        PlatformApi.Account account = PlatformApi.accounts.get(sdk.getUserId());
        assertEquals("fb-1", account.facebookId);
        assertEquals("fan@example.com", account.email);
        assertEquals(account.token, answer.data.get_accessToken());
        // A Facebook login sets loginType 2 and keeps the access token passed in the params.
        assertEquals(2, sdk.getLoginType());
        assertEquals("fb-token", sdk.getFacebookAccessToken());
    }

    @Test
    public void logoutClearsTheUserAndExitSdkDropsTheInstance() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> answer = new Answer<>();
        sdk.register(context, register("player01", "secret01"), answer);
        answer.await();

        sdk.logout();

        // After logout the login type is -1 and the name and password are null.
        assertEquals(-1, sdk.getLoginType());
        assertNull(sdk.getUserName());
        assertNull(sdk.getPassword());
        // Setting an empty name or password clears it back to null, replacing the earlier
        // player02.
        sdk.setUserName("player02");
        sdk.setUserName("");
        sdk.setPassword("");
        assertNull(sdk.getUserName());
        assertNull(sdk.getPassword());
        Answer<LoginResult> again = new Answer<>();
        sdk.login(context, login("player01", "secret01"), again);
        // The same instance can log in again after logout; only exitSDK makes getInstance return a
        // new one.
        assertEquals(1001, again.await());
        sdk.exitSDK();
        assertNotSame(sdk, QuaneDexSDK.getInstance());
    }

    @Test
    public void facebookActivitiesAreRecordedForTheAccount() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        String accountId = guestAccount("device-1");
        FacebookLikeParams like = new FacebookLikeParams();
        like.set_gameId("102");
        like.set_accountId(accountId);
        FacebookShareParams share = new FacebookShareParams();
        share.set_gameId("102");
        share.set_accountId(accountId);
        share.set_fbPostId("post-1");
        FacebookInviteParams invite = new FacebookInviteParams();
        invite.set_gameId("102");
        invite.set_accountId(accountId);
        invite.set_fbInvited(3);

        Answer<SDKResult> liked = new Answer<>(), shared = new Answer<>(), invited = new Answer<>();
        sdk.syncFacebookLike(like, liked);
        assertEquals(1001, liked.await());
        sdk.syncFacebookShare(share, shared);
        assertEquals(1001, shared.await());
        sdk.syncFacebookInvite(invite, invited);
        assertEquals(1001, invited.await());

        // The platform records each activity in call order, and the share and invite answers echo
        // their post id and invited count.
        assertEquals(List.of("like", "share", "invite"), PlatformApi.accounts.get(accountId).activities);
        assertEquals("post-1", shared.data.get_result().getJSONObject("data").getString("fb_postid"));
        assertEquals(3, invited.data.get_result().getJSONObject("data").getInt("fb_invited"));
    }

    @Test
    public void getWebAccessKeyAnswersForKnownAccountsOnly() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        String accountId = guestAccount("device-1");
        Answer<JSONObject> known = new Answer<>(), unknown = new Answer<>();

        sdk.getWebAccessKey(context, accountId, known);
        sdk.getWebAccessKey(context, "99999", unknown);

        assertEquals(1001, known.await());
        JSONObject key = known.data.getJSONObject("data");
        // The access id is AK followed by the account id, so account 1 would get AK1.
        assertEquals("AK" + accountId, key.getString("access_id"));
        assertEquals(PlatformApi.accounts.get(accountId).accessKey, key.getString("access_key"));
        // An account the platform does not know gives 1002.
        assertEquals(1002, unknown.await());
        // An empty account id is refused by throwing at the call rather than through the listener.
        assertThrows(SDKCallbackListenerNullException.class, () -> sdk.getWebAccessKey(context, "", new Answer<>()));
    }

    @Test
    public void getClientIpAddressAnswersWithTheGeoLookUp() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        // Changed after init, so JP here shows the call asks the geo service again instead of
        // reusing init's TW.
        GeoService.countries.put(HOST, "JP");
        Answer<JSONObject> answer = new Answer<>();

        sdk.getClientIpAddress(answer);

        assertEquals(1001, answer.await());
        assertEquals(HOST, answer.data.getString("query"));
        assertEquals("JP", answer.data.getString("countryCode"));
    }

    @Test
    public void achievedLevelReachesFacebookAppEventsOnlyAfterInit() {
        // Before init the event is dropped, not queued: only the level 5 event shows up after
        // init.
        sdk.logAchievedLevelEvent("3");
        assertTrue(AppEventsLogger.events.isEmpty());
        init(QuaneDexSDK.EnvMode.DEV);

        sdk.logAchievedLevelEvent("5");

        assertEquals(List.of("achieved_level {level=5}"), AppEventsLogger.events);
    }

    @Test
    public void facebookImageUrlFollowsTheEnvironment() {
        init(QuaneDexSDK.EnvMode.DEV);
        // Each init on the same instance switches the environment, and the image URL follows it.
        assertEquals(SDKConfig.URL_DEV_FB_IMAGE, sdk.getFacebookImageURL());
        init(QuaneDexSDK.EnvMode.TEST);
        assertEquals(SDKConfig.URL_TEST_FB_IMAGE, sdk.getFacebookImageURL());
        init(QuaneDexSDK.EnvMode.LIVE);
        assertEquals(SDKConfig.URL_LIVE_FB_IMAGE, sdk.getFacebookImageURL());
    }

    @Test
    public void initSdkRefusesMissingArgumentsAndSendsNothing() {
        // A null context, cpId 0, gameId 0 or a null environment each stop initSDK at 2000.
        sdk.initSDK(null, true, QuaneDexSDK.EnvMode.DEV, game(102, 1));
        assertEquals(2000, sdk.getInitState());
        sdk.initSDK(context, true, QuaneDexSDK.EnvMode.DEV, game(102, 0));
        assertEquals(2000, sdk.getInitState());
        sdk.initSDK(context, true, QuaneDexSDK.EnvMode.DEV, game(0, 1));
        assertEquals(2000, sdk.getInitState());
        sdk.initSDK(context, true, null, game(102, 1));
        assertEquals(2000, sdk.getInitState());

        // After waiting, no base request exists and no game info was stored, so none of the
        // refused calls sent anything.
        MainThread.runFor(500);
        assertNull(sdk.getBaseRequestObject());
        assertFalse(gameInfo.contains("webpay_url"));
    }

    @Test
    public void initSdkFailsOfflineOrWhenTheGameInfoFails() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, initSDK reaches 2001 at once, without any run of the main
        // thread.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sdk.initSDK(context, true, QuaneDexSDK.EnvMode.DEV, game(102, 1));
        assertEquals(2001, sdk.getInitState());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // A refusing state code 1003 and an HTTP 500 from GetGameInfo both end in 2001 once the
        // answer arrives.
        for (int code : new int[] {1003, 500}) {
            whilePlatformAnswers("/webapi/Game/GetGameInfo", code, 0, () -> {
                sdk.initSDK(context, true, QuaneDexSDK.EnvMode.DEV, game(102, 1));
                assertTrue("answer " + code, MainThread.runUntil(() -> sdk.getInitState() == 2001, 10000));
            });
        }
        // Neither failed init kept any game info.
        assertFalse(gameInfo.contains("webpay_url"));
    }

    @Test
    public void webPayIsShownByDisplayTypeAndCountry() throws Exception {
        // display type, areas, the caller's country (null: unknown), shown
        Object[][] cases = {{1, "", "TW", true}, {0, "TW", "TW", false}, {2, "hk,tw", "TW", true},
                {2, "HK,JP", "TW", false}, {2, "TW,HK", null, false}};
        // Case by case: type 1 shows web pay anywhere; type 0 hides it even for a listed country;
        // type 2 shows it only when the caller's country is in the comma list, matched regardless
        // of case (hk,tw against TW); an unknown country hides it.
        for (Object[] c : cases) {
            PlatformApi.game(102).webpayDisplay = (Integer) c[0];
            PlatformApi.game(102).webpayDisplayAreas = (String) c[1];
            // Removed first so the null case really has no country for HOST.
            GeoService.countries.remove(HOST);
            if (c[2] != null) {
                GeoService.countries.put(HOST, (String) c[2]);
            }
            // A new instance for each case, so init looks up the country and the game info afresh.
            sdk.exitSDK();
            sdk = QuaneDexSDK.getInstance();
            init(QuaneDexSDK.EnvMode.DEV);
            assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], sdk.showWebPayIcon());
            assertEquals(c[3], gameInfo.getBoolean("showWebPay", false));
        }
    }

    @Test
    public void serverErrorsAreCalledBackAsFailures() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> guest = new Answer<>(), login = new Answer<>(), register = new Answer<>(), facebook = new Answer<>();
        Answer<BindUserResult> bind = new Answer<>();
        Answer<SDKResult> like = new Answer<>(), share = new Answer<>(), invite = new Answer<>();
        Answer<JSONObject> key = new Answer<>();

        // Each await sits inside its block, so every call is answered while its path is still
        // replaced with HTTP 500.
        whilePlatformAnswers("/webapi/Guest/Login", 500, 0, () -> { sdk.guestLogin(context, guest("102", "device-1"), guest); guest.await(); });
        whilePlatformAnswers("/webapi/Guest/BindUser", 500, 0, () -> { sdk.bindGuestUser(context, bind("device-1", "bound01", "secret01"), bind); bind.await(); });
        whilePlatformAnswers("/webapi/authentication", 500, 0, () -> { sdk.login(context, login("player01", "secret01"), login); login.await(); });
        whilePlatformAnswers("/webapi/registration", 500, 0, () -> { sdk.register(context, register("player01", "secret01"), register); register.await(); });
        whilePlatformAnswers("/webapi/FacebookLogin", 500, 0, () -> { sdk.facebookLogin(context, facebook("fb-1"), facebook); facebook.await(); });
        whilePlatformAnswers("/webapi/FacebookActivity/Like", 500, 0, () -> { sdk.syncFacebookLike(new FacebookLikeParams(), like); like.await(); });
        whilePlatformAnswers("/webapi/FacebookActivity/Share", 500, 0, () -> { sdk.syncFacebookShare(new FacebookShareParams(), share); share.await(); });
        whilePlatformAnswers("/webapi/FacebookActivity/Invite", 500, 0, () -> { sdk.syncFacebookInvite(new FacebookInviteParams(), invite); invite.await(); });
        whilePlatformAnswers("/webapi/auth/GetAccessKey", 500, 0, () -> { sdk.getWebAccessKey(context, "10001", key); key.await(); });

        // Each of these listeners was called exactly once, with 1003.
        for (Answer<?> failed : List.of(guest, login, register, facebook, like, share, invite)) {
            assertEquals(List.of(1003), failed.codes);
        }
        // The bind and access-key calls report the same HTTP failure as 1002 instead.
        assertEquals(List.of(1002), bind.codes);
        assertEquals(List.of(1002), key.codes);
        // None of the failed logins set a login type.
        assertEquals(-1, sdk.getLoginType());
    }

    @Test
    public void loginRefusesAnAnswerWithAnotherTimestamp() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> answer = new Answer<>();

        // shift 1 makes the answer's timestamp one more than the request's, while the state code
        // is 1001.
        whilePlatformAnswers("/webapi/authentication", 1001, 1, () -> {
            sdk.login(context, login("player01", "secret01"), answer);
            assertEquals(1002, answer.await());
        });

        // The SDK puts its own state message for the mismatch into the result, passes no token and
        // keeps no login state.
        assertEquals("请求时间戳不正确", answer.data.get_stateMessage());
        assertNull(answer.data.get_accessToken());
        assertEquals(-1, sdk.getLoginType());
        assertNull(sdk.getUserName());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAskingTheServer() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> login = new Answer<>(), register = new Answer<>(), guest = new Answer<>(), facebook = new Answer<>();
        Answer<BindUserResult> bind = new Answer<>();

        // Empty fields are refused with 2003, except register with an empty password, which
        // reports 1003.
        sdk.login(context, login("", "secret01"), login);
        sdk.register(context, register("player01", ""), register);
        sdk.guestLogin(context, guest("102", ""), guest);
        sdk.bindGuestUser(context, bind("device-1", "bound01", null), bind);
        sdk.facebookLogin(context, facebook(""), facebook);

        // runFor gives any extra callback time to arrive, so a single entry in each list shows
        // each call was answered once.
        MainThread.runFor(500);
        assertEquals(List.of(2003), login.codes);
        assertEquals(List.of(1003), register.codes);
        assertEquals(List.of(2003), guest.codes);
        assertEquals(List.of(2003), bind.codes);
        assertEquals(List.of(2003), facebook.codes);
    }

    @Test
    public void serverRefusalsAreCalledBackWithTheirCodes() throws Exception {
        init(QuaneDexSDK.EnvMode.DEV);
        Answer<LoginResult> registered = new Answer<>(), taken = new Answer<>(), wrong = new Answer<>(), badGame = new Answer<>();
        sdk.register(context, register("player01", "secret01"), registered);
        assertEquals(1001, registered.await());

        // With player01 registered, a second registration of that name and a wrong password each
        // give 1002.
        sdk.register(context, register("player01", "other01"), taken);
        sdk.login(context, login("player01", "wrong01"), wrong);
        // The game id abc gives 1003.
        sdk.guestLogin(context, guest("abc", "device-1"), badGame);

        assertEquals(1002, taken.await());
        assertEquals(1002, wrong.await());
        assertEquals("wrong account name or password", wrong.data.get_stateMessage());
        assertEquals(1003, badGame.await());
        Answer<SDKResult> like = new Answer<>();
        FacebookLikeParams unknown = new FacebookLikeParams();
        unknown.set_gameId("102");
        unknown.set_accountId("99999");
        // Syncing an activity for an account id the platform does not have gives 1003.
        sdk.syncFacebookLike(unknown, like);
        assertEquals(1003, like.await());
        Answer<JSONObject> key = new Answer<>();
        // A state code 1003 from GetAccessKey reaches the listener as 1002, as the HTTP 500 case
        // did.
        whilePlatformAnswers("/webapi/auth/GetAccessKey", 1003, 0, () -> {
            sdk.getWebAccessKey(context, sdk.getUserId(), key);
            assertEquals(1002, key.await());
        });
    }
}
