/*
 * Describes a player event received from Unity, parsing its JSON content into an id, name, comment
 * and enum type and state.
 */
package com.lorberix.app.message.player;

import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageType;
import com.lorberix.app.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家事件描述
 */
public class PlayerEventMessage extends Message 
{
	public static enum EventType
	{
		eetMission,
		eetCopyzone,
		
		eetUserDefined
	}
	
	public static enum EventState
	{
		eesStart,
		eesFinish,
		eesFailed,
		
		eesCancel
	}
	
	public int			eventId			= 0;
	public String		eventName		= null;
	public String		eventComment	= null;
	public EventType	eventType		= null;
	public EventState	eventState		= null;
	
	public PlayerEventMessage(String msgName, String content )
	{
		super(msgName, content);

		this.messageType = MessageType.emtPlayerEvent;
		
		try 
		{
			JSONObject jsonObject = new JSONObject(content);
			// Each key is required; a JSONException stops parsing at the first missing one, so
			// earlier fields keep their parsed values and later ones stay at their defaults.
			eventId = jsonObject.getInt("eventId");
			eventName = jsonObject.getString("eventName");
			eventComment = jsonObject.getString("eventComment");
			// valueOf needs the exact constant name such as eetMission; an unknown name throws
			// IllegalArgumentException, which the JSONException handler does not catch, so it
			// escapes the constructor.
			eventType = EventType.valueOf(jsonObject.getString("eventType"));
			eventState = EventState.valueOf(jsonObject.getString("eventState"));
				
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		LogUtility.logInfo("创建消息:  " + this.eventId + "  " + this.eventName + "  " + this.eventComment
				+ "  " + this.eventType + "  " + this.eventState);
	}

	public static Message create(String msgName, String content)
	{
		return new PlayerEventMessage(msgName, content);
	}
}
