/*
 * A mutable holder of a user name and password, each null until its setter runs and stored without
 * any check.
 */
package com.quanedex.sdk;

public final class LoginParams {
	// user name
	private String _userName;

	// password
	private String _password;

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

}
