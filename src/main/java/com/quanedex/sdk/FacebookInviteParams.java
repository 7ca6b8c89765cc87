/*
 * Mutable holder of invite-related identifiers as strings plus an int invited flag. Values are
 * stored exactly as set, with no validation and no defaults.
 */
package com.quanedex.sdk;

public final class FacebookInviteParams {
	// game id
	private String _gameId;
	
	// server id
	private String _serverId;
	
	// role id
	private String _roleId;
	
	// user account
	private String _accountId;
	
	// facebook account
	private String _fbUserId;
	
	// token
	private String _token;
	
	// sdk if invited
	private int _fbInvited;

	public String get_gameId() {
		return _gameId;
	}

	public void set_gameId(String gameId) {
		this._gameId = gameId;
	}

	public String get_serverId() {
		return _serverId;
	}

	public void set_serverId(String serverId) {
		this._serverId = serverId;
	}

	public String get_roleId() {
		return _roleId;
	}

	public void set_roleId(String roleId) {
		this._roleId = roleId;
	}

	public String get_accountId() {
		return _accountId;
	}

	public void set_accountId(String accountId) {
		this._accountId = accountId;
	}

	public String get_fbUserId() {
		return _fbUserId;
	}

	public void set_fbUserId(String fbUserId) {
		this._fbUserId = fbUserId;
	}

	public String get_token() {
		return _token;
	}

	public void set_token(String token) {
		this._token = token;
	}

	/**
	 * Returns 0 until set_fbInvited is called, since int fields default to zero. The class gives
	 * no other meaning to the value.
	 */
	public int get_fbInvited() {
		return _fbInvited;
	}

	/**
	 * Any int is accepted; nothing here limits it to 0 or 1.
	 */
	public void set_fbInvited(int fbInvited) {
		this._fbInvited = fbInvited;
	}

}
