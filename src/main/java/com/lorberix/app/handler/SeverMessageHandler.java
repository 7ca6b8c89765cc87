/*
 * Answers two Unity queries from configuration held in BaseApplication. emtGetInfo gets the game
 * ids, the server and CDN URLs, the debug flag and device data, and emtGetLanguage gets the
 * package version and language settings. Each answer is packed as a JSON string and sent back
 * under the same message type. The handler is registered with both the lifecycle and message
 * managers when the class loads.
 */
package com.lorberix.app.handler;

import com.lorberix.app.BaseApplication;
import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageHandler;
import com.lorberix.app.message.MessageType;
import com.lorberix.app.message.MessageUtility;
import com.lorberix.app.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SeverMessageHandler extends MessageHandler{

	static {
		SeverMessageHandler registerHandler = new SeverMessageHandler();
		registerHandler.Add2LifecycleManager();
		registerHandler.Add2MessageManager();
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.messageType) {
			case emtGetInfo:
				LogUtility.logInfo(" ========= recv emtGetInfo ========== ");
				getInfo();
				break;
			case emtGetLanguage:
				getLanguage();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	private void getLanguage() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("packageVersion", BaseApplication.GameConfig.packageVersion);
		jsonObject.put("language", BaseApplication.GameConfig.language);
		jsonObject.put("country", BaseApplication.GameConfig.country);
		jsonObject.put("languagePhone", BaseApplication.SystemConfig.languagePhone);
		
		LogUtility.logInfo("get : " + jsonObject.toString());
		
		MessageUtility.sendMessageToUnity(MessageType.emtGetLanguage, jsonObject.toString());
	}
	
	private void  getInfo() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("gameId", BaseApplication.GameConfig.gameId);
		jsonObject.put("sdkid", BaseApplication.GameConfig.sdkId);
		jsonObject.put("channelId", BaseApplication.GameConfig.channelId);
		
		jsonObject.put("cdnUrl", BaseApplication.GameConfig.cdnUrl);
		// The key serverCdnUrl carries serverUrl, the same value MaskWordMessageHandler posts its
		// request to.
		jsonObject.put("serverCdnUrl", BaseApplication.GameConfig.serverUrl);
		jsonObject.put("serverListUrl", BaseApplication.GameConfig.serverListUrl);
		
		jsonObject.put("isDebug", BaseApplication.GameConfig.isDebug);
		
		jsonObject.put("deviceId", BaseApplication.SystemConfig.deviceId);
		jsonObject.put("macAddress", BaseApplication.SystemConfig.macAddress);
		jsonObject.put("appVersion", BaseApplication.SystemConfig.appVersion);
		jsonObject.put("packageName", BaseApplication.SystemConfig.packageName);
		// Both path keys are left out of the JSON when null, so Unity has to treat them as
		// optional.
		if ( BaseApplication.SystemConfig.sdCardPath != null){
			jsonObject.put("sdcardPath", BaseApplication.SystemConfig.sdCardPath);
		}
		
		if ( BaseApplication.SystemConfig.persistentDataPath != null){
			jsonObject.put("persistentDataPath", BaseApplication.SystemConfig.persistentDataPath);
		}
		
		LogUtility.logInfo("getInfo : " + jsonObject.toString());
		
		MessageUtility.sendMessageToUnity(MessageType.emtGetInfo, jsonObject.toString());
	}

}
