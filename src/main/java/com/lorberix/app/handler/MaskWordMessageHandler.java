/*
 * Fetches the game's mask-word list for Unity. On an emtGetInfo message it first loads the last
 * cached server reply, then posts a request to the game server, and the shared listener sends
 * whichever list it holds once the request ends. The maskword and timestamp fields carry state
 * from the cache read into the request and its callback, so the read must run before the request.
 */
package com.lorberix.app.handler;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.lorberix.app.BaseApplication;
import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageHandler;
import com.lorberix.app.message.MessageType;
import com.lorberix.app.message.MessageUtility;
import com.lorberix.app.utility.HttpUtility;
import com.lorberix.app.utility.LogUtility;
import com.lorberix.app.utility.PreferenceUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaskWordMessageHandler extends MessageHandler {
    /**
     * Preference key under which the whole JSON reply from the server is cached, not just the
     * list.
     */
    static private final String MASK_WORD_KEY = "MASK_WORD_KEY";
    /**
     * Empty means there is nothing to send; sendToGame resets it to empty after sending, so one
     * fetch delivers the list once.
     */
    private String maskword = "";
    /**
     * Timestamp from the cached reply, passed back to the server as a request parameter; it stays
     * null until a cache has been read.
     */
    private String timestamp = null;

    private HttpUtility.HttpListener listener = new HttpUtility.HttpListener() {
        @Override
        public void onResponse(String response) {
            Log.i("Lorberix-Dgs-EDLOG", "网络返回屏蔽词=" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The test passes when update is "1" (endsWith also accepts an empty string);
                // otherwise the cached list loaded earlier stays in maskword and is the one sent.
                if ("1".endsWith(jsonObject.getString("update"))) {
                    maskword = jsonObject.get("list").toString();
                    PreferenceUtility.putString(UnityPlayer.currentActivity, MASK_WORD_KEY, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when parsing fails, so the game still gets the local list if one was
            // loaded.
            sendToGame();
        }

        @Override
        public void onCancelled() {
            // A cancelled request falls back to whatever readLocalMaskWord loaded.
            sendToGame();
        }
    };

    static {
        MaskWordMessageHandler registerHandler = new MaskWordMessageHandler();
        registerHandler.Add2MessageManager();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.messageType) {

                case emtGetInfo:
                    LogUtility.logInfo(" ==== MaskWordMessageHandler emtGetInfo ====");
                    // A cached JSON that fails to parse is only printed; the request still runs
                    // and its answer may replace the cache.
                    try {
                        readLocalMaskWord(); //读取本地屏蔽词，请求结束后发送给游戏
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestMaskWord(); //请求屏蔽词，如果网络有更新以网络为准。
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void readLocalMaskWord() throws JSONException {
        String local = PreferenceUtility.getString(UnityPlayer.currentActivity, MASK_WORD_KEY, "");
        // True unless the stored string is empty, so a missing cache leaves maskword and timestamp
        // unchanged.
        if (!"".endsWith(local)) {
            JSONObject jsonObject = new JSONObject(local);
            maskword = jsonObject.get("list").toString();
            timestamp=jsonObject.getString("timestamp");
            Log.i("Lorberix-Dgs-EDLOG", "读取本地屏蔽词:" + maskword);
        }
    }


    private void requestMaskWord() throws JSONException {
        Log.i("Lorberix-Dgs-EDLOG", "请求屏蔽词");
        Map<String, String> params = new HashMap<>();
        params.put("mt", "getMaskword");
        params.put("gameId", BaseApplication.GameConfig.gameId + "");
        params.put("sdkid", BaseApplication.GameConfig.sdkId + "");
        params.put("nosign", "1");
        params.put("timestamp", timestamp);
        Log.i("Lorberix-Dgs-EDLOG", "请求屏蔽词, url=" + BaseApplication.GameConfig.serverUrl + " , 参数=" + params);
        HttpUtility.postAsync(BaseApplication.GameConfig.serverUrl, params, listener);
    }

    private void sendToGame() {
        // Null or empty lists are not sent; for example, with no cache and a failed request, Unity
        // gets nothing.
        if (maskword != null && !maskword.equals("")) {
            MessageUtility.sendMessageToUnity(MessageType.emtMaskWord, maskword);
            maskword = "";
        }
    }
}
