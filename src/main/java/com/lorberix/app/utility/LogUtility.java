/*
 * Wraps a message in a one-field JSON object, writes it to the Android log under a fixed tag, and
 * sends the same JSON text to Unity through MessageUtility. Info and error entries differ only in
 * log level and in the message type sent.
 */
package com.lorberix.app.utility;

import android.util.Log;

import com.lorberix.app.message.MessageType;
import com.lorberix.app.message.MessageUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印日志和发送日志消息工具类
 */
public class LogUtility {

    private static String JSON_LOG_KEY="content";
    /**
     * 打印info日志并发送Unity信息
     * @param info
     */
    public static void logInfo(String info){
        String jsonStr=getJson(info);
        Log.i("YETO-SDK",jsonStr);
        MessageUtility.sendMessageToUnity(MessageType.emtSdkLog,jsonStr);
    }
    /**
     * 打印error日志并发送Unity信息
     * @param info
     */
    public static void logError(String info){
        String jsonStr=getJson(info);
        Log.e("YETO-SDK",jsonStr);
        MessageUtility.sendMessageToUnity(MessageType.emtSdkErrorLog,jsonStr);
    }

    public static String getJson(String info){
        String jsonStr;
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put(JSON_LOG_KEY,info);
        } catch (JSONException e) {

        } finally {
            // Serialising in finally means a JSON string is returned even if put throws.
            jsonStr  =  jsonObject.toString();
        }
        return jsonStr;
    }
}
