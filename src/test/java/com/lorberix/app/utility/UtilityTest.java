/*
 * Exercises the app's utility classes under Robolectric: LogUtility's output to both logcat and
 * Unity, PackageFileUtility's reading and searching of packaged assets, and UIUtility's toast and
 * progress dialog. PackageFileUtility reads through BaseApplication.application's assets and
 * remembers a path it has found absent, so a test that swaps the application must restore it and
 * call initialize again. UnityPlayer.messages is static and is cleared before it is compared.
 */
package com.lorberix.app.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.lorberix.app.BaseApplication;
import com.lorberix.app.activity.StartGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private static boolean logged(int level, String msg) {
        // Matches both the log level and the exact message text among the lines logged under the
        // YETO-SDK tag.
        return ShadowLog.getLogsForTag("YETO-SDK").stream().anyMatch(l -> l.type == level && l.msg.equals(msg));
    }

    private static String[] sorted(String[] names) {
        // Sorted in place so the comparison does not depend on the order the search returns.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void logLinesGoToLogcatAndUnity() {
        UnityPlayer.messages.clear();

        LogUtility.logInfo("started \"now\"");
        LogUtility.logError("failed");

        // The logcat line is the message wrapped as JSON under content, so the quotes around now
        // come out escaped.
        assertTrue(logged(Log.INFO, "{\"content\":\"started \\\"now\\\"\"}"));
        assertTrue(logged(Log.ERROR, "{\"content\":\"failed\"}"));
        // Unity gets the same JSON with a messageType added, emtSdkLog for info and emtSdkErrorLog
        // for error, in call order.
        assertEquals(List.of(
                "UI Root ReciveSDKMessage {\"content\":\"started \\\"now\\\"\",\"messageType\":\"emtSdkLog\"}",
                "UI Root ReciveSDKMessage {\"content\":\"failed\",\"messageType\":\"emtSdkErrorLog\"}"),
                UnityPlayer.messages);
    }

    @Test
    public void packagedAssetsAreFound() {
        assertTrue(PackageFileUtility.isFileExists("config/levels/level1.json"));
        assertFalse(PackageFileUtility.isFileExists("config/nothing.json"));
        assertEquals("hello", PackageFileUtility.getString("readme.txt"));
        assertArrayEquals("{\"id\":1}".getBytes(), PackageFileUtility.getBytes("config/game.json"));
        // A missing asset gives null bytes, an empty string and an empty name list rather than an
        // exception.
        assertNull(PackageFileUtility.getBytes("config/nothing.json"));
        assertEquals("", PackageFileUtility.getString("config/nothing.json"));
        assertArrayEquals(new String[] {"level1.json"}, PackageFileUtility.listFileName("config/levels"));
        assertEquals(0, PackageFileUtility.listFileName("nothing").length);
        // The pattern search walks subdirectories and returns paths relative to the asset root.
        assertArrayEquals(new String[] {"config/game.json", "config/levels/level1.json"},
                sorted(PackageFileUtility.getAllFileInPathWithSearchPattern("config", "*.json")));
        // level* matched the file level1.json but not the levels directory, so the search returns
        // files only.
        assertArrayEquals(new String[] {"config/levels/level1.json"},
                PackageFileUtility.getAllFileInPathWithSearchPattern("config", "level*"));
    }

    @Test
    public void aPathFoundAbsentStaysAbsent() {
        Application app = BaseApplication.application;
        // Assets without the app's files: only the framework's.
        final AssetManager frameworkAssets = Resources.getSystem().getAssets();
        // An application whose getAssets holds only the framework's assets, so cache.txt cannot be
        // found through it.
        BaseApplication.application = new Application() {
            @Override
            public AssetManager getAssets() {
                return frameworkAssets;
            }
        };
        try {
            PackageFileUtility.initialize();
            assertFalse(PackageFileUtility.isFileExists("cache.txt"));
        } finally {
            // Restored and reinitialized in finally so later tests see the app's assets even if
            // the assertion above fails.
            BaseApplication.application = app;
            PackageFileUtility.initialize();
        }

        // getString still reads the asset, but isFileExists keeps the absence it recorded earlier,
        // even across initialize.
        assertEquals("x", PackageFileUtility.getString("cache.txt"));
        assertFalse(PackageFileUtility.isFileExists("cache.txt"));
    }

    @Test
    public void toastAndProgressDialog() {
        Activity activity = Robolectric.buildActivity(StartGameActivity.class).setup().get();

        UIUtility.showToolTip(activity, "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        UIUtility.showToolProgress(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        // The progress dialog cannot be cancelled by the player, so it stays up until
        // hideToolProgress.
        assertFalse(shadowOf(dialog).isCancelable());

        UIUtility.hideToolProgress(activity);
        assertFalse(dialog.isShowing());

        // Shown twice, then hidden once: no dialog is left on the screen.
        UIUtility.showToolProgress(activity);
        // Kept before the second show so the first dialog can still be checked once another is the
        // latest.
        Dialog first = ShadowDialog.getLatestDialog();
        UIUtility.showToolProgress(activity);
        UIUtility.hideToolProgress(activity);
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
