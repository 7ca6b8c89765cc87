/*
 * Result of a registration: an int state, an access token, JSON data and a message. It is shaped
 * like the login result without the refund flag.
 */
package com.quanedex.sdk;

import org.json.JSONObject;

public class RegisterResult {
	private int _registerState;

	private JSONObject _registerData;

	private String _accessToken;
	
	private String _stateMessage;

	public int get_RegisterResult() {
		return _registerState;
	}

	/**
	 * The parameter is named loginState but sets _registerState. The setters for state, token and
	 * data are protected, while the message setter is public.
	 */
	protected void set_RegisterResult(int loginState) {
		this._registerState = loginState;
	}

	public String get_accessToken() {
		return _accessToken;
	}

	protected void set_accessToken(String accessToken) {
		this._accessToken = accessToken;
	}

	public JSONObject get_registerData() {
		return _registerData;
	}

	protected void set_registerData(JSONObject registerData) {
		this._registerData = registerData;
	}

	public String get_stateMessage() {
		return _stateMessage;
	}

	public void set_stateMessage(String stateMessage) {
		this._stateMessage = stateMessage;
	}

}
