/*
 * Parses an error-log message's JSON content into an error type, code and text.
 */
package com.lorberix.app.message.log;

import android.util.Log;

import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogMessage extends Message {

	public int errorType = 0;
	public String errorCode = null;
	public String errorContent = null;
	
	public ErrorLogMessage(String msgName, String content ) {

		super(msgName,content);
		// The type is set to emtErrorLog even though Message.create routes emtSdkErrorLog here, so
		// handlers see emtErrorLog.
		this.messageType = MessageType.emtErrorLog;
		
		try {
			JSONObject jsonObject = new JSONObject(content);
			// All three keys are required; a missing or mistyped one raises JSONException and
			// leaves that field and later ones at their defaults.
			errorType = jsonObject.getInt("errorType");
			errorCode = jsonObject.getString("errorCode");
			errorContent = jsonObject.getString("errorContent");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("Lorberix-Dgs-EDLOG", "创建消息:  " + errorType + "  " + errorCode + "  " + errorContent);
	}
	
	public static Message create(String msgName, String content)
	{
		return new ErrorLogMessage(msgName, content);
	}
}
