/*
 * Keeps one process-wide client for a game platform's web API on Android, holding the current
 * user's session and init state in instance fields. `initSDK` checks its arguments, builds the
 * Volley queue and the shared base request fields, and, when the network is up, starts a chain: a
 * public geolocation lookup fills the country code and IP, and then `initGameInfo` fetches server
 * settings, decides web-pay icon visibility and caches the settings in SharedPreferences. Login,
 * registration, guest binding, web access key and Facebook activity calls each post a JSON body
 * with a `timestamp` and a `data` object. They compare the echoed timestamp and map the server's
 * state code onto the code handed to the caller's listener. Successful logins record the user id,
 * login type and refund flag on the singleton, and `logout` clears part of that session. `initSDK`
 * has to run before any request method, because those methods add to `mQueue` and most of them
 * read `mBaseRequestObject`.
 */
package com.quanedex.sdk;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.quanedex.sdk.constant.SDKConfig;
import com.quanedex.sdk.service.FloatViewService;
import com.quanedex.sdk.utils.BaseUtils;
import com.quanedex.sdk.utils.DeviceUuidFactory;
import com.quanedex.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All session and configuration state lives on the single instance. Volley's default delivery runs
 * response and error listeners on the main thread, and those listeners write these fields back as
 * replies arrive.
 */
public class QuaneDexSDK {
    /**
     * Passed as the first argument to every Logger call here. `initSDK` overwrites it before any
     * argument check, so even a rejected init logs under the caller's setting.
     */
    private boolean mDebugMode      = true;
    /**
     * Written only by `initGameInfo`'s success path from `webpay_display`. It stays false until
     * game info arrives, and a display value other than 0, 1 or 2 leaves the previous value in
     * place.
     */
    private boolean mShowWebPayIcon = false;
    /**
     * Set from `handle_refund` on each successful guest, account or Facebook login. Registration
     * and `logout` do not touch it, so it keeps the last login's value.
     */
    private boolean mIsRefunded     = false;

    /**
     * Filled from `account_id` by successful guest login, account login, registration and Facebook
     * login. Guest binding and `logout` do not change it.
     */
    private String  mCurrentUserId;
    /**
     * Holds the Facebook token the caller supplied, not the server's token. It is stored only when
     * a Facebook login succeeds and cleared on a server failure or on `logout`.
     */
    private String  mCurrentFacebookAccessToken;
    /**
     * Set once in `initSDK` from the device UUID helper and exposed through `getGuestId`; `logout`
     * keeps it.
     */
    private String  mCurrentGuestId;
    private String  mCurrentUserName;
    /**
     * Kept in memory after a successful account login, registration or bind. Guest and Facebook
     * logins, failed binds and `logout` set it to null.
     */
    private String  mCurrentPassword;
    /**
     * Written by `getClientGeoInfo`: the lookup's country code on success, an empty string on
     * failure. `initGameInfo` reads it only when `webpay_display` is 2.
     */
    private String  mClientCountryCode;
    /**
     * Replaced from `webpay_url` on each successful game-info reply. `getWebPayUrl` falls back to
     * `mDefaultUrl` while this is null or empty.
     */
    private String  mWebPayUrl;

    /**
     * Stays 0 until `initSDK` passes validation, and `initSDK` rejects a zero game id.
     * Registration, account login, Facebook login, product list and game info send this value;
     * guest login and binding send the id from their own params.
     */
    private int     mGameId         = 0;
    /**
     * The init state codes used here are 2000 (not initialized or invalid arguments, the default),
     * 2001 (failed) and 2002 (initialized). The state can go from 2002 back to 2001 when the
     * game-info request fails after `initSDK` has returned.
     */
    private int     mInitState      = 2000;
    /**
     * Fallback returned by `getWebPayUrl` when the server has not supplied a web-pay URL.
     */
    private String  mDefaultUrl     = "www.gameplatform.example";
    /**
     * Evaluated once when the instance is built, as the default Locale's `toString`, for example
     * `en_US`. A locale change after that is not picked up until `exitSDK` and a new instance.
     */
    private String  mLanguageType   = Locale.getDefault().toString();
    /**
     * Values assigned in this class are -1 (not logged in), 0 (account login, registration or
     * successful bind), 1 (guest) and 2 (Facebook).
     */
    private int     mLoginType      = -1;                    // Not Login

    /**
     * Overwritten by each method that takes a context and set to null by `logout`.
     * `getClientGeoInfo` hands this field to `initGameInfo`, which later opens SharedPreferences
     * with it.
     */
    private Context mContext;
    /**
     * Created only once `initSDK` has passed its argument checks. Every request method adds to it
     * without a null check, so a call made before a successful `initSDK` fails when it reaches the
     * queue.
     */
    private RequestQueue mQueue;
    /**
     * Overwritten from `guest_bind_count` on a successful game-info reply. `getGuestBindCount`
     * substitutes 5 while it is zero or negative.
     */
    private int mGuestBindCount = 0;
    /**
     * Created only when `initSDK` finds a network connection. Otherwise it stays null and
     * `logAchievedLevelEvent` returns without logging.
     */
    private AppEventsLogger mFacebookLogger;

    /**
     * Selects the host for each endpoint getter. While it is null (before `initSDK`), those
     * getters fall through to the production URL because neither the DEV nor the TEST comparison
     * matches.
     */
    private EnvMode mEnvMode;

    /**
     * Holds the OS, language, channel and IP values that `initBaseRequest` copies into request
     * bodies. The IP is filled in asynchronously by the geolocation lookup, so a request built
     * before that reply carries the object's initial IP value.
     */
    private BaseRequestObject mBaseRequestObject;
    /**
     * Assigned inside `initGameInfo`'s success listener as the private preferences file that
     * receives the game settings. It stays null until the first successful game-info reply.
     */
    protected SharedPreferences mSharedData;

    /**
     * The SDK Environment Configuration
     */
    public enum EnvMode {
        DEV,                        // Developer
        TEST,                       // SQA
        LIVE                        // Production
    }

    /**
     * Self instance
     */
    private static QuaneDexSDK instance;
    /**
     * Builds the instance lazily on first use. After `exitSDK` clears the static reference, the
     * next call builds a fresh instance with default field values, which needs `initSDK` again.
     */
    public  static QuaneDexSDK getInstance() {
        // The outer check skips locking once the instance exists. The inner check inside the lock
        // stops a second thread that waited on the lock from building another instance.
        if (instance == null) {
            synchronized(QuaneDexSDK.class) {
                if (instance == null)
                    instance = new QuaneDexSDK();
            }
        }

        // Callers that kept an earlier reference across `exitSDK` still hold the old object, not
        // the one returned here.
        return instance;
    }

    /**
     * Private constructor
     */
    private QuaneDexSDK() {

    }

    /**
     * Initialize the SDK
     * @param context Application or Activity context
     * @param debugMode The environment of app, true: development, false: production
     * @param envMode The environment of SDK, DEV: development, TEST: qc and qa
     */
    public void initSDK(final Context context, boolean debugMode, EnvMode envMode, GameParams gameParams) {
        // Assigned before validation so the error logs below already follow the caller's debug
        // choice.
        mDebugMode = debugMode;

        // Check context
        if (context == null) {
            // Each rejection returns before any other field is set, so `mQueue`, `mGameId` and
            // `mEnvMode` keep their previous values (null, 0 and null on a fresh instance).
            setInitState(2000);
            Logger.e(mDebugMode,"The context of initSDK cannot be null.");
            return;
        }

        // The cp id is only validated here; it is not stored or sent anywhere in this class.
        if(gameParams.getCpId() == 0)
        {
            setInitState(2000);
            Logger.e(mDebugMode,"The cp Id of initSDK cannot be null.");
            return;
        }

        // A zero game id is rejected because the later requests send `mGameId` as `game_id`.
        if(gameParams.getGameId() == 0)
        {
            setInitState(2000);
            Logger.e(mDebugMode,"The game Id of initSDK cannot be zero.");
            return;
        }

        // Check env mode
        if (envMode == null) {
            setInitState(2000);
            Logger.e(mDebugMode,"The envMode of initSDK cannot be null.");
            return;
        }

        // The queue is built from the application context, so it does not depend on the lifetime
        // of the passed context, which may be an activity.
        mQueue          = Volley.newRequestQueue(context.getApplicationContext());
        // The raw context is kept as given, possibly an activity, and is the one later passed to
        // `initGameInfo` through `getClientGeoInfo`.
        mContext        = context;
        mGameId         = gameParams.getGameId();
        mEnvMode        = envMode;
        mBaseRequestObject    = new BaseRequestObject();
        // `mClientOsType` is declared further down with the value 2; field initializers run when
        // the instance is built, so it already holds 2 here.
        mBaseRequestObject.set_clientOS(mClientOsType);
        mBaseRequestObject.set_language(mLanguageType);
        // Reads the channel from app meta-data through `getGameChannelId`. A non-numeric meta-data
        // value makes `Integer.parseInt` throw out of `initSDK` after the queue and base object
        // have been created.
        mBaseRequestObject.set_gameChannel(getGameChannelId(mContext));
        // The device UUID is converted to its string form and kept as the guest id; it is not sent
        // by this method.
        mCurrentGuestId = new DeviceUuidFactory(mContext.getApplicationContext()).getDeviceUuid().toString();

        // Init game information
        if (BaseUtils.isNetworkAvailable(context.getApplicationContext())) {
            // Asynchronous: it returns immediately, and its callback later runs `initGameInfo`.
            // Country code, IP and game settings therefore arrive after `initSDK` has returned.
            getClientGeoInfo();
            // The state becomes 2002 before the server has answered. `initGameInfo` can lower it
            // to 2001 later if the game-info call fails.
            setInitState(2002);
            // The Facebook event logger is created only on this network-available path.
            mFacebookLogger = AppEventsLogger.newLogger(context);
            Logger.i(mDebugMode,"SDK has been initialized.");
        } else {
            // Marks failure but keeps the queue, game id and env mode just assigned, so later
            // request methods can still enqueue calls.
            setInitState(2001);
            Logger.e(mDebugMode,"SDK initialization is failed due to no internet connection.");
        }
    }

    /**
     * Initialize request basic data
     * @param data JSON data object
     * @param timestamp Request time stamp
     */
    private void initBaseRequest(JSONObject data, long timestamp) {
        // Writes five shared keys into the given object: the caller's timestamp plus OS, language,
        // channel and IP from `mBaseRequestObject`. With org.json, `put` of a null value removes
        // the key, so an IP that has not been filled in yet is left out of the body rather than
        // sent as null.
        try {
            data.put("timestamp",  timestamp);
            data.put("client_os",  mBaseRequestObject.get_clientOS());
            data.put("language",   mBaseRequestObject.get_language());
            data.put("game_channel", mBaseRequestObject.get_gameChannel());
            data.put("ip",         mBaseRequestObject.get_ipAddress());
        } catch (JSONException e) {
            // The error is only printed; keys written before the failing `put` stay in `data`.
            e.printStackTrace();
        }
    }

    /**
     * Synchronize the game information from Server
     */
    public void initGameInfo(Context context) {
        // Captured once and sent as `timestamp`; the server is expected to echo it back unchanged
        // in its reply.
        final long requestTimestamp = System.currentTimeMillis();
        // Top-level body: the base fields from `initBaseRequest` plus a `data` object holding only
        // `game_id`.
        JSONObject jParent = new JSONObject ();

        try {
            //basic data
            initBaseRequest(jParent,requestTimestamp);

            //data
            JSONObject jObject = new JSONObject ();
            jObject.put("game_id",	  getGameId());
            jParent.put("data", jObject);

            // The URL comes from `getGameInitURL`, which picks the host from `mEnvMode`.
            // `getInstance()` here is the same object as `this`.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getGameInitURL(), jParent,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Logger.v(mDebugMode,response.toString());
                                // A missing `timestamp` throws straight to the catch below and
                                // sets 2001.
                                long resultTimestamp = response.getLong("timestamp");
                                // Unlike the login methods, a timestamp mismatch here is only
                                // logged, and the reply is still processed.
                                if(requestTimestamp != resultTimestamp) {
                                    Logger.e(mDebugMode,"Timestamp is not matched in initGameInfo.");
                                }

                                JSONObject jState = response.getJSONObject("state");
                                int resultCode = jState.getInt("code");
                                String resultMsg = jState.getString("msg");

                                // Code 1001 is the server's success code across this class's
                                // calls.
                                if(resultCode == 1001) {
                                    // Each getter throws JSONException on a missing or mistyped
                                    // key, which jumps to the catch and sets 2001. Because every
                                    // read comes before the editor, a partly malformed reply
                                    // writes nothing to SharedPreferences.
                                    JSONObject jData = response.getJSONObject("data");
                                    Boolean like_activity = jData.getBoolean("like_activity");
                                    Boolean share_activity = jData.getBoolean("share_activity");
                                    Boolean invite_activity = jData.getBoolean("invite_activity");
                                    String fb_pageid = jData.getString("fb_pageid"); // Facebook Page Id
                                    String like_imageName = jData.getString("like_imageName");
                                    String share_imageName = jData.getString("share_imageName");
                                    String invite_imageName = jData.getString("invite_imageName");
                                    String activity_desc = jData.getString("activity_desc");
                                    String shared_url = jData.getString("shared_url");
                                    String shared_image = jData.getString("shared_image");
                                    String shared_content = jData.getString("shared_content");
                                    String applinkurl = jData.getString("applinkurl");
                                    String facebookurl = jData.getString("facebook_url");
                                    String websiteurl = jData.getString("website_url");
                                    String giftpackurl = jData.getString("giftpack_url");
                                    String supporturl = jData.getString("support_url");
                                    // Assigned while reads are still in progress: if a later key
                                    // such as `webpay_display` is missing, `mWebPayUrl` already
                                    // holds the new value but the preferences stay unchanged.
                                    mWebPayUrl = jData.getString("webpay_url");
                                    int webPayVisibleType = jData.getInt("webpay_display");
                                    String webpayArea = jData.getString("webpay_display_areas");
                                    // Also assigned before the preferences are written, so it
                                    // follows the server even when the commit step is never
                                    // reached.
                                    mGuestBindCount = jData.getInt("guest_bind_count");

                                    // `webpay_display` is 1 to always show the icon, 0 to hide it,
                                    // and 2 to show it only for listed countries. Any other value
                                    // leaves `mShowWebPayIcon` as it was.
                                    if (webPayVisibleType == 1) {
                                        mShowWebPayIcon = true;
                                    } else if (webPayVisibleType == 0) {
                                        mShowWebPayIcon = false;
                                    } else if (webPayVisibleType == 2) {
                                        // The country code comes from the earlier geolocation
                                        // callback and is the empty string when that lookup
                                        // failed, so a failed lookup hides the icon.
                                        if (BaseUtils.isNullOrEmpty(webpayArea) || BaseUtils.isNullOrEmpty(mClientCountryCode)) {
                                            Logger.v(mDebugMode,"webpayArea and countrycode is null or empty.");
                                            mShowWebPayIcon = false;
                                        } else {
                                            // A case-insensitive substring test. For example,
                                            // areas `TW,HK,MO` and country `hk` compare as
                                            // `tw,hk,mo` containing `hk`, which is true, so the
                                            // icon is shown.
                                            if (webpayArea.toLowerCase().contains(mClientCountryCode.toLowerCase())) {
                                                mShowWebPayIcon = true;
                                            } else {
                                                Logger.v(mDebugMode,"indexOf == -1");
                                                mShowWebPayIcon = false;
                                            }
                                        }
                                    }

                                    // Update the local data
                                    mSharedData    = context.getSharedPreferences("QUANEDEX_GAME_INFO", Context.MODE_PRIVATE);
                                    // Writes to the preferences file opened with the `context`
                                    // argument captured by this listener; the file name and
                                    // private mode are fixed in the line above.
                                    SharedPreferences.Editor editor = mSharedData.edit();
                                    editor.putBoolean("like_activity", like_activity);
                                    editor.putBoolean("share_activity", share_activity);
                                    editor.putBoolean("invite_activity", invite_activity);
                                    editor.putString("fb_pageid", fb_pageid);
                                    editor.putString("like_imageName", like_imageName);
                                    editor.putString("share_imageName", share_imageName);
                                    editor.putString("invite_imageName", invite_imageName);
                                    editor.putString("activity_desc", activity_desc);
                                    editor.putString("shared_url", shared_url);
                                    editor.putString("shared_image", shared_image);
                                    editor.putString("shared_content", shared_content);
                                    editor.putString("applinkurl", applinkurl);
                                    editor.putString("facebook_url", facebookurl);
                                    editor.putString("website_url", websiteurl);
                                    editor.putString("giftpack_url", giftpackurl);
                                    editor.putString("support_url", supporturl);
                                    editor.putString("webpay_url", mWebPayUrl);
                                    editor.putString("webpay_display_areas", webpayArea);
                                    // Caches the computed visibility as well as the raw
                                    // `webpay_display_areas`, so the cache keeps the decision made
                                    // for this device's country.
                                    editor.putBoolean("showWebPay", mShowWebPayIcon);
                                    editor.putInt("guest_bind_count", mGuestBindCount);
                                    // `commit` writes synchronously on the delivery thread, so the
                                    // values are stored before the state is set to 2002 below. Its
                                    // boolean result is not checked.
                                    editor.commit();

                                    // Sets 2002 again here; the state can also have been 2001 from
                                    // an earlier failed attempt.
                                    setInitState(2002);
                                } else {
                                    // Any code other than 1001, including unknown ones, marks init
                                    // as failed and logs the server's message.
                                    setInitState(2001);
                                    Logger.e(mDebugMode,resultMsg);
                                }

                            } catch (JSONException e) {
                                setInitState(2001);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure or non-2xx reply also marks init as failed.
                    setInitState(2001);
                    Logger.e(mDebugMode,error.toString());
                }
            });

            // Caching is off, so each call reaches the server rather than reusing an earlier
            // reply.
            jsObjRequest.setShouldCache(false);
            // Initial timeout 0 ms, max retries -1, backoff 1.0. HttpURLConnection treats a 0
            // timeout as no timeout, and with -1 retries Volley gives up after the first failure
            // and calls the error listener. The other requests in this class use the same policy.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
            // Needs `mQueue`. On the path from `initSDK` the queue already exists, because
            // `getClientGeoInfo` is called only after the queue is created.
            mQueue.add(jsObjRequest);

        } catch (JSONException e) {
            // Only request construction is covered here; errors in the listeners are handled
            // inside them.
            setInitState(2001);
            e.printStackTrace();
        } catch (Exception e) {
            setInitState(2001);
            e.printStackTrace();
        }
    }

    /**
     * Guest Login, only for Guest user
     * @param context Activity context
     * @param guestParams Parameters of Guest user
     * @param sdkLoginCallbackListener Result handler
     * @throws SDKCallbackListenerNullException The exception of result handler is null
     */
    public void guestLogin(Context context, GuestParams guestParams, SDKCallbackListener<LoginResult> sdkLoginCallbackListener) throws SDKCallbackListenerNullException {
        // One result object is captured by both listeners and filled in before the callback fires;
        // the caller receives this same instance.
        final LoginResult loginResult                                   = new LoginResult();

        if(context == null)
        {
            try {
                throw new SDKCallbackListenerNullException("用户登录上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        if(sdkLoginCallbackListener == null){
            try {
                throw new SDKCallbackListenerNullException("用户登录回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // The stored context is replaced by this call's context for later calls such as
        // `initGameInfo`.
        mContext = context;

        // Missing game id or unique id gets 2003 straight away with an empty result and no network
        // call. Note that this method takes its game id from `guestParams`, not from `mGameId`.
        if(BaseUtils.isNullOrEmpty(guestParams.get_gameId()) || BaseUtils.isNullOrEmpty(guestParams.get_uniqueId())) {
            sdkLoginCallbackListener.callback(2003,loginResult);
            Logger.e(mDebugMode,"Guest用户登录失败,游戏ID和UniqueId不能为空");
            return;
        }

        // Each call makes a new timestamp, so replies to concurrent calls are matched by value.
        final long requestTimestamp = System.currentTimeMillis();

        // Body: the base fields plus `data` with `game_id` and `uniqueid`.
        JSONObject jParent = new JSONObject ();
        //basic data
        try{
            initBaseRequest(jParent,requestTimestamp);

            //data
            JSONObject jObject = new JSONObject ();
            jObject.put("game_id",	  guestParams.get_gameId());
            jObject.put("uniqueid",	  guestParams.get_uniqueId());

            jParent.put("data", jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // The guest endpoint is chosen from `mEnvMode` via `getGuestLoginURL`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getGuestLoginURL(), jParent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // `state` and `timestamp` are read before the timestamp check, so a
                            // reply missing either one goes straight to the catch.
                            JSONObject jState   = response.getJSONObject("state");
                            long resultTimestamp = response.getLong("timestamp");
                            // The server must echo exactly the millisecond value that was sent. A
                            // mismatch is reported as 1002 with a local message, and the reply's
                            // own state is ignored.
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            if(!isValidRequestTimestamp) {
                                loginResult.set_LoginResult(1002);
                                loginResult.set_accessToken(null);
                                loginResult.set_loginData(null);
                                loginResult.set_stateMessage("请求时间戳不正确");

                                sdkLoginCallbackListener.callback(1002, loginResult);
                                Logger.e(mDebugMode,"Guest用户登录失败");
                            } else {
                                // Codes are 1001 (success), 1002 (rejected) and 1003 (server-side
                                // failure), and each is passed to the caller unchanged.
                                int resultCode  = jState.getInt("code");
                                String resultMsg    = jState.getString("msg");

                                if(resultCode == 1001) {
                                    JSONObject jData = response.getJSONObject("data");
                                    String accessToken = jData.getString("access_token");
                                    // The session is recorded only after `data` and `access_token`
                                    // have been read, so a reply missing those leaves the previous
                                    // user untouched.
                                    mCurrentUserId     = jData.getString("account_id");
                                    // Guest login clears the account credentials, because a guest
                                    // session has no user name or password.
                                    mLoginType         = 1;             //Guest Login
                                    mCurrentUserName   = null;
                                    mCurrentPassword   = null;
                                    // `handle_refund` equal to 1 means refunded; any other number
                                    // counts as not refunded.
                                    mIsRefunded        = jData.getInt("handle_refund") == 1;            //Refunded: 1, Not refunded yet: 0

                                    loginResult.set_LoginResult(1001);
                                    loginResult.set_accessToken(accessToken);
                                    // The whole server reply, not just `data`, is exposed as the
                                    // login data.
                                    loginResult.set_loginData(response);
                                    loginResult.set_stateMessage(resultMsg);
                                    loginResult.set_refund(mIsRefunded);

                                    sdkLoginCallbackListener.callback(1001, loginResult);
                                    Logger.i(mDebugMode,"Guest用户登录成功");
                                }
                                else if(resultCode == 1002)
                                {
                                    loginResult.set_LoginResult(1002);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(resultMsg);

                                    sdkLoginCallbackListener.callback(1002, loginResult);
                                    Logger.e(mDebugMode,"Guest用户登录失败");
                                }
                                else if(resultCode == 1003)
                                {
                                    loginResult.set_LoginResult(1003);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(resultMsg);

                                    sdkLoginCallbackListener.callback(1003, loginResult);
                                    Logger.e(mDebugMode,"服务器处理Guest用户登录失败");
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(mDebugMode,error.toString());
                // Transport errors and non-2xx replies are reported as 1003, the same as a
                // server-side failure, with no message set.
                loginResult.set_LoginResult(1003);
                sdkLoginCallbackListener.callback(1003, loginResult);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     * Guest user binds QuaneDex account
     * @param context Activity context
     * @param bindUserParams QuaneDex Account info
     * @param sdkBindUserCallbackListener Result handler
     * @throws SDKCallbackListenerNullException The exception of result handler is null
     */
    public void bindGuestUser(Context context, final BindUserParams bindUserParams, SDKCallbackListener<BindUserResult> sdkBindUserCallbackListener) throws SDKCallbackListenerNullException {
        // Shared by both listeners like the login result. `BindUserResult` carries only a state
        // and a message.
        final BindUserResult bindUserResult                                   = new BindUserResult();

        if(context == null)
        {
            try {
                throw new SDKCallbackListenerNullException("Guest用户绑定上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        if(sdkBindUserCallbackListener == null){
            try {
                throw new SDKCallbackListenerNullException("Guest用户绑定回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        mContext = context;

        // Unique id, user name and password are required; email and game id are not checked and
        // are sent as given.
        if(BaseUtils.isNullOrEmpty(bindUserParams.get_uniqueId()) || BaseUtils.isNullOrEmpty(bindUserParams.get_userName()) || BaseUtils.isNullOrEmpty(bindUserParams.get_password())) {
            sdkBindUserCallbackListener.callback(2003,bindUserResult);
            Logger.e(mDebugMode,"Guest用户绑定失败,UserName,Password和UniqueId不能为空");
            return;
        }

        final long requestTimestamp = System.currentTimeMillis();

        JSONObject jParent = new JSONObject ();
        //basic data
        try{
            initBaseRequest(jParent,requestTimestamp);

            //data
            JSONObject jObject = new JSONObject ();
            // Game id comes from `bindUserParams`, not from `mGameId`.
            jObject.put("game_id",	  bindUserParams.get_gameId());
            jObject.put("uniqueid",	  bindUserParams.get_uniqueId());
            jObject.put("account_name", bindUserParams.get_userName());
            jObject.put("password",	  bindUserParams.get_password());
            // With org.json, a null email removes the key, so the server sees no `email` field at
            // all.
            jObject.put("email",	  bindUserParams.get_email());


            jParent.put("data", jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Posted to the bind endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getBindUserURL(), jParent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the full reply at verbose level before parsing.
                        Logger.v(mDebugMode,"BindGuestUser Result: "+response.toString());
                        try {
                            JSONObject jState   = response.getJSONObject("state");
                            long resultTimestamp = response.getLong("timestamp");
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            if(!isValidRequestTimestamp) {
                                bindUserResult.set_state(1002);
                                bindUserResult.set_stateMessage("请求时间戳不正确");

                                sdkBindUserCallbackListener.callback(1002, bindUserResult);
                                Logger.e(mDebugMode,"Guest binding is failed by wrong timestamp.");
                            } else {
                                int resultCode  = jState.getInt("code");
                                String resultMsg    = jState.getString("msg");

                                if(resultCode == 1001) {
                                    // A successful bind turns the session into an account login
                                    // (type 0) using the submitted credentials. `mCurrentUserId`
                                    // is kept, since the reply's data is not read.
                                    mLoginType         = 0; //QuaneDex Register
                                    mCurrentUserName   = bindUserParams.get_userName();
                                    mCurrentPassword   = bindUserParams.get_password();

                                    bindUserResult.set_state(1001);
                                    bindUserResult.set_stateMessage(resultMsg);

                                    sdkBindUserCallbackListener.callback(1001, bindUserResult);
                                    Logger.i(mDebugMode,"Guest binding is successful");
                                }
                                else if(resultCode == 1002)
                                {
                                    // Any rejection clears stored credentials even though the
                                    // login type is left unchanged.
                                    mCurrentUserName   = null;
                                    mCurrentPassword   = null;

                                    bindUserResult.set_state(1002);
                                    bindUserResult.set_stateMessage(resultMsg);

                                    sdkBindUserCallbackListener.callback(1002, bindUserResult);
                                    Logger.e(mDebugMode,"Guest binding is failed.");
                                }
                                else if(resultCode == 1003)
                                {
                                    mCurrentUserName   = null;
                                    mCurrentPassword   = null;

                                    // Server code 1003 is reported as 1002, so the bind caller
                                    // only ever sees 1001 or 1002 from the server path (2003 comes
                                    // from validation).
                                    bindUserResult.set_state(1002);
                                    bindUserResult.set_stateMessage(resultMsg);

                                    sdkBindUserCallbackListener.callback(1002, bindUserResult);
                                    Logger.e(mDebugMode,"Guest binding is failed.");
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(mDebugMode,error.toString());
                // Network errors are also folded into 1002.
                bindUserResult.set_state(1002);
                sdkBindUserCallbackListener.callback(1002, bindUserResult);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     * QuaneDex user registration
     * @param context Activity context
     * @param registerParams QuaneDex Account info
     * @param sdkRegisterCallbackListener Result handler
     * @throws SDKCallbackListenerNullException The exception of result handler is null
     */
    public void register(Context context, final RegisterParams registerParams, SDKCallbackListener<LoginResult> sdkRegisterCallbackListener) throws SDKCallbackListenerNullException {
        // Registration reuses `LoginResult`, because a successful registration also returns an
        // access token and logs the user in.
        final LoginResult registerResult                                   = new LoginResult();

        if(context == null)
        {
            try {
                throw new SDKCallbackListenerNullException("用户注册上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        if(sdkRegisterCallbackListener == null){
            try {
                throw new SDKCallbackListenerNullException("用户注册回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        mContext = context;

        // Unlike login, missing credentials are reported as 1003 with a filled-in message and
        // explicit nulls rather than 2003.
        if(BaseUtils.isNullOrEmpty(registerParams.get_userName()) || BaseUtils.isNullOrEmpty(registerParams.get_password())) {
            registerResult.set_LoginResult(1003);
            registerResult.set_accessToken(null);
            registerResult.set_loginData(null);
            registerResult.set_stateMessage("用户注册失败,用户名和密码不能为空");

            sdkRegisterCallbackListener.callback(1003,registerResult);
            Logger.e(mDebugMode,"用户注册失败,用户名和密码不能为空");
            return;
        }

        final long requestTimestamp = System.currentTimeMillis();

        // Body: the base fields plus `data` with `game_id` from `mGameId`, `account_name` and
        // `password`.
        JSONObject jParent = new JSONObject ();
        //basic data
        try{
            initBaseRequest(jParent,requestTimestamp);

            //data
            JSONObject jObject = new JSONObject ();
            jObject.put("game_id",	  getGameId());
            jObject.put("account_name", registerParams.get_userName());
            jObject.put("password",	  registerParams.get_password());

            jParent.put("data", jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registration endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getRegURL(), jParent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jState   = response.getJSONObject("state");
                            long resultTimestamp = response.getLong("timestamp");
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            // This branch returns early, while the login methods use an else; the
                            // outcome is the same.
                            if(!isValidRequestTimestamp) {
                                registerResult.set_LoginResult(1002);
                                registerResult.set_stateMessage("请求时间戳不正确");
                                registerResult.set_accessToken(null);
                                registerResult.set_loginData(null);

                                sdkRegisterCallbackListener.callback(1002, registerResult);
                                Logger.e(mDebugMode,"用户注册失败");
                                return;
                            }

                            int resultCode  = jState.getInt("code");
                            String resultMsg    = jState.getString("msg");

                            // Success logs the user straight in: account id from the reply, login
                            // type 0 and the submitted credentials. The refund flag is not read
                            // here.
                            if(resultCode == 1001) {
                                JSONObject jData = response.getJSONObject("data");
                                String accessToken = jData.getString("access_token");
                                mCurrentUserId     = jData.getString("account_id");
                                mLoginType         = 0; //QuaneDex Register
                                mCurrentUserName   = registerParams.get_userName();
                                mCurrentPassword   = registerParams.get_password();

                                registerResult.set_LoginResult(1001);
                                registerResult.set_accessToken(accessToken);
                                registerResult.set_loginData(response);
                                registerResult.set_stateMessage(resultMsg);

                                sdkRegisterCallbackListener.callback(1001, registerResult);
                                Logger.i(mDebugMode,"用户注册成功");
                            }
                            else if(resultCode == 1002)
                            {
                                registerResult.set_LoginResult(1002);
                                registerResult.set_accessToken(null);
                                registerResult.set_loginData(null);
                                registerResult.set_stateMessage(resultMsg);

                                sdkRegisterCallbackListener.callback(1002, registerResult);
                                Logger.e(mDebugMode,"用户注册失败");
                            }
                            else if(resultCode == 1003)
                            {
                                registerResult.set_LoginResult(1003);
                                registerResult.set_accessToken(null);
                                registerResult.set_loginData(null);
                                registerResult.set_stateMessage(resultMsg);

                                sdkRegisterCallbackListener.callback(1003, registerResult);
                                Logger.e(mDebugMode,"服务器处理用户注册失败");
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(mDebugMode,error.toString());
                // Transport failures map to 1003 here, matching the server-failure code.
                registerResult.set_LoginResult(1003);
                sdkRegisterCallbackListener.callback(1003, registerResult);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     * QuaneDex user login
     * @param context Activity context
     * @param loginParams QuaneDex Account info
     * @param sdkLoginCallbackListener Result handler
     * @throws SDKCallbackListenerNullException The exception of result handler is null
     */
    public void login(Context context, final LoginParams loginParams, SDKCallbackListener<LoginResult> sdkLoginCallbackListener) throws SDKCallbackListenerNullException {
        // Shared by the listeners and returned to the caller through the callback.
        final LoginResult loginResult                                   = new LoginResult();

        if(context == null)
        {
            try {
                throw new SDKCallbackListenerNullException("用户登录上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        if(sdkLoginCallbackListener == null){
            try {
                throw new SDKCallbackListenerNullException("用户登录回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        mContext = context;

        // Blank user name or password gets 2003 with an unfilled result and no request.
        if(BaseUtils.isNullOrEmpty(loginParams.get_userName()) || BaseUtils.isNullOrEmpty(loginParams.get_password())) {
            sdkLoginCallbackListener.callback(2003,loginResult);
            Logger.e(mDebugMode,"用户登录失败,用户名和密码不能为空");
            return;
        }

        final long requestTimestamp = System.currentTimeMillis();

        // Body: the base fields plus `data` with `game_id` from `mGameId`, `account_name` and
        // `password`.
        JSONObject jParent = new JSONObject ();
        //basic data
        try{
            initBaseRequest(jParent,requestTimestamp);

            //data
            JSONObject jObject = new JSONObject ();
            jObject.put("game_id",	  getGameId());
            jObject.put("account_name", loginParams.get_userName());
            jObject.put("password",	  loginParams.get_password());

            jParent.put("data", jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Account login endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getLoginURL(), jParent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jState   = response.getJSONObject("state");
                            // Logs only the `state` object, not the full reply, because the reply
                            // may hold the access token.
                            Logger.v(mDebugMode,jState.toString());

                            long resultTimestamp = response.getLong("timestamp");
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            // The echoed timestamp must equal the sent one exactly; otherwise the
                            // call is reported as 1002 with a local message.
                            if(!isValidRequestTimestamp) {
                                loginResult.set_LoginResult(1002);
                                loginResult.set_accessToken(null);
                                loginResult.set_loginData(null);
                                loginResult.set_stateMessage("请求时间戳不正确");

                                sdkLoginCallbackListener.callback(1002, loginResult);
                                Logger.e(mDebugMode,"用户登录失败,请求时间戳不正确");
                            } else {
                                int resultCode  = jState.getInt("code");
                                String resultMsg    = jState.getString("msg");

                                // On success the session becomes an account login: account id from
                                // the reply, type 0, credentials from `loginParams` and the refund
                                // flag from `handle_refund`.
                                if(resultCode == 1001) {
                                    JSONObject jData = response.getJSONObject("data");
                                    String accessToken = jData.getString("access_token");
                                    mCurrentUserId     = jData.getString("account_id");
                                    mLoginType         = 0; //QuaneDex Register
                                    mCurrentUserName   = loginParams.get_userName();
                                    mCurrentPassword   = loginParams.get_password();
                                    mIsRefunded        = jData.getInt("handle_refund") == 1;

                                    loginResult.set_LoginResult(1001);
                                    loginResult.set_accessToken(accessToken);
                                    // The caller gets the complete reply as login data, along with
                                    // the token and refund flag.
                                    loginResult.set_loginData(response);
                                    loginResult.set_stateMessage(resultMsg);
                                    loginResult.set_refund(mIsRefunded);

                                    sdkLoginCallbackListener.callback(1001, loginResult);
                                    Logger.i(mDebugMode,"用户登录成功");
                                }
                                else if(resultCode == 1002)
                                {
                                    // Rejection leaves the previous session fields untouched; only
                                    // the result object reports the failure.
                                    loginResult.set_LoginResult(1002);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(resultMsg);

                                    sdkLoginCallbackListener.callback(1002, loginResult);
                                    Logger.e(mDebugMode,"用户登录失败");
                                }
                                else if(resultCode == 1003)
                                {
                                    loginResult.set_LoginResult(1003);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage(resultMsg);

                                    sdkLoginCallbackListener.callback(1003, loginResult);
                                    Logger.e(mDebugMode,"服务器处理用户登录失败");
                                }
                            }
                        }catch (JSONException e) {
                            // Unlike the other methods, login also reports a parsing failure, as
                            // 1003, so its listener still hears back when the reply is malformed.
                            e.printStackTrace();
                            loginResult.set_LoginResult(1003);
                            sdkLoginCallbackListener.callback(1003, loginResult);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(mDebugMode,error.toString());
                // Transport failures map to 1003.
                loginResult.set_LoginResult(1003);
                sdkLoginCallbackListener.callback(1003, loginResult);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     * QuaneDex user Facebook login
     * @param context Activity context
     * @param loginFacebookParams Facebook Account info
     * @param sdkLoginCallbackListener Result handler
     * @throws SDKCallbackListenerNullException The exception of result handler is null
     */
    public void facebookLogin(Context context, final LoginFacebookParams loginFacebookParams, SDKCallbackListener<LoginResult> sdkLoginCallbackListener) throws SDKCallbackListenerNullException {
        // Shared by the listeners as in the other login paths.
        final LoginResult loginResult                                   = new LoginResult();

        if(context == null)
        {
            try {
                throw new SDKCallbackListenerNullException("用户登录上下文context不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        if(sdkLoginCallbackListener == null){
            try {
                throw new SDKCallbackListenerNullException("用户登录回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        mContext = context;

        // Only the Facebook user id is required. The remaining profile fields are optional, and
        // any null among them drops its key from the body.
        if(BaseUtils.isNullOrEmpty(loginFacebookParams.get_facebookId())) {
            sdkLoginCallbackListener.callback(2003,loginResult);
            Logger.e(mDebugMode,"用户登录失败,Facebook账号信息不能为空");
        } else {
            final long requestTimestamp = System.currentTimeMillis();

            // Body: the base fields plus `data` with `game_id` and the Facebook profile and token
            // fields.
            JSONObject jParent = new JSONObject();
            //basic data
            try {
                initBaseRequest(jParent, requestTimestamp);

                //data
                JSONObject jObject = new JSONObject();
                jObject.put("game_id", getGameId());
                jObject.put("facebook_user_id", loginFacebookParams.get_facebookId());
                jObject.put("full_name", loginFacebookParams.get_FullName());
                // A blank email is replaced by the literal `NA`, so the server always receives an
                // `email_address`.
                jObject.put("email_address", BaseUtils.isNullOrEmpty(loginFacebookParams.get_Email()) ? "NA" : loginFacebookParams.get_Email());
                jObject.put("first_name", loginFacebookParams.get_FirstName());
                jObject.put("last_name", loginFacebookParams.get_LastName());
                jObject.put("gender", loginFacebookParams.get_Gender());
                jObject.put("locale", loginFacebookParams.get_Locale());
                jObject.put("timezone", loginFacebookParams.get_TimeZone());
                jObject.put("updated_time", loginFacebookParams.get_UpdatedTime());
                // The caller's Facebook token goes to the server; it is stored locally only after
                // a successful reply.
                jObject.put("access_token", loginFacebookParams.get_accessToken());
                jObject.put("verified", loginFacebookParams.get_Verified());
                jObject.put("link", loginFacebookParams.get_Link());
                jObject.put("token_for_business", loginFacebookParams.get_businessToken());

                jParent.put("data", jObject);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Facebook login endpoint for the current `mEnvMode`.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getFacebookLoginURL(), jParent,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject jState = response.getJSONObject("state");

                                long resultTimestamp = response.getLong("timestamp");
                                boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                                // A timestamp mismatch reports 1002 and leaves
                                // `mCurrentFacebookAccessToken` unchanged.
                                if (!isValidRequestTimestamp) {
                                    loginResult.set_LoginResult(1002);
                                    loginResult.set_accessToken(null);
                                    loginResult.set_loginData(null);
                                    loginResult.set_stateMessage("请求时间戳不正确");

                                    sdkLoginCallbackListener.callback(1002, loginResult);
                                    Logger.e(mDebugMode, "用户登录失败");
                                } else {
                                    int resultCode = jState.getInt("code");
                                    String resultMsg = jState.getString("msg");

                                    if (resultCode == 1001) {
                                        // The Facebook token is stored before the reply's `data`
                                        // is read.
                                        mCurrentFacebookAccessToken = loginFacebookParams.get_accessToken();
                                        JSONObject jData = response.getJSONObject("data");

                                        mCurrentUserId = jData.getString("account_id");
                                        // Login type 2 marks a Facebook session; credentials are
                                        // cleared because this login has none.
                                        mLoginType = 2; //Facebook
                                        mCurrentUserName = null;
                                        mCurrentPassword = null;
                                        mIsRefunded = jData.getInt("handle_refund") == 1;

                                        loginResult.set_LoginResult(1001);
                                        // The token handed to the caller is the server's
                                        // `access_token`, not the Facebook token sent in the
                                        // request.
                                        loginResult.set_accessToken(jData.getString("access_token"));
                                        loginResult.set_loginData(response);
                                        loginResult.set_stateMessage(resultMsg);
                                        loginResult.set_refund(mIsRefunded);

                                        sdkLoginCallbackListener.callback(1001, loginResult);
                                        Logger.i(mDebugMode, "用户登录成功");
                                    } else if (resultCode == 1002) {
                                        // Server rejection or failure clears any Facebook token
                                        // stored by an earlier login.
                                        mCurrentFacebookAccessToken = null;
                                        loginResult.set_LoginResult(1002);
                                        loginResult.set_accessToken(null);
                                        loginResult.set_loginData(null);
                                        loginResult.set_stateMessage(resultMsg);

                                        sdkLoginCallbackListener.callback(1002, loginResult);
                                        Logger.e(mDebugMode, "用户登录失败");
                                    } else if (resultCode == 1003) {
                                        mCurrentFacebookAccessToken = null;
                                        loginResult.set_LoginResult(1003);
                                        loginResult.set_accessToken(null);
                                        loginResult.set_loginData(null);
                                        loginResult.set_stateMessage(resultMsg);

                                        sdkLoginCallbackListener.callback(1003, loginResult);
                                        Logger.e(mDebugMode, "服务器处理用户登录失败");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(mDebugMode, error.toString());
                    // Transport failures map to 1003, and the stored Facebook token is left as it
                    // was.
                    loginResult.set_LoginResult(1003);
                    sdkLoginCallbackListener.callback(1003, loginResult);
                }
            });

            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            mQueue.add(jsObjRequest);
        }
    }

    /**
     * Remove and clear the user data from current SDK environment
     * @throws SDKCallbackListenerNullException The exception of result handler is null
     */
    public void logout() throws SDKCallbackListenerNullException {
        // Clears the context, Facebook token, credentials and login type. The user id, guest id,
        // refund flag, queue, init state and game settings stay, so the SDK can be used again
        // without another `initSDK`.
        mContext                        = null;
        mCurrentFacebookAccessToken     = null;
        mCurrentUserName                = null;
        mCurrentPassword                = null;
        mLoginType                      = -1; //Not Login
    }

    /**
     * Remove the SDK instance
     */
    public void exitSDK() throws SDKCallbackListenerNullException {
        // Drops only the static reference. The next `getInstance` builds a fresh instance that
        // needs `initSDK` again, while the old object's queued requests can still deliver to it.
        instance = null;
    }
    /**
     * Get the current context
     * @return Returns the context last passed to the SDK
     */
    public Context getContext() {
        // Returns whatever was stored last: the `initSDK` context, a later method's context, or
        // null after `logout`.
        return mContext;
    }

    /**
     * Get the state of SDK initialization
     * @return Returns the state of SDK initialization
     */
    public int getInitState() { return mInitState; }

    /**
     * Sent as `client_os` through the base request object; it is declared here but initialized
     * when the instance is built, before `initSDK` reads it.
     */
    private int mClientOsType  = 2;  // Android

    /**
     * Get the game channel id
     * @return Returns the game channel id
     */
    private int getGameChannelId(Context context) {
        // Looks up the `GAME_CHANNEL_ID` meta-data through `BaseUtils`. A blank value falls back
        // to `mGameChannelType` (2); a value such as `17` parses to 17.
        String game_channel = BaseUtils.getMetaData(context, "GAME_CHANNEL_ID");
        return  BaseUtils.isNullOrEmpty(game_channel) ? mGameChannelType:Integer.parseInt(game_channel);
    }

    /**
     * Load the product list from QuaneDex Server
     */
    private ArrayList<String> getProductList() {
        // The list is returned right away and filled only when the reply arrives, so at return it
        // is empty and later gains entries as the response listener adds them.
        final ArrayList<String> productList = new ArrayList<String>();
        long timestamp = System.currentTimeMillis();

        JSONObject jObject = new JSONObject ();

        try {
            // This body carries only `timestamp` and `data`, not the base request fields that
            // `initBaseRequest` adds.
            jObject.put("timestamp",  timestamp);

            JSONObject data = new JSONObject ();
            data.put("game_id",	  getGameId());
            // `user_name` is always sent as an empty string.
            data.put("user_name",	  "");

            jObject.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Product list endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getProductURL(), jObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each product is stored as its JSON text. A product without
                            // `product_code` throws at the log call after that product was added,
                            // which stops the loop and keeps the entries added so far.
                            JSONArray jProductList	= response.getJSONObject("data").getJSONArray("product_list");

                            int intSize = jProductList.length();

                            JSONObject jObject = null;
                            for (int i=0; i<intSize; i++) {
                                jObject = jProductList.getJSONObject(i);
                                productList.add(jObject.toString());
                                Logger.v(mDebugMode, jObject.getString("product_code"));
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network error nothing is added, so the list stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Same no-cache, no-retry policy as the other requests.
        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
        return productList;
    }


    public void onDestroy() {
    }

    /**
     *  Sync the player like activity on Facebook page
     */
    public void syncFacebookLike(FacebookLikeParams likeParams, final SDKCallbackListener<SDKResult> callbackListener) throws SDKCallbackListenerNullException {
        // One result object is shared by both listeners; the callback receives it after it is
        // filled in.
        final SDKResult data = new SDKResult();

        // Check input status
        if(callbackListener == null)
        {
            try {
                throw new SDKCallbackListenerNullException("点赞回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // The timestamp is echoed by the server and checked in the listener.
        final long requestTimestamp = System.currentTimeMillis();
        // The body carries only `timestamp` and `data` with game, server, role, account, Facebook
        // user and token fields; the base request fields are not added.
        JSONObject jObject = new JSONObject ();
        try {
            jObject.put("timestamp",  requestTimestamp);

            JSONObject jData = new JSONObject ();
            jData.put("game_id",	  likeParams.get_gameId());
            jData.put("server_id",  likeParams.get_serverId());
            jData.put("role_id",	  likeParams.get_roleId());
            jData.put("account_id", likeParams.get_accountId());
            jData.put("fb_userid",  likeParams.get_fbUserId());
            jData.put("fb_token",   likeParams.get_token());

            jObject.put("data", jData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Like endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getFacebookLikeURL(), jObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jState   = response.getJSONObject("state");
                            long resultTimestamp = response.getLong("timestamp");
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            // A mismatched echo reports 1002 with a null result; this is the only
                            // path where the caller gets 1002.
                            if(!isValidRequestTimestamp)
                            {
                                data.set_stateCode(1002);
                                data.set_stateMsg("请求时间戳错误");
                                data.set_result(null);

                                callbackListener.callback(1002, data);
                                Logger.e(mDebugMode,"用户点赞失败,请求时间戳错误");
                                return;
                            }

                            int resultCode  = jState.getInt("code");
                            String resultMsg    = jState.getString("msg");

                            // Success passes the full reply as the result.
                            if(resultCode == 1001) {
                                data.set_stateCode(1001);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1001, data);
                                Logger.i(mDebugMode,"用户点赞成功");
                            }
                            else if(resultCode == 1002)
                            {
                                // Server code 1002 is passed to the caller as 1003, with the reply
                                // attached, so the caller sees 1001 for success or 1003 for any
                                // failure from the server.
                                data.set_stateCode(1003);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1003, data);
                                Logger.e(mDebugMode,"用户点赞失败");
                            }
                            else if(resultCode == 1003)
                            {
                                data.set_stateCode(1003);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1003, data);
                                Logger.e(mDebugMode,"服务器处理用户点赞失败");
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(mDebugMode,error.toString());
                // A transport failure reports 1003 with no message or result set.
                data.set_stateCode(1003);
                callbackListener.callback(1003, data);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     *  Sync the player share activity on Facebook page
     */
    public void syncFacebookShare(FacebookShareParams shareParams, final SDKCallbackListener<SDKResult> callbackListener) throws SDKCallbackListenerNullException {
        // Same flow and code mapping as `syncFacebookLike`; the body adds `fb_postid`.
        final SDKResult data = new SDKResult();

        // Check input status
        if(callbackListener == null)
        {
            try {
                throw new SDKCallbackListenerNullException("分享回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // Echoed timestamp for the reply check.
        final long requestTimestamp = System.currentTimeMillis();
        // The body carries only `timestamp` and `data`, with the post id alongside the like
        // fields.
        JSONObject jObject = new JSONObject ();

        try {
            jObject.put("timestamp",  requestTimestamp);

            JSONObject jData = new JSONObject ();
            jData.put("game_id",	  shareParams.get_gameId());
            jData.put("server_id",   shareParams.get_serverId());
            jData.put("role_id",	  shareParams.get_roleId());
            jData.put("account_id",  shareParams.get_accountId());
            jData.put("fb_userid",   shareParams.get_fbUserId());
            jData.put("fb_postid",   shareParams.get_fbPostId());
            jData.put("fb_token",	  shareParams.get_token());

            jObject.put("data", jData);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Share endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getFacebookShareURL(), jObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jState   = response.getJSONObject("state");
                            long resultTimestamp = response.getLong("timestamp");
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            // A mismatch reports 1002 with a null result.
                            if(!isValidRequestTimestamp)
                            {
                                data.set_stateCode(1002);
                                data.set_stateMsg("请求时间戳错误");
                                data.set_result(null);

                                callbackListener.callback(1002, data);
                                Logger.e(mDebugMode,"用户分享失败,请求时间戳错误");
                                return;
                            }

                            int resultCode  = jState.getInt("code");
                            String resultMsg    = jState.getString("msg");

                            if(resultCode == 1001) {
                                data.set_stateCode(1001);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1001, data);
                                Logger.i(mDebugMode,"用户分享成功");
                            }
                            else if(resultCode == 1002)
                            {
                                // Server code 1002 becomes 1003 for the caller, with the reply
                                // attached.
                                data.set_stateCode(1003);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1003, data);
                                Logger.e(mDebugMode,"用户分享失败");
                            }
                            else if(resultCode == 1003)
                            {
                                data.set_stateCode(1003);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1003, data);
                                Logger.e(mDebugMode,"服务器处理用户分享失败");
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures report 1003; this error listener does not log.
                data.set_stateCode(1003);
                callbackListener.callback(1003, data);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     * Sync the player invite activity on Facebook page
     */
    public void syncFacebookInvite(FacebookInviteParams inviteParams, final SDKCallbackListener<SDKResult> callbackListener) throws SDKCallbackListenerNullException {
        // Same flow and code mapping as the like and share calls; the body adds `fb_invited`.
        final SDKResult data = new SDKResult();

        // Check input status
        if(callbackListener == null)
        {
            try {
                throw new SDKCallbackListenerNullException("邀请回调函数不能为空");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // Echoed timestamp for the reply check.
        final long requestTimestamp = System.currentTimeMillis();
        JSONObject jObject = new JSONObject ();

        try {
            jObject.put("timestamp",  requestTimestamp);

            JSONObject jData = new JSONObject ();
            jData.put("game_id",	  inviteParams.get_gameId());
            jData.put("server_id",   inviteParams.get_serverId());
            jData.put("role_id",	  inviteParams.get_roleId());
            jData.put("account_id",  inviteParams.get_accountId());
            jData.put("fb_userid",   inviteParams.get_fbUserId());
            jData.put("fb_token",    inviteParams.get_token());
            // The invited value is sent as `getfbInvited` returns it; org.json drops the key if it
            // is null.
            jData.put("fb_invited",  inviteParams.get_fbInvited());

            jObject.put("data", jData);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Invite endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getFacebookInviteURL(), jObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jState   = response.getJSONObject("state");
                            long resultTimestamp = response.getLong("timestamp");
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            // A mismatch reports 1002 with a null result.
                            if(!isValidRequestTimestamp)
                            {
                                data.set_stateCode(1002);
                                data.set_stateMsg("请求时间戳错误");
                                data.set_result(null);

                                callbackListener.callback(1002, data);
                                Logger.e(mDebugMode,"用户邀请失败,请求时间戳错误");
                                return;
                            }

                            int resultCode  = jState.getInt("code");
                            String resultMsg    = jState.getString("msg");

                            if(resultCode == 1001) {
                                data.set_stateCode(1001);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1001, data);
                                Logger.i(mDebugMode,"用户邀请成功");
                            }
                            else if(resultCode == 1002)
                            {
                                // Server code 1002 becomes 1003 for the caller, with the reply
                                // attached.
                                data.set_stateCode(1003);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1003, data);
                                Logger.e(mDebugMode,"用户邀请失败");
                            }
                            else if(resultCode == 1003)
                            {
                                data.set_stateCode(1003);
                                data.set_stateMsg(resultMsg);
                                data.set_result(response);

                                callbackListener.callback(1003, data);
                                Logger.e(mDebugMode,"服务器处理用户邀请失败");
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(mDebugMode,error.toString());
                // Transport failures report 1003 with no message set.
                data.set_stateCode(1003);
                callbackListener.callback(1003, data);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     * Shows a dialog that cannot be cancelled, whose two buttons both end the process. The
     * positive button first opens `url` in a viewer when it is non-empty. `title` and `url` must
     * be non-null, because `isEmpty` is called on both.
     */
    private void openAlertDialog(final Context ctx, String title, String msg, final String url) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

        // An empty title leaves the dialog without one rather than showing a blank header.
        if(!title.isEmpty()) {
            // set title
            alertDialogBuilder.setTitle(title);
        }

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("更新游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // An empty URL skips the view intent and goes straight to exiting.
                        if(!url.isEmpty()) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            ctx.startActivity(intent);
                        }

                        // Runs right after `startActivity` returns, which only asks the system to
                        // launch the viewer, so the process ends while that launch proceeds.
                        System.exit(0);
                    }
                })
                .setNegativeButton("退出游戏",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Cancels the dialog before exiting, although the exit ends the process
                        // either way.
                        dialog.cancel();
                        System.exit(0);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // present the alert dialog
        alertDialog.show();
    }

    /**
     * Like `openAlertDialog` but with a single button that ends the process; `title` must be
     * non-null.
     */
    private void openWarningDialog(final Context ctx, String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

        if(!title.isEmpty()) {
            // set title
            alertDialogBuilder.setTitle(title);
        }

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // There is no other way out of this dialog, since it is not cancellable.
                        System.exit(0);
                    }
                });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // present the alert dialog
        alertDialog.show();
    }

    private void getExternalIpAddress() {
        // A StringRequest built without a method uses GET. The whole reply body from a public IP
        // echo service becomes the `ip` value in the base request object.
        StringRequest stringRequest = new StringRequest("http://checkip.amazonaws.com",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Replaces whatever IP the geolocation callback may have stored; whichever
                        // reply arrives last wins.
                        mBaseRequestObject.set_ipAddress(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the IP stays as it was and only the error message is logged.
                Logger.e(mDebugMode,error.getMessage());
            }
        });

        // No cache and no retries, like the API calls.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Used by `showCommunity` and `hideCommunity` to bind and unbind the floating-view service
     * through the application context.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        FloatViewService.FloatViewBinder binder;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cast requires the bound service to return a `FloatViewBinder`. The value from
            // `getService()` is not kept.
            binder = (FloatViewService.FloatViewBinder)service;
            binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared when the service process goes away unexpectedly; an explicit unbind does not
            // trigger this.
            binder = null;
        }
    };

    /**
     * Rebinds the floating-view service. If the service is running it is first unbound, then bound
     * again with auto-create. With or without the overlay permission on Android M and later, the
     * service is bound; the permission check only changes the log line and the intent flags.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void showCommunity(Context context)
    {
        if(context!=null) {
            // The check looks at whether the service is running, not whether this connection is
            // bound. `unbindService` is called on the application context used for binding.
            if (BaseUtils.isMyServiceRunning(context.getApplicationContext(), FloatViewService.class)) {
                context.getApplicationContext().unbindService(serviceConnection);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // `canDrawOverlays` exists only from API 23, which the surrounding SDK_INT check
                // and the TargetApi annotation cover.
                if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                    Logger.e(QuaneDexSDK.getInstance().getDebugMode(), "Cannot Draw Overlays");
                    Intent intent = new Intent(context.getApplicationContext(), FloatViewService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // `BIND_AUTO_CREATE` starts the service if it is not running yet and keeps it
                    // alive while bound.
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Can Draw Overlays");
                    Intent intent = new Intent(context.getApplicationContext(), FloatViewService.class);
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }else
            {
                // Below Android M no overlay permission check exists, so the service is bound
                // directly.
                Intent intent = new Intent(context.getApplicationContext(), FloatViewService.class);
                context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }


        }
    }

    /**
     * Unbinds only when the service is reported running; a null context does nothing.
     */
    public void hideCommunity(Context context) {
        if (context != null) {
            if (BaseUtils.isMyServiceRunning(context.getApplicationContext(), FloatViewService.class)) {
                context.getApplicationContext().unbindService(serviceConnection);
            }
        }
    }

    /**
     * Fallback channel id used by `getGameChannelId` when no meta-data value is set.
     */
    private int mGameChannelType  = 2;

    /**
     * Call Server API to get the user access key for current web session
     * @param context Application or Activity context
     * @param accountId QuaneDex User Account Id
     * @param callbackListener Result handler
     * @throws SDKCallbackListenerNullException The exception of result handler is null
     */
    public void getWebAccessKey(Context context, final String accountId, SDKCallbackListener<JSONObject> callbackListener) throws SDKCallbackListenerNullException {
        // Check context
        if (context == null) {
            try {
                throw new SDKCallbackListenerNullException("The context of getWebAccessKey method cannot be null.");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // Check callbackListener
        if (callbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("The callbackListener of getWebAccessKey method cannot be null.");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // Stored before the account check below, so a call rejected for its account id still
        // replaces `mContext`.
        mContext = context;

        // A blank account id is the one check here that reaches the caller as a thrown exception;
        // no request is made.
        if(BaseUtils.isNullOrEmpty(accountId)) {
            throw new SDKCallbackListenerNullException("The account_id of getWebAccessKey method cannot be null.");
        }

        final long requestTimestamp = System.currentTimeMillis();

        // Body: the base fields plus `data` holding only `account_id`, with no game id.
        JSONObject jParent = new JSONObject ();
        //basic data
        try{
            initBaseRequest(jParent,requestTimestamp);

            //data
            JSONObject jObject = new JSONObject ();
            jObject.put("account_id",	  accountId);

            jParent.put("data", jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Access-key endpoint for the current `mEnvMode`.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, QuaneDexSDK.getInstance().getGetWebAccessKeyURL(), jParent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jState   = response.getJSONObject("state");
                            long resultTimestamp = response.getLong("timestamp");
                            boolean isValidRequestTimestamp = (requestTimestamp == resultTimestamp);

                            // A mismatched echo reports 1002 but still hands over the raw reply.
                            if(!isValidRequestTimestamp) {
                                Logger.e(mDebugMode,"The request timestamp is invalid.");
                                callbackListener.callback(1002, response);
                            } else {
                                int resultCode  = jState.getInt("code");

                                // Server code 1001 passes through; 1002 and 1003 are both reported
                                // as 1002, and the raw reply is always passed so the caller can
                                // read the key or message itself.
                                if(resultCode == 1001) {
                                    callbackListener.callback(1001, response);
                                }
                                else if(resultCode == 1002)
                                {
                                    callbackListener.callback(1002, response);
                                }
                                else if(resultCode == 1003)
                                {
                                    callbackListener.callback(1002, response);
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(mDebugMode,error.toString());
                // Transport failures report 1002 with a null reply, so callers must handle null
                // here.
                callbackListener.callback(1002, null);
            }
        });

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsObjRequest);
    }

    /**
     *  Get the client IP address by using public API from internet
     * @param callbackListener The handler for callback result
     * @throws SDKCallbackListenerNullException
     */
    public void getClientIpAddress(SDKCallbackListener<JSONObject> callbackListener) throws SDKCallbackListenerNullException {
        // Check callbackListener
        if (callbackListener == null) {
            try {
                throw new SDKCallbackListenerNullException("The callbackListener of getClientIpAddress method cannot be null.");
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // A POST with no body to a public geolocation JSON service. The whole JSON reply is passed
        // through, and `getClientGeoInfo` reads its `countryCode` and `query` fields.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://ip-api.com/json", (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null reply is reported as 1002 with null data.
                if(response != null){
                    callbackListener.callback(1001, response);
                }else{
                    callbackListener.callback(1002, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are reported as 1002 with an object whose `error` key holds the error's
                // text, never as null.
                JSONObject errorResponse = new JSONObject();
                try {
                    errorResponse.put("error", error.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callbackListener.callback(1002, errorResponse);
            }
        });

        // No cache and no retries, like the API calls.
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, 1.0f));
        mQueue.add(jsonObjectRequest);
    }

    /**
     *  Call public API to get client country code and IP address and record them locally
     */
    private void getClientGeoInfo() {
        // Runs the geolocation lookup and, in its callback, records the country code and IP and
        // then starts `initGameInfo`. Called from `initSDK` after the queue and base object exist.
        try {
            getInstance().getClientIpAddress(new SDKCallbackListener<JSONObject>() {
                @Override
                public void callback(int resultCode, JSONObject data) {
                    try {
                        if(resultCode == 1001) {
                            // `countryCode` is read before the IP. If `countryCode` is missing,
                            // the exception skips both assignments and the old values stay, and
                            // the catch below still lets `initGameInfo` run.
                            mClientCountryCode = data.getString("countryCode");
                            mBaseRequestObject.set_ipAddress(data.getString("query"));
                            Logger.i(mDebugMode, "Client Country Code： " + mClientCountryCode);
                        }else{
                            // A failed lookup stores an empty country code, which hides the
                            // web-pay icon when `webpay_display` is 2, and a placeholder IP for
                            // later request bodies.
                            mClientCountryCode  = "";
                            mBaseRequestObject.set_ipAddress("0.0.0.0");
                            Logger.e(mDebugMode, "Client Country Code：0.0.0.0 ");
                        }
                    } catch (Exception e)
                    {
                        // Parsing errors are caught here so that the game-info request below still
                        // runs.
                        e.printStackTrace();
                    }
                    // The web-pay icon is decided by the country, so the game information comes after it.
                    initGameInfo(mContext);
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            // Only reachable through `getClientIpAddress`'s declared exception; the listener
            // passed here is never null.
            e.printStackTrace();
        }
    }

    /**
     * Set the state of SDK initialization
     * @param initStateCode The state code for indicating the result of initialization.
     */
    private void setInitState(int initStateCode) {
        // The only writer of `mInitState`; callers here pass 2000, 2001 or 2002.
        mInitState = initStateCode;
    }


    /**
     * Get current game Id
     * @return Returns the game Id if assigned, otherwise return 0.
     */
    public int getGameId() {
        // Returns 0 until a successful `initSDK`.
        return mGameId;
    }

    /**
     * Get Guest User Id
     * @return Returns the Guest User id if assigned; otherwise returns null.
     */
    public String getGuestId(){ return mCurrentGuestId;}

    /**
     * Get current user Id
     * @return Returns the user id if assigned, otherwise return null.
     */
    public String getUserId(){ return mCurrentUserId;}
    /**
     * Get Facebook access token
     * @return Returns the Facebook access token if assigned, otherwise return null.
     */
    public String getFacebookAccessToken() {return mCurrentFacebookAccessToken;}

    /**
     * Get current user name
     * @return Returns the user name if assigned, otherwise return null.
     */
    public String getUserName(){ return mCurrentUserName;}

    /**
     * Set current user name
     * @param value Username
     */
    public void setUserName(String value) {
        // Normalises blank input to null, so the getter never returns an empty string.
        if(BaseUtils.isNullOrEmpty(value)) {
            mCurrentUserName    = null;
        }else{
            mCurrentUserName = value;
        }
    }

    /**
     * Get current user password
     * @return Returns the user password if assigned, otherwise return null.
     */
    public String getPassword() {return mCurrentPassword;}

    /**
     * Set current user password
     * @param value Password
     */
    public void setPassword(String value) {
        // Same blank-to-null rule as `setUserName`.
        if(BaseUtils.isNullOrEmpty(value)) {
            mCurrentPassword    = null;
        }else{
            mCurrentPassword    = value;
        }
    }

    /**
     * Get QuaneDex webPay URL
     * @return Returns the webpay URL if assigned, otherwise return the default URL
     */
    public String getWebPayUrl(){ return BaseUtils.isNullOrEmpty(mWebPayUrl)?mDefaultUrl:mWebPayUrl; }

    /**
     * Get QuaneDex default URL
     * @return Returns the default URL.
     */
    public String getDefaultUrl(){ return mDefaultUrl; }

    /**
     * Get current user login type, Guest is 1, Register is 0.
     * @return Return the user login types: Guest is 1, Register is 0. Otherwise return -1 as not login
     */
    public int getLoginType() {return mLoginType;}

    /**
     * Falls back to 5 when the server sent no positive count or game info has not arrived yet. For
     * example 0 gives 5, -1 gives 5 and 3 gives 3.
     */
    public int getGuestBindCount() {return mGuestBindCount > 0 ? mGuestBindCount : 5;}

    /**
     * Set current user login type, Guest is 1, Register is 0.
     * @param value 1 as Guest login, 0 as Register login, -1 as no user login.
     */
    public void setLoginType(int value) { mLoginType = value;}

    /**
     * Get the debug mode for current SDK
     * @return Return true is debug mode on, otherwise debug mode off.
     */
    public Boolean getDebugMode() {return mDebugMode;}

    /**
     * Get QuaneDex login URL from different environment
     * @return The request URL
     */
    private String getLoginURL() {
        // Each endpoint getter follows this pattern: DEV and TEST get their own hosts, and every
        // other value, including LIVE and a null `mEnvMode` before `initSDK`, gets the production
        // host.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/authentication";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/authentication";
        }

        return "https://webapi.gameplatform.example/webapi/authentication";
    }

    /**
     * Get QuaneDex Facebook login URL from different environment
     * @return The request URL
     */
    private String getFacebookLoginURL() {
        // Facebook login endpoint, used by `facebookLogin`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/FacebookLogin";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/FacebookLogin";
        }

        return "https://webapi.gameplatform.example/webapi/FacebookLogin";
    }

    /**
     * Get QuaneDex Registration URL from different environment
     * @return The request URL
     */
    private String getRegURL() {
        // Registration endpoint, used by `register`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/registration";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/registration";
        }

        return "https://webapi.gameplatform.example/webapi/registration";
    }

    /**
     * Get QuaneDex Product List URL from different environment
     * @return The request URL
     */
    private String getProductURL() {

        // Product list endpoint, used by `getProductList`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/GetProductList";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/GetProductList";
        }

        return "https://webapi.gameplatform.example/webapi/GetProductList";
    }

    /**
     * Get QuaneDex Facebook Init URL from different environment
     * @return The request URL
     */
    private String getFacebookInitURL() {

        // Facebook activity init endpoint, chosen by `mEnvMode` like the others.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/FacebookActivity/Init";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/FacebookActivity/Init";
        }

        return "https://webapi.gameplatform.example/webapi/FacebookActivity/Init";
    }

    /**
     * Get QuaneDex Game Init URL from different environment
     * @return The request URL
     */
    private String getGameInitURL() {

        // Game-info endpoint, used by `initGameInfo`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/Game/GetGameInfo";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/Game/GetGameInfo";
        }

        return "https://webapi.gameplatform.example/webapi/Game/GetGameInfo";
    }

    /**
     * Get QuaneDex Facebook Like URL from different environment
     * @return The request URL
     */
    private String getFacebookLikeURL() {

        // Like-sync endpoint, used by `syncFacebookLike`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/FacebookActivity/Like";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/FacebookActivity/Like";
        }

        return "https://webapi.gameplatform.example/webapi/FacebookActivity/Like";
    }

    /**
     * Get QuaneDex Facebook Share URL from different environment
     * @return The request URL
     */
    private String getFacebookShareURL() {

        // Share-sync endpoint, used by `syncFacebookShare`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/FacebookActivity/Share";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/FacebookActivity/Share";
        }

        return "https://webapi.gameplatform.example/webapi/FacebookActivity/Share";
    }

    /**
     * Get QuaneDex Facebook Invite URL from different environment
     * @return The request URL
     */
    private String getFacebookInviteURL() {

        // Invite-sync endpoint, used by `syncFacebookInvite`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/FacebookActivity/Invite";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/FacebookActivity/Invite";
        }

        return "https://webapi.gameplatform.example/webapi/FacebookActivity/Invite";
    }

    /**
     * Get QuaneDex Facebook Image URL from different environment
     * @return The request URL
     */
    public String getFacebookImageURL() {

        // Image URLs come from `SDKConfig` constants instead of literals, with the same DEV, TEST
        // and fallback choice.
        if(mEnvMode == EnvMode.DEV) {
            return SDKConfig.URL_DEV_FB_IMAGE;
        }
        else if(mEnvMode == EnvMode.TEST) {
            return SDKConfig.URL_TEST_FB_IMAGE;
        }

        return SDKConfig.URL_LIVE_FB_IMAGE;
    }

    /**
     * Get QuaneDex Sync Sales Order URL from different environment
     * @return The request URL
     */
    public String getSyncSalesOrderURL() {


        // Public, so code outside this class can reach the sales-order endpoint for the current
        // environment.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/SyncSalesOrder";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/SyncSalesOrder";
        }

        return "https://webapi.gameplatform.example/webapi/SyncSalesOrder";
    }

    /**
     * Get QuaneDex Guest Login URL from different environment
     * @return The request URL
     */
    private String getGuestLoginURL(){

        // Guest login endpoint, used by `guestLogin`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/Guest/Login";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/Guest/Login";
        }

        return "https://webapi.gameplatform.example/webapi/Guest/Login";
    }

    /**
     * Get QuaneDex Bind User URL from different environment
     * @return The request URL
     */
    private String getBindUserURL()
    {

        // Guest bind endpoint, used by `bindGuestUser`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/Guest/BindUser";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/Guest/BindUser";
        }

        return "https://webapi.gameplatform.example/webapi/Guest/BindUser";
    }

    /**
     * Get QuaneDex Web Access Key URL from different environment
     * @return The request URL
     */
    private String getGetWebAccessKeyURL() {

        // Access-key endpoint, used by `getWebAccessKey`.
        if(mEnvMode == EnvMode.DEV) {
            return "https://devwebapi.gameplatform.example/webapi/auth/GetAccessKey";
        }
        else if(mEnvMode == EnvMode.TEST) {
            return "https://testwebapi.gameplatform.example/webapi/auth/GetAccessKey";
        }

        return "https://webapi.gameplatform.example/webapi/auth/GetAccessKey";
    }

    /**
     * Get the basic request object which including shared and core information
     * @return The basic request object
     */
    public BaseRequestObject getBaseRequestObject() {
        // Null until `initSDK` passes validation. The object is shared, so changes made through it
        // affect the base fields of later requests.
        return mBaseRequestObject;
    }

    /**
     * Check if the SDK is initialized.
     * @return Return true if initialized; otherwise return false
     */
    public boolean isInitedSDK() {
        // True as soon as `initSDK` finds a network connection, before the game info has loaded.
        // It turns false if the game-info request later fails.
        return getInitState() == 2002;
    }

    /**
     * Reflects the last game-info decision and is false before any game info has arrived.
     */
    public boolean showWebPayIcon() {
        return mShowWebPayIcon;
    }

    /**
     * Logs the Facebook achieved-level event with the given level string. It does nothing when the
     * logger was never created, that is, when `initSDK` found no network.
     */
    public void logAchievedLevelEvent(String achieved){
        if(mFacebookLogger == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, achieved);

        mFacebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    /**
     * Returns the listener stored by `NormalLogin` or `ChangeUser`, so the launched login screen
     * can report its result; null before either is called.
     */
    public SDKCallbackListener<LoginResult> getLoginListener() {
        return loginListener;
    }

    /**
     * Overwritten on every `NormalLogin` and `ChangeUser` call, so only the latest caller's
     * listener is kept.
     */
    private SDKCallbackListener<LoginResult> loginListener = null;

    /**
     * Opens the login screen, looked up by class name, and stores the listener for it.
     * `startActivity` only queues the launch, so when this runs on the main thread the listener is
     * in place before the new activity starts.
     */
    public void NormalLogin(Context context, SDKCallbackListener<LoginResult> callbackListener)
    {
        Class dynamicLoadedClass = null;
        try {
            // If the class cannot be found, the failure is logged at debug level and no screen
            // opens, but the listener is still stored below.
            dynamicLoadedClass = Class.forName ("com.quanedex.sdk.LoginActivity");
            Intent intent = new Intent(context, dynamicLoadedClass);

            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.d(QuaneDexSDK.getInstance().getDebugMode(), e.toString());
        }

        // Set after the launch request, relying on the queued launch described above.
        loginListener = callbackListener;
    }

    /**
     * Same as `NormalLogin`, but the intent carries a `logout` extra set to true for the launched
     * screen to read.
     */
    public void ChangeUser(Context context, SDKCallbackListener<LoginResult> callbackListener)
    {
        Class dynamicLoadedClass = null;
        try {
            dynamicLoadedClass = Class.forName ("com.quanedex.sdk.LoginActivity");

            Intent intent = new Intent();
            intent.setClass(context,dynamicLoadedClass);
            // The extra is only attached to the intent; this method does not call `logout` or
            // clear any session field itself.
            intent.putExtra("logout",true);

            context.startActivity(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.d(QuaneDexSDK.getInstance().getDebugMode(), e.toString());
        }

        // As in `NormalLogin`, the listener is stored even when the class lookup failed.
        loginListener = callbackListener;
    }
}
