package com.quanedex.sdk;

/**
 * Setters are package-private, so only classes in com.quanedex.sdk can fill these fields; code
 * outside the package can only read them.
 */
public class BaseRequestObject {
	private long _timestamp;
	
	private int _clientOS;
	
	private String _language;
	
	private int _gameChannel;
	
	private String _ipAddress;

	public long get_Timestamp() {
		return _timestamp;
	}

	void set_Timestamp(long timestamp) {
		this._timestamp = timestamp;
	}

	public int get_clientOS() {
		return _clientOS;
	}

	void set_clientOS(int clientOS) {
		this._clientOS = clientOS;
	}

	public String get_language() {
		return _language;
	}

	void set_language(String language) {
		this._language = language;
	}

	public int get_gameChannel() {
		return _gameChannel;
	}

	void set_gameChannel(int gameChannel) {
		this._gameChannel = gameChannel;
	}

	public String get_ipAddress() {
		return _ipAddress;
	}

	void set_ipAddress(String ipAddress) {
		this._ipAddress = ipAddress;
	}
}
