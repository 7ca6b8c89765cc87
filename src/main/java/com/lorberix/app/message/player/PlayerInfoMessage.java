/*
 * Parses player info from Unity and merges it into a shared static record of the latest known
 * player state. Absent keys leave a field at its default, so only keys that are present update the
 * record, and level gains are computed against the record before it is overwritten.
 */
package com.lorberix.app.message.player;

import android.util.Log;

import com.lorberix.app.message.Message;
import com.lorberix.app.message.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfoMessage extends Message {

	public static enum InfoType
	{
		eitInitiative,
		eitPlayerCreate,
		eitPlayerLogin,
		eitPlayerUpdate,
		eitVipUpdate,
		eitPlayerBename,
		eitPlayerRename
	}

	public int serverId = 0;
	public int userId = 0;
	public int userLevel = 0;
	public int userVipLevel = 0;
	public String serverName = null;
	public String userName = null;
	public InfoType infoType = null;

	public int levelAdd = 0;
	public int vipLevelAdd = 0;

	// 一个只供保存玩家唯一信息的
	public static PlayerInfoMessage keepInstance = new PlayerInfoMessage();

	protected PlayerInfoMessage() {

	}

	public PlayerInfoMessage(String msgName, String content) {
		super(msgName, content);
		this.messageType = MessageType.emtPlayerInfo;

		try {
			JSONObject jsonObject = new JSONObject(content);

			// If parsing throws partway through, the merge into keepInstance below is skipped
			// entirely.
			serverId = jsonObject.has("serverId") ? jsonObject
					.getInt("serverId") : serverId;
			userId = jsonObject.has("userId") ? jsonObject
					.getInt("userId") : userId;
			userLevel = jsonObject.has("userLevel") ? jsonObject
					.getInt("userLevel") : userLevel;
			userVipLevel = jsonObject.has("userVipLevel") ? jsonObject
					.getInt("userVipLevel") : userVipLevel;
			serverName = jsonObject.has("serverName") ? jsonObject
					.getString("serverName") : serverName;
			userName = jsonObject.has("userName") ? jsonObject
					.getString("userName") : userName;
			infoType = jsonObject.has("infoType") ? InfoType.valueOf(jsonObject
					.getString("infoType")) : infoType;

			// Zero and null here mean the key was absent, so they never overwrite a stored value.
			if (this.serverId != 0) {
				keepInstance.serverId = this.serverId;
			}

			if (this.userId != 0) {
				keepInstance.userId = this.userId;
			}

			// Levels only move upward: stored 5 and incoming 8 give levelAdd 3 and store 8; a
			// later incoming 7 leaves levelAdd 0 and the stored 8.
			if (this.userLevel > keepInstance.userLevel) {
				this.levelAdd = this.userLevel - keepInstance.userLevel;
				keepInstance.userLevel = this.userLevel;
			}

			if (this.userVipLevel > keepInstance.userVipLevel) {
				this.vipLevelAdd = this.userVipLevel - keepInstance.userVipLevel;
				keepInstance.userVipLevel = this.userVipLevel;
			}

			if (this.serverName != null) {
				keepInstance.serverName = this.serverName;
			}
			
			if (this.userName != null) {
				keepInstance.userName = this.userName;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("Lorberix-Dgs-EDLOG","创建消息:  " + this.serverId + "  " + this.userId + "  " + this.userLevel + "  " + this.userVipLevel
				+ "  " + this.serverName + "  " + this.userName + "  " + this.infoType);
	}

	public static Message create(String msgName, String content) {
		return new PlayerInfoMessage(msgName, content);
	}
}
