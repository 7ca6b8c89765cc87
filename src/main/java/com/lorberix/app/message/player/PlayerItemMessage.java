/*
 * Parses a player item message's JSON content into an item id, count, name, comment and enum type.
 */
package com.lorberix.app.message.player;

import android.util.Log;

import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerItemMessage extends Message {

	public static enum ItemType
	{
		eitDiamond,
		eitOther
	}
	
	public int itemId = 0;
	public int itemNum = 0;
	public String itemName = null;
	public String itemComment = null;
	public ItemType itemType = null;

	public PlayerItemMessage(String msgName, String content) {
		super(msgName, content);
		this.messageType = MessageType.emtPlayerItem;

		try {
			JSONObject jsonObject = new JSONObject(content);
			// Every key is required; the first missing one stops parsing with JSONException,
			// leaving it and later fields at their defaults.
			itemId = jsonObject.getInt("itemId");
			itemNum = jsonObject.getInt("itemNum");
			itemName = jsonObject.getString("itemName");
			itemComment = jsonObject.getString("itemComment");
			// An itemType other than eitDiamond or eitOther throws IllegalArgumentException, which
			// the JSONException handler does not catch.
			itemType = ItemType.valueOf(jsonObject.getString("itemType"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("Lorberix-Dgs-EDLOG", "创建消息:  " + this.itemId + "  " + this.itemNum + "  " + this.itemName + "  "
				+ this.itemComment + "  " + this.itemType);
	}

	public static Message create(String msgName, String content) {
		return new PlayerItemMessage(msgName, content);
	}
}
