/*
 * Generic result holding JSON data, an int state code and a message, each stored and returned as
 * given.
 */
package com.quanedex.sdk;

import org.json.JSONObject;

public class SDKResult {
	/**
	 * Null until set_result is called, and the getter returns that same JSONObject reference.
	 */
	private JSONObject _result;
	private int _stateCode;
	private String _stateMsg;

	public JSONObject get_result() {
		return _result;
	}

	public void set_result(JSONObject result) {
		this._result = result;
	}

	public int get_stateCode() {
		return _stateCode;
	}

	public void set_stateCode(int stateCode) {
		this._stateCode = stateCode;
	}

	public String get_stateMsg() {
		return _stateMsg;
	}

	public void set_stateMsg(String stateMsg) {
		this._stateMsg = stateMsg;
	}
}
