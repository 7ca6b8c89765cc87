/*
 * Serializable game-session settings with defaults, which can be turned into an Android Bundle for
 * passing between components. Callers set the ids they know, then call toBundleObject to get a
 * keyed copy of the current values.
 */
package com.quanedex.sdk;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The serialVersionUID is fixed, so changing field types or removing fields can stop instances
 * written with the old layout from being read back.
 */
public class GameParams implements Serializable {
	private static final long serialVersionUID = -2410604551118667742L;

	// game identity
	private int _gameId = 0;
	// cp identity
	private int _cpId = 0;
	// game channel
	private int _channelId = 1;
	// client os
	private int _clientOs = 2;
	// game serverid
	private int _serverId = 0;
	// game servername
	private String _serverName;
	// game language
	private String _language = "zh-cn";
	// client ip address
	private String _ipAddress = "0.0.0.0";

	public int getGameId() {
		return _gameId;
	}

	public void setGameId(int _gameid) {
		this._gameId = _gameid;
	}

	public int getCpId() {
		return _cpId;
	}

	public void setCpId(int cpId) {
		this._cpId = cpId;
	}

	public int getChannelId() {
		return _channelId;
	}

	public void setChannelId(int channelId) {
		this._channelId = channelId;
	}

	public int getServerId() {
		return this._serverId;
	}

	public void setServerId(int serverId) {
		this._serverId = serverId;
	}

	/**
	 * Returns an empty string when no name is set or the name is null. The other getters return
	 * their field as it is.
	 */
	public String getServerName() {
		return _serverName == null ? "" : this._serverName;
	}

	public void setServerName(String serverName) {
		this._serverName = serverName;
	}

	/**
	 * Copies seven fields under fixed keys. _serverName is not among them, so a name set with
	 * setServerName never appears in the bundle. A fresh instance yields cpId, gameId and serverId
	 * 0, channelId 1, clientOs 2, language zh-cn and the default IP string.
	 */
	public Bundle toBundleObject() {
		Bundle bundle = new Bundle();
		bundle.putInt("cpId", this._cpId);
		bundle.putInt("gameId", this._gameId);
		bundle.putInt("serverId", this._serverId);
		bundle.putInt("channelId", this._channelId);
		bundle.putInt("clientOs", this._clientOs);
		bundle.putString("language", this._language);
		bundle.putString("ipAddress", this._ipAddress);
		return bundle;
	}

	public int get_clientOs() {
		return _clientOs;
	}

	public void set_clientOs(int clientOs) {
		this._clientOs = clientOs;
	}

	public String getLanguage() {
		return _language;
	}

	public void setLanguage(String language) {
		this._language = language;
	}

	public String get_ipAddress() {
		return _ipAddress;
	}

	public void set_ipAddress(String ipAddress) {
		this._ipAddress = ipAddress;
	}
}
