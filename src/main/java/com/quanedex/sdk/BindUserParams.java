/*
 * A mutable holder of five string fields (game id, guest unique id, user name, password and
 * email), each with a plain getter and setter, null until set, and stored without any check on its
 * value.
 */
package com.quanedex.sdk;

public final class BindUserParams {
	// game id
	private String _gameId;

	// unique id of the guest
	private String _uniqueId;

	// user name
	private String _userName;

	// password
	private String _password;

	// email
	private String _email;

	public String get_gameId() {
		return _gameId;
	}

	public void set_gameId(String gameId) {
		this._gameId = gameId;
	}

	public String get_uniqueId() {
		return _uniqueId;
	}

	public void set_uniqueId(String uniqueId) {
		this._uniqueId = uniqueId;
	}

	public String get_userName() {
		return _userName;
	}

	public void set_userName(String userName) {
		this._userName = userName;
	}

	public String get_password() {
		return _password;
	}

	public void set_password(String password) {
		this._password = password;
	}

	public String get_email() {
		return _email;
	}

	public void set_email(String email) {
		this._email = email;
	}

}
