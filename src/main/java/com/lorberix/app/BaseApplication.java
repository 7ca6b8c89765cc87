/*
 * Sets up process-wide static configuration when the app starts, then hands off to the lifecycle
 * manager. onCreate calls initializeContext, which stores the Application and its manifest
 * ApplicationInfo, logs the signing key hashes and loads every class named by a handler meta-data
 * entry. It then fills GameConfig from meta-data and SystemConfig from device, package and storage
 * APIs before PackageFileUtility.initialize runs. The nested classes hold only public static
 * fields, so every reader shares one copy per process and sees the compiled-in defaults until the
 * loaders run. Steps after the ApplicationInfo lookup read appInfo.metaData, so that lookup must
 * come first.
 */
package com.lorberix.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.lorberix.app.lifecycle.LifecycleManager;
import com.lorberix.app.utility.PackageFileUtility;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
    /**
     * Both fields are assigned in initializeContext and read by the loaders in this class, so they
     * are null until it runs; appInfo keeps its earlier value if the lookup throws.
     */
    public static Application application;
    public static ApplicationInfo appInfo;

    /**
     * Key names: loadGameConfig looks up the METADATA_* names in manifest meta-data,
     * getDeviceInfoJsonStr uses JSON_DEVICE_ID and JSON_MAC_ADDRESS as output fields, and
     * loadHandler searches meta-data keys for HANDLER_PREFIX.
     */
    public static class Const {
        public static final String HANDLER_PREFIX = "AppStart_Init";
        public static final String JSON_ACCESS_TOKEN = "access_token";
        public static final String JSON_ACCOUNT = "account_id";
        public static final String JSON_APP_VERSION = "appVersion";
        public static final String JSON_CDN_URL = "cdnUrl";
        public static final String JSON_CHANNEL_ID = "channelId";
        public static final String JSON_COUNTRY = "country";
        public static final String JSON_DEVICE_ID = "deviceId";
        public static final String JSON_ERR_MSG = "errMsg";
        public static final String JSON_GAME_ID = "gameId";
        public static final String JSON_IS_DEBUG = "isDebug";
        public static final String JSON_LANGUAGE = "language";
        public static final String JSON_LANGUAGE_PHONE = "languagePhone";
        public static final String JSON_LOGDATA_URL = "logdataUrl";
        public static final String JSON_LOGIN_URL = "loginUrl";
        public static final String JSON_MAC_ADDRESS = "macAddress";
        public static final String JSON_METHOD = "mt";
        public static final String JSON_NOSIGN = "nosign";
        public static final String JSON_PACKAGE_NAME = "packageName";
        public static final String JSON_PACKAGE_VERSION = "packageVersion";
        public static final String JSON_PERSISTENT_PATH = "persistentDataPath";
        public static final String JSON_SDCARD_PATH = "sdcardPath";
        public static final String JSON_SDK_ID = "sdkid";
        public static final String JSON_SDK_TOKEN = "sdkx_token";
        public static final String JSON_SERVER_LIST_URL = "serverListUrl";
        public static final String JSON_SERVER_URL = "serverCdnUrl";
        public static final String JSON_TIMESTAMP = "timestamp";
        public static final String JSON_USER_ID = "uid";
        public static final String METADATA_BUGLY_APPID = "LORBERIX_BUGLY_APPID";
        public static final String METADATA_CHANNEL_ID = "LORBERIX_CHANNEL_ID";
        public static final String METADATA_COUNTRY = "LORBERIX_COUNTRY";
        public static final String METADATA_GAME_ID = "LORBERIX_GAME_ID";
        public static final String METADATA_IS_DEBUG = "LORBERIX_IS_DEBUG";
        public static final String METADATA_LANGUAGE = "LORBERIX_LANGUAGE";
        public static final String METADATA_LOGDATA_URL = "LORBERIX_LOGDATA_URL";
        public static final String METADATA_LOGIN_URL = "LORBERIX_LOGIN_URL";
        public static final String METADATA_PACKAGE_VERSION = "LORBERIX_PACKAGE_VERSION";
        public static final String METADATA_RECHARGE_PLATFORM = "LORBERIX_RECHARGE_PLATFORM";
        public static final String METADATA_SDK_ID = "LORBERIX_SDK_ID";
        public static final String METADATA_SERVER_LIST_URL = "LORBERIX_SERVER_LIST_URL";
        public static final String METADATA_SERVER_URL = "LORBERIX_SERVER_URL";
    }

    /**
     * Compiled-in defaults. loadGameConfig overwrites each field that has a METADATA_* key with
     * the manifest value when one is present; cdnUrl has no such key and keeps the value set here.
     */
    public static class GameConfig {
        public static String packageVersion = "1";
        public static String language = "TW";
        public static String country = "zh";
        public static int gameId = 102;
        public static int sdkId = 1004;
        public static String channelId = "0";
        public static String cdnUrl = "http://172.16.4.10:8800/";

        public static String isDebug = "false";
        public static String buglyAppid = "YOUR_BUGLY_APPID";
        public static String serverUrl = "https://sdk.contoso.example/gamenew.php";
        public static String logdataUrl = "https://panel.contoso.example/";
        public static String serverListUrl = "https://sdk.contoso.example/gamenew.php";
        public static String loginUrl = "https://sdk.contoso.example/gamenew.php";
        public static int rechargePlatform = 1;
    }

    /**
     * Filled by loadSystemConfig; any field it does not reach keeps the default shown. sdCardPath
     * and persistentDataPath stay null unless external storage is mounted.
     */
    public static class SystemConfig {
        public static String sdCardPath = null;
        public static String persistentDataPath = null;
        public static String languagePhone = "zh-CN";
        public static String deviceId = "0";
        public static String macAddress = "0";
        public static String appVersion = "0";
        public static String packageName = "packageName";
    }

    /**
     * Starts null; nothing in this class assigns it.
     */
    public static class Account {
        public static String userId = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Config is loaded before LifecycleManager.AppOnCreate, so code reached from that call can
        // already read the filled static fields.
        initializeContext(this);
        LifecycleManager.instance.AppOnCreate(this);
    }

    public static void initializeContext(Application app) {
        try {
            application = app;
            // Without GET_META_DATA, appInfo.metaData is not filled in.
            appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("AcmeApp-Dgs-EDLOG", "无法获得ApplicationInfo");
        }
        // getFacebookKeyHash only logs. The next two calls read appInfo.metaData and
        // loadSystemConfig reads application, so all of them rely on the assignments above.
        getFacebookKeyHash();
        loadHandler();
        loadGameConfig();
        loadSystemConfig();
        PackageFileUtility.initialize();
    }

    public static void loadHandler() {
        // Loading each class named by an AppStart_Init meta-data entry runs its static initializer.
        Iterator<String> it = appInfo.metaData.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            // The test is contains, not startsWith, so a key holding the prefix anywhere counts,
            // e.g. "pay.AppStart_Init" as well as "AppStart_Init_Pay". The value must be a fully
            // qualified class name; a missing class is logged and the loop moves on to the next
            // key.
            if (key.contains(Const.HANDLER_PREFIX)) {
                String className = appInfo.metaData.getString(key);
                try {
                    Class.forName(className);
                    Log.i("AcmeApp-Dgs-EDLOG", "Load Handler 成功 :    " + className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e("AcmeApp-Dgs-EDLOG", "Load Handler : 初始化失败 : " + className + " ，原因是你在AndroidManifest配置AppStart_Init前缀标志的meta-data，但未找到该类。");
                }
            }
        }
    }

    private static void loadGameConfig() {
        try {
            // Bundle values come back in whatever type the manifest gave, so each is turned into a
            // String and parsed: a manifest 102 gives Integer 102, then "102", then 102. A
            // non-numeric value throws NumberFormatException, which lands in the single catch
            // below and leaves this field and every later one at its previous value.
            GameConfig.gameId = Integer.parseInt(getMetaData(Const.METADATA_GAME_ID, GameConfig.gameId, true).toString());
            GameConfig.sdkId = Integer.parseInt(getMetaData(Const.METADATA_SDK_ID, GameConfig.sdkId, true).toString());
            // showError is false, so a missing channel id keeps "0" and no error is logged.
            GameConfig.channelId = getMetaData(Const.METADATA_CHANNEL_ID, GameConfig.channelId, false).toString();
            GameConfig.serverUrl = getMetaData(Const.METADATA_SERVER_URL, GameConfig.serverUrl, true).toString();
            GameConfig.serverListUrl = getMetaData(Const.METADATA_SERVER_LIST_URL, GameConfig.serverListUrl, true).toString();
            GameConfig.logdataUrl = getMetaData(Const.METADATA_LOGDATA_URL, GameConfig.serverUrl, true).toString();
            GameConfig.buglyAppid = getMetaData(Const.METADATA_BUGLY_APPID, GameConfig.buglyAppid, true).toString();
            GameConfig.isDebug = getMetaData(Const.METADATA_IS_DEBUG, GameConfig.isDebug, true).toString();
            GameConfig.loginUrl = getMetaData(Const.METADATA_LOGIN_URL, GameConfig.loginUrl, true).toString();
            GameConfig.rechargePlatform = Integer.parseInt(getMetaData(Const.METADATA_RECHARGE_PLATFORM, GameConfig.rechargePlatform, true).toString());
            GameConfig.packageVersion = getMetaData(Const.METADATA_PACKAGE_VERSION, GameConfig.packageVersion, true).toString();
            // This locale country is only logged; GameConfig.country is set from meta-data below.
            String country = Locale.getDefault().getCountry();
            Log.i("Acmeapp-t2-EDLOG", "country=" + country);
            GameConfig.language = getMetaData(Const.METADATA_LANGUAGE, GameConfig.language, true).toString();
            GameConfig.country = getMetaData(Const.METADATA_COUNTRY, GameConfig.country, true).toString();
            Log.i("Acmeapp-t2-EDLOG", "配置信息:\nGameConfig.language=" + GameConfig.language + "\nGameConfig.country=" + GameConfig.country);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the meta-data value whenever the key exists, whatever its type, and the caller's
     * default otherwise. For example, with no LORBERIX_SDK_ID entry it returns 1004 and, because
     * showError is true, logs an error naming the missing key. The caller converts the returned
     * Object itself.
     */
    public static Object getMetaData(String keyName, Object defaultValue, boolean showError) {
        if (appInfo.metaData.containsKey(keyName)) {
            defaultValue = appInfo.metaData.get(keyName);
        } else if (showError) {
            Log.e("Acmeapp-Dgs-EDLOG", "数据未找到，请在AndroidManifest配置" + keyName);
        }
        return defaultValue;
    }

    /**
     * One try covers every field. getDeviceId needs READ_PHONE_STATE; without it deviceId keeps
     * its default and the fields after it are still read.
     */
    public static void loadSystemConfig() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
            SystemConfig.macAddress = wifiManager.getConnectionInfo().getMacAddress();
            try {
                SystemConfig.deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            SystemConfig.packageName = application.getPackageName();
            // versionName comes from the package info, looked up by the package name read on the
            // line above.
            SystemConfig.appVersion = application.getPackageManager().getPackageInfo(SystemConfig.packageName, 0).versionName;
            // Uses the underscore form built from the current default locale, e.g. language zh and
            // country TW give "zh_TW", unlike the hyphenated default.
            SystemConfig.languagePhone = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            // Only the mounted state counts; read-only or removed storage leaves both paths null.
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File dir = Environment.getExternalStorageDirectory();
                if (dir != null) {
                    SystemConfig.sdCardPath = dir.toString();
                    // For example, "/storage/emulated/0/Android/data/<packageName>/files". Both
                    // paths stay null when storage is not mounted.
                    SystemConfig.persistentDataPath = SystemConfig.sdCardPath + "/Android/data/" + SystemConfig.packageName + "/files";
                }
            }
            Log.i("Acmeapp-t2-EDLOG", "设备信息:\nmacAddress = " + SystemConfig.macAddress + "\ndeviceId = " + SystemConfig.deviceId
                    + "\npackageName = " + SystemConfig.packageName + "\nappVersion = " + SystemConfig.appVersion
                    + "\nsdcardPath = " + SystemConfig.sdCardPath + "\npersistentDataPath = " + SystemConfig.persistentDataPath
                    + "\nlanguagePhone = " + SystemConfig.languagePhone);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Acmeapp-t2-EDLOG", "读取设备信息出错！");
        }
    }

    /**
     * Returns a two-field JSON string from the current SystemConfig values, e.g.
     * {"deviceId":"0","macAddress":"0"} before loadSystemConfig changes them. JSONObject.put with
     * a null value removes the key, so a null device id is left out rather than written as null.
     */
    public static String getDeviceInfoJsonStr() {
        JSONObject json = new JSONObject();
        try {
            json.put(Const.JSON_DEVICE_ID, SystemConfig.deviceId);
            json.put(Const.JSON_MAC_ADDRESS, SystemConfig.macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The output is one Base64 SHA-1 digest per signature, and Base64.DEFAULT adds a trailing
     * newline. Failures are ignored and nothing is logged.
     */
    private static void getFacebookKeyHash() {
        try {
            // Each signing certificate is hashed with a fresh digest, so one log line is written
            // per signature.
            for (Signature signature : application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.i("ContosoSDK", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }
}
