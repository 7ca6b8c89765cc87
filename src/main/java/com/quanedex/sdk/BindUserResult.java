/*
 * Holds a numeric state and a message as a mutable pair, and nothing here checks or interprets the
 * state.
 */
package com.quanedex.sdk;

public class BindUserResult {
	private int _state;
	private String _stateMessage;

	public String get_stateMessage() {
		return _stateMessage;
	}

	public void set_stateMessage(String stateMessage) {
		this._stateMessage = stateMessage;
	}

	public int get_state() {
		return _state;
	}

	public void set_state(int state) {
		this._state = state;
	}
}
