/*
 * Mutable pair of a game id and a unique id. Both are strings that start null and are stored as
 * given.
 */
package com.quanedex.sdk;

public final class GuestParams {
	// game id
	private String _gameId;

	// unique id
	private String _uniqueId;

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
	
}
