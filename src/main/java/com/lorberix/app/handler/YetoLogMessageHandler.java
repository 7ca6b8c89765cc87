/*
 * Forwards player events and error logs from the game to a logging server. Each message is turned
 * into a parameter map, httpPost adds the game, SDK, channel and device identifiers, and the map
 * is posted asynchronously to logdataUrl with an action query that selects the endpoint. Replies
 * and cancellations are only logged, and a failed post is not retried.
 */
package com.lorberix.app.handler;

import com.lorberix.app.BaseApplication;
import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageHandler;
import com.lorberix.app.message.log.ErrorLogMessage;
import com.lorberix.app.message.player.PlayerEventMessage;
import com.lorberix.app.utility.HttpUtility;
import com.lorberix.app.utility.LogUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class YetoLogMessageHandler extends MessageHandler{

	static {
		YetoLogMessageHandler registerHandler = new YetoLogMessageHandler();
		registerHandler.Add2LifecycleManager();
		registerHandler.Add2MessageManager();
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.messageType) {
			case emtPlayerEvent:
				// The casts rely on emtPlayerEvent and emtErrorLog messages being
				// PlayerEventMessage and ErrorLogMessage instances; a mismatch throws
				// ClassCastException, which the outer catch prints.
				userDefineEvent((PlayerEventMessage) msg);
				break;
			case emtErrorLog:
				errorLog((ErrorLogMessage) msg);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void userDefineEvent( PlayerEventMessage eventMsg ) {
		Map<String, String> paramsMap = new HashMap<>();
		// step and state carry the names of the enum constants, not their ordinals.
		paramsMap.put("step", eventMsg.eventType.name());
		paramsMap.put("title", eventMsg.eventName);
		paramsMap.put("comment", eventMsg.eventComment);
		paramsMap.put("state", eventMsg.eventState.name());
		
		LogUtility.logInfo("userDefineEvent : " + paramsMap.toString());
		// The action query picks the server endpoint: events go to stepStart, and errors go to
		// setError.
		String url = BaseApplication.GameConfig.logdataUrl + "?action=api.Point!stepStart";
		httpPost( url,  paramsMap);
	}
	
	private void  errorLog( ErrorLogMessage errorLog ){
		Map<String, String> paramsMap = new HashMap<>();
		// errorType is turned into text by concatenating it with an empty string.
		paramsMap.put("type", errorLog.errorType + "");
		paramsMap.put("error_code", errorLog.errorCode);
		paramsMap.put("content", errorLog.errorContent);
		
		LogUtility.logError("errorLog : " + paramsMap.toString());
		String url = BaseApplication.GameConfig.logdataUrl + "?action=api.Error!setError";
		httpPost( url,  paramsMap);
	}
	
	/**
	 * Changes the caller's map; the shared keys are added last, so they overwrite any entry of the
	 * same name that the caller set.
	 */
	private void  httpPost(String url, Map<String,String> paramsMap ) {
		paramsMap.put("gid", String.valueOf(BaseApplication.GameConfig.gameId));
		paramsMap.put("sdkid", String.valueOf(BaseApplication.GameConfig.sdkId));
		paramsMap.put("channelId", String.valueOf(BaseApplication.GameConfig.channelId));
		paramsMap.put("deviceid", BaseApplication.SystemConfig.deviceId);
		
		// A new listener is made for each post and keeps no state.
		HttpUtility.postAsync(url, paramsMap
						, new HttpUtility.HttpListener() {
							
							@Override
							public void onResponse(String response) {
								LogUtility.logInfo("httpPost's onResponse " + response);
							}
							
							@Override
							public void onCancelled() {
								LogUtility.logInfo("httpPost's onCancelled ");
							}
						});
	}
	
	private String getMD5(String val){
        MessageDigest md5 = null;
        String result = "";
		try {
			md5 = MessageDigest.getInstance("MD5");
			 md5.update(val.getBytes());  
		     byte[] m = md5.digest();
		     
		     StringBuffer sb = new StringBuffer();  
		     for(int i = 0; i < m.length; i++){
		    	 sb.append(m[i]);
		     } 
		     
		     result = sb.toString();
		     
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result = "0000000000000000000000000000000";
		}
       
        return result;
    }

}
