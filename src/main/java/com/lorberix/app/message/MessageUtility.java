/*
 * Bridges messages between Java and Unity: outgoing JSON gets a messageType field and is delivered
 * to a fixed Unity object and method, while incoming name and content pairs become Message objects
 * that are broadcast to the registered handlers.
 */
package com.lorberix.app.message;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.lorberix.app.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtility {
	
	/**
	 * 发送消息到unity
	 * 
	 * @param msgType
	 * @param jsonStr
	 */
	public static void sendMessageToUnity(MessageType msgType, String jsonStr){
		JSONObject jsonObject = null;
		try 
		{
			jsonObject = new JSONObject(jsonStr);
			// The constant name is written, not the numeric id from toString, so Unity receives
			// e.g. emtPlayerInfo.
			jsonObject.put("messageType", msgType.name());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		Log.i("YETO-SDK","Androie send message to unity , jsonObject = " + jsonObject);
		UnityPlayer.UnitySendMessage("UI Root",
				"ReciveSDKMessage", jsonObject.toString());
	}
	
	
	/**
	 * 接收 unity 端的消息
	 */
	public static void receiveMessageFromUnity(String messageName, String message){
		if(messageName == null || "".endsWith(messageName)){
			Log.e("YETO-SDK", "receive message from unity,but message name was null,it should not be null.");
			return;
		}
		LogUtility.logInfo("receive message from unity: messageName = " + messageName + ", message = " + message);
		Message msg = Message.create(messageName,message);
		
		/**
		 * 将消息发送给消息处理对象进行处理
		 */
		MessageContentManager.sendMessage(msg);
	}
}
