/*
 * Robolectric tests of the messages Unity sends to the app. Each test opens StartGameActivity,
 * feeds a message name and JSON through MessageUtility.receiveMessageFromUnity, then inspects the
 * replies UnityPlayer recorded or the form posts LogServer received. Replies are a fixed prefix
 * followed by JSON and are filtered by messageType. Handlers that go over the network are awaited
 * with MainThread.runUntil, which takes a condition and a limit of 10000 and returns whether the
 * condition held.
 */
package com.lorberix.app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.lorberix.app.BaseApplication.SystemConfig;
import com.lorberix.app.activity.StartGameActivity;
import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageUtility;
import com.lorberix.app.utility.PreferenceUtility;
import com.lorberix.start.MainThread;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.GameServer;
import standin.LogServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlersTest {
    /**
     * Each line sent to Unity starts with this text; sent() asserts it and parses the rest as
     * JSON.
     */
    private static final String PREFIX = "UI Root ReciveSDKMessage ";
    private Activity activity;

    @Before
    public void setUp() {
        StandIns.start();
        // setup() runs the full start so the app and its handlers are ready; the two clears drop
        // whatever that start sent or posted, so each test counts only its own messages.
        activity = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        UnityPlayer.messages.clear();
        LogServer.posts.clear();
    }

    /** The messages of this type sent to Unity, as JSON. */
    private static List<JSONObject> sent(String type) {
        List<JSONObject> found = new ArrayList<>();
        // Iterates over a copy, so a message added while the list is read cannot disturb the loop.
        for (String line : new ArrayList<>(UnityPlayer.messages)) {
            assertTrue(line, line.startsWith(PREFIX));
            try {
                JSONObject json = new JSONObject(line.substring(PREFIX.length()));
                if (type.equals(json.optString("messageType"))) {
                    found.add(json);
                }
            } catch (JSONException e) {
                // A line that isn't JSON fails the test, with the line as the message, rather than
                // being skipped.
                throw new AssertionError(line, e);
            }
        }
        return found;
    }

    /** The mask-word lists sent to Unity that hold this word. */
    private static long maskWordsWith(String word) {
        // Matches the word with its quotes in the JSON text, so "fresh" does not match inside
        // "refresh".
        return sent("emtMaskWord").stream().filter(json -> json.toString().contains("\"" + word + "\"")).count();
    }

    /** The log server's reports of this action whose field has the value. */
    private static Map<String, String> postedWith(String action, String field, String value) {
        // Waits first so the asynchronous post has time to arrive; if it never does, the lookup
        // below throws an AssertionError naming the action and value.
        MainThread.runUntil(() -> LogServer.posts.stream()
                .anyMatch(p -> p.action().equals(action) && value.equals(p.params().get(field))), 10000);
        return LogServer.posts.stream().filter(p -> p.action().equals(action) && value.equals(p.params().get(field)))
                .findFirst().orElseThrow(() -> new AssertionError("no " + action + " with " + value)).params();
    }

    @Test
    public void getInfoAnswersTheConfig() throws Exception {
        GameServer.setList("{\"words\":[\"first-run\"]}");
        MessageUtility.receiveMessageFromUnity("emtGetInfo", "{}");

        List<JSONObject> answers = sent("emtGetInfo");
        // Exactly one reply, so only one handler answers emtGetInfo with that messageType.
        assertEquals(1, answers.size());
        JSONObject info = answers.get(0);
        assertEquals(102, info.getInt("gameId"));
        assertEquals(1004, info.getInt("sdkid"));
        assertEquals("1", info.getString("channelId"));
        // Both serverCdnUrl and serverListUrl carry the one configured server URL.
        assertEquals("https://sdk.contoso.example/gamenew.php", info.getString("serverCdnUrl"));
        assertEquals("https://sdk.contoso.example/gamenew.php", info.getString("serverListUrl"));
        assertEquals("true", info.getString("isDebug"));
        assertEquals("358240051111110", info.getString("deviceId"));
        assertEquals("1.0", info.getString("appVersion"));
        assertEquals("com.lorberix.app", info.getString("packageName"));
        // The mask-word handler answers the same message; let its request finish.
        assertTrue(MainThread.runUntil(() -> maskWordsWith("first-run") == 1, 10000));
    }

    @Test
    public void getInfoSendsMaskWordsAndKeepsTheNewerList() throws Exception {
        // A cached entry with timestamp "0", which the server's list is expected to replace.
        PreferenceUtility.putString(activity, "MASK_WORD_KEY",
                "{\"update\":\"1\",\"timestamp\":\"0\",\"list\":{\"words\":[\"stale\"]}}");
        GameServer.setList("{\"words\":[\"fresh\"]}");

        MessageUtility.receiveMessageFromUnity("emtGetInfo", "{}");
        assertTrue(MainThread.runUntil(() -> maskWordsWith("fresh") == 1, 10000));

        // The server's newer list replaces the cached one, and only it goes to the game.
        assertEquals(0, maskWordsWith("stale"));
        // After the exchange the cache holds the server's list and its timestamp, which is reused
        // below.
        JSONObject cached = new JSONObject(PreferenceUtility.getString(activity, "MASK_WORD_KEY", ""));
        assertEquals("[\"fresh\"]", cached.getJSONObject("list").getJSONArray("words").toString());

        // With the server's own timestamp cached, it answers update "0": the cached list is sent and kept.
        String kept = "{\"update\":\"1\",\"timestamp\":\"" + cached.getString("timestamp")
                + "\",\"list\":{\"words\":[\"cached\"]}}";
        PreferenceUtility.putString(activity, "MASK_WORD_KEY", kept);
        MessageUtility.receiveMessageFromUnity("emtGetInfo", "{}");
        assertTrue(MainThread.runUntil(() -> maskWordsWith("cached") == 1, 10000));
        // Still one: the earlier "fresh" list is not sent again.
        assertEquals(1, maskWordsWith("fresh"));
        // The stored string is unchanged character for character, so an update "0" reply does not
        // rewrite the cache.
        assertEquals(kept, PreferenceUtility.getString(activity, "MASK_WORD_KEY", ""));
    }

    @Test
    public void getLanguageAnswers() throws Exception {
        MessageUtility.receiveMessageFromUnity("emtGetLanguage", "{}");

        List<JSONObject> answers = sent("emtGetLanguage");
        assertEquals(1, answers.size());
        assertEquals("2", answers.get(0).getString("packageVersion"));
        assertEquals("zh", answers.get(0).getString("language"));
        assertEquals("TW", answers.get(0).getString("country"));
        // languagePhone is echoed from SystemConfig, whatever the default locale is.
        assertEquals(SystemConfig.languagePhone, answers.get(0).getString("languagePhone"));
    }

    @Test
    public void playerEventIsPostedToTheLogServer() {
        MessageUtility.receiveMessageFromUnity("emtPlayerEvent", "{\"eventId\":1,\"eventName\":\"tutorial-intro\","
                + "\"eventComment\":\"step 1\",\"eventType\":\"eetMission\",\"eventState\":\"eesStart\"}");

        // The event posts to api.Point!stepStart with eventName as title, eventType as step,
        // eventComment as comment and eventState as state; the game, SDK, channel and device ids
        // are added from the config.
        Map<String, String> post = postedWith("api.Point!stepStart", "title", "tutorial-intro");
        assertEquals("eetMission", post.get("step"));
        assertEquals("step 1", post.get("comment"));
        assertEquals("eesStart", post.get("state"));
        assertEquals("102", post.get("gid"));
        assertEquals("1004", post.get("sdkid"));
        assertEquals("1", post.get("channelId"));
        assertEquals("358240051111110", post.get("deviceid"));
    }

    @Test
    public void sdkErrorLogIsPostedAsErrorLog() {
        MessageUtility.receiveMessageFromUnity("emtSdkErrorLog",
                "{\"errorType\":2,\"errorCode\":\"E-texture\",\"errorContent\":\"texture missing\"}");

        // Error logs post to api.Error!setError: errorCode becomes error_code, errorType becomes
        // type (the string "2") and errorContent becomes content.
        Map<String, String> post = postedWith("api.Error!setError", "error_code", "E-texture");
        assertEquals("2", post.get("type"));
        assertEquals("texture missing", post.get("content"));
        assertEquals("102", post.get("gid"));
        assertEquals("358240051111110", post.get("deviceid"));
    }

    @Test
    public void unknownNamesThrowAndEmptyNamesAreRefused() {
        // An unknown name is refused with IllegalArgumentException both by Message.create and by
        // the Unity entry point.
        assertThrows(IllegalArgumentException.class, () -> Message.create("emtNoSuch", "{}"));
        assertThrows(IllegalArgumentException.class, () -> MessageUtility.receiveMessageFromUnity("emtNoSuch", "{}"));

        UnityPlayer.messages.clear();
        ShadowLog.clear();
        // Empty and null names do not throw; each is logged once at error level under YETO-SDK,
        // and nothing is sent to Unity.
        MessageUtility.receiveMessageFromUnity("", "{}");
        MessageUtility.receiveMessageFromUnity(null, "{}");

        assertTrue(UnityPlayer.messages.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YETO-SDK");
        assertEquals(2, logs.size());
        for (ShadowLog.LogItem log : logs) {
            assertEquals(Log.ERROR, log.type);
            assertTrue(log.msg.contains("message name was null"));
        }
    }
}
