/*
 * Robolectric tests of the application start. Most set the static GameConfig and SystemConfig
 * fields to values unlike the expected ones, run app.onCreate or one of BaseApplication's loaders,
 * and check that each field was overwritten from manifest meta-data, the device or the package.
 * Recorder, registered with LifecycleManager, checks that app and activity callbacks are forwarded
 * in order. Other tests edit the package's meta-data Bundle in place to drive the handling of
 * missing keys, a non-numeric game id, a refused phone-state permission and handler classes named
 * in meta-data.
 */
package com.lorberix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.lorberix.app.BaseApplication.GameConfig;
import com.lorberix.app.BaseApplication.SystemConfig;
import com.lorberix.app.activity.StartGameActivity;
import com.lorberix.app.lifecycle.Lifecycle;
import com.lorberix.app.utility.PackageFileUtility;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    /**
     * Static so Probe's static initializer can set it; once true it stays true, because a class is
     * initialized only once per class loader.
     */
    static boolean probeLoaded;

    /** Named by a meta-data entry in a test; loading it marks it loaded. */
    public static class Probe {
        static {
            // Runs only when the class is initialized, so probeLoaded being true shows the start
            // code loaded this class by name.
            probeLoaded = true;
        }
    }

    /** Records each lifecycle call it gets. */
    static class Recorder extends Lifecycle {
        final List<String> calls = new ArrayList<>();
        Object app, activity;

        @Override public void AppOnCreate(Application app) { this.app = app; }
        @Override public void onCreate(Activity activity) { this.activity = activity; calls.add("create"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onRestart() { calls.add("restart"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onNewIntent(Intent intent) { calls.add("newIntent " + intent.getAction()); }
        @Override public void onActivityResult(int request, int result, Intent data) {
            calls.add("result " + request + " " + result + " " + data.getAction());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The package's live meta-data Bundle; edits made through it change what the next
     * initializeContext call in the test reads.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    private static boolean logged(String tag, int level, String text) {
        // True when any entry under that tag has the level and contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.type == level && l.msg.contains(text));
    }

    @Test
    public void appStartReadsManifestAndDeviceThenCallsLifecycles() {
        // Each field starts from a value unlike its expected one, so the asserts below prove that
        // app.onCreate overwrote it.
        GameConfig.channelId = "0";
        GameConfig.isDebug = "false";
        GameConfig.packageVersion = "1";
        GameConfig.language = "TW";
        GameConfig.country = "zh";
        GameConfig.logdataUrl = "none";
        SystemConfig.deviceId = "0";
        SystemConfig.packageName = "packageName";
        SystemConfig.appVersion = "0";
        Recorder recorder = new Recorder();
        // Registered before onCreate so the forwarded AppOnCreate reaches it; recorder.app is
        // checked at the end.
        recorder.Add2LifecycleManager();

        app.onCreate();

        assertTrue(app instanceof BaseApplication);
        assertSame(app, BaseApplication.application);
        for (String handler : new String[] {"SeverMessageHandler", "MaskWordMessageHandler", "YetoLogMessageHandler"}) {
            assertTrue(handler, logged("AcmeApp-Dgs-EDLOG", android.util.Log.INFO,
                    "Load Handler 成功 :    com.lorberix.app.handler." + handler));
        }
        assertEquals(102, GameConfig.gameId);
        assertEquals(1004, GameConfig.sdkId);
        assertEquals("1", GameConfig.channelId);
        assertEquals("https://sdk.contoso.example/gamenew.php", GameConfig.serverUrl);
        assertEquals("https://panel.contoso.example/", GameConfig.logdataUrl);
        assertEquals("true", GameConfig.isDebug);
        assertEquals("2", GameConfig.packageVersion);
        // Language and country are swapped against the values set above ("TW" in language, "zh" in
        // country), so equality proves both were rewritten.
        assertEquals("zh", GameConfig.language);
        assertEquals("TW", GameConfig.country);
        assertEquals("358240051111110", SystemConfig.deviceId);
        assertEquals("com.lorberix.app", SystemConfig.packageName);
        assertEquals("1.0", SystemConfig.appVersion);
        // languagePhone joins the default locale's language and country with an underscore, e.g.
        // en_US.
        assertEquals(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
                SystemConfig.languagePhone);
        assertEquals("hello", PackageFileUtility.getString("readme.txt"));
        assertSame(app, recorder.app);
    }

    @Test
    public void startGameActivityShowsUnityAndForwardsEachCallback() {
        Recorder recorder = new Recorder();
        recorder.Add2LifecycleManager();

        // setup() drives create, start, resume and visible, which yield the first three recorded
        // calls.
        ActivityController<StartGameActivity> controller = Robolectric.buildActivity(StartGameActivity.class).setup();
        StartGameActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, recorder.activity);

        // restart() records both restart and start, since Activity calls onStart after onRestart;
        // resume() then adds resume, and the intent's action "again" is what Recorder logs.
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        // RESULT_OK is -1, hence the expected entry "result 7 -1 picked".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
        controller.pause().stop().destroy();

        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "newIntent again", "result 7 -1 picked", "pause", "stop", "destroy"), recorder.calls);
    }

    @Test
    public void deviceInfoJson() throws Exception {
        // Exactly two keys are expected; "02:00:00:00:00:00" is the fixed value Android gives apps
        // in place of the real MAC address.
        JSONObject info = new JSONObject(BaseApplication.getDeviceInfoJsonStr());
        assertEquals("358240051111110", info.getString("deviceId"));
        assertEquals("02:00:00:00:00:00", info.getString("macAddress"));
        assertEquals(2, info.length());
    }

    @Test
    public void missingKeysFallBack() {
        Bundle metaData = metaData();
        metaData.remove("LORBERIX_CHANNEL_ID");
        metaData.remove("LORBERIX_LOGDATA_URL");
        metaData.putString("LORBERIX_SERVER_URL", "https://other.example/game.php");
        GameConfig.channelId = "7";
        GameConfig.logdataUrl = "https://panel.contoso.example/";

        // With keys removed, the channel id keeps its earlier "7", and the missing log-data URL
        // takes the server URL and logs an error naming the key.
        BaseApplication.initializeContext(app);

        assertEquals("7", GameConfig.channelId);
        assertEquals("https://other.example/game.php", GameConfig.serverUrl);
        assertEquals("https://other.example/game.php", GameConfig.logdataUrl);
        assertTrue(logged("Acmeapp-Dgs-EDLOG", android.util.Log.ERROR, "LORBERIX_LOGDATA_URL"));
    }

    @Test
    public void nonNumericGameIdStopsTheLaterKeysOnly() {
        // A game id that isn't a number stops reading at that key: gameId and the keys checked
        // after it, such as sdkId, channelId and country, keep their prior values.
        metaData().putString("LORBERIX_GAME_ID", "abc");
        GameConfig.gameId = 5;
        GameConfig.sdkId = 6;
        GameConfig.channelId = "8";
        GameConfig.country = "FR";
        SystemConfig.deviceId = "0";

        BaseApplication.initializeContext(app);

        assertEquals(5, GameConfig.gameId);
        assertEquals(6, GameConfig.sdkId);
        assertEquals("8", GameConfig.channelId);
        assertEquals("FR", GameConfig.country);
        // The rest of the start still runs.
        assertEquals("358240051111110", SystemConfig.deviceId);
    }

    @Test
    public void refusedDeviceIdKeepsTheRestAndStoragePathsStayAbsolute() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // Without READ_PHONE_STATE the device id can't be read; the finally restores the
        // permission even if loadSystemConfig throws.
        telephony.setReadPhoneStatePermission(false);
        // Mounted storage at a fixed root lets the test check the exact absolute paths built from
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        SystemConfig.deviceId = "0";
        SystemConfig.packageName = "packageName";
        try {
            BaseApplication.loadSystemConfig();
        } finally {
            telephony.setReadPhoneStatePermission(true);
        }

        assertEquals("0", SystemConfig.deviceId);
        assertEquals("com.lorberix.app", SystemConfig.packageName);
        assertEquals("/storage/emulated/0", SystemConfig.sdCardPath);
        // persistentDataPath is the app-specific directory under that root:
        // root/Android/data/package/files.
        assertEquals("/storage/emulated/0/Android/data/com.lorberix.app/files", SystemConfig.persistentDataPath);
    }

    @Test
    public void handlersLoadByPrefixAnywhereAndUnknownClassesAreLogged() {
        Bundle metaData = metaData();
        // The key only contains AppStart_Init in its middle, showing that handler keys are matched
        // by that text anywhere in the name.
        metaData.putString("My_AppStart_InitProbe", Probe.class.getName());
        // Names a class that is not on the classpath; the load failure is logged at error level
        // with the class name, and initializeContext still returns.
        metaData.putString("AppStart_InitGone", "com.lorberix.app.handler.GoneHandler");

        BaseApplication.initializeContext(app);

        assertTrue(probeLoaded);
        assertTrue(logged("AcmeApp-Dgs-EDLOG", android.util.Log.ERROR, "com.lorberix.app.handler.GoneHandler"));
    }
}
