/*
 * Result of a login: an int state, an access token, a message, JSON data and a refund flag.
 */
package com.quanedex.sdk;

import org.json.JSONObject;

public class LoginResult {

	private int _loginState;

	private String _accessToken;

	private String _stateMessage;

	private JSONObject _loginData;

	private boolean _isRefunded;

	/**
	 * Although named get_LoginResult, it returns the int in _loginState, not a LoginResult.
	 */
	public int get_LoginResult() {
		return _loginState;
	}

	/**
	 * Protected, so only subclasses and classes in this package can set the state, token and data.
	 * The message and refund flag have public setters.
	 */
	protected void set_LoginResult(int loginState) {
		this._loginState = loginState;
	}

	public String get_accessToken() {
		return _accessToken;
	}

	protected void set_accessToken(String accessToken) {
		this._accessToken = accessToken;
	}

	public JSONObject get_loginData() {
		return _loginData;
	}

	protected void set_loginData(JSONObject loginData) {
		this._loginData = loginData;
	}

	public boolean get_refund() {
		return _isRefunded;
	}

	public void set_refund(boolean isRefunded) {
		this._isRefunded = isRefunded;
	}

	public String get_stateMessage() {
		return _stateMessage;
	}

	public void set_stateMessage(String stateMessage) {
		this._stateMessage = stateMessage;
	}

}
