/*
 * Mutable description of one purchase: the product, price and quantity, the server, role and
 * account it is for, two order ids and a free-form extension string. Values are held as given, and
 * nothing computes or checks totals.
 */
package com.quanedex.sdk;

public class PayParams {
	private String _productId;

	private String _productName;

	/**
	 * Held as a double, so a decimal price such as 0.1 may not be stored exactly, and nothing
	 * rounds it.
	 */
	private double _price;

	private String _serverId;

	private String _serverName;

	private String _roleId;

	private String _roleName;

	/**
	 * Unlike the other role fields, the level is an int, so it defaults to 0 rather than null.
	 */
	private int _roleLevel;

	private String _accountId;

	private String _gameId;

	/**
	 * _orderId and _gameOrderId are independent fields, and setting one leaves the other
	 * unchanged.
	 */
	private String _orderId;
	
	private String _gameOrderId;
	
	/**
	 * Starts at 0 and accepts any int, including zero or negative counts. Nothing here multiplies
	 * it by _price.
	 */
	private int _buyNum;
	
	private String _extension;
	
	public String get_productId() {
		return _productId;
	}

	public void set_productId(String productId) {
		this._productId = productId;
	}

	public String get_productName() {
		return _productName;
	}

	public void set_productName(String productName) {
		this._productName = productName;
	}

	public double get_price() {
		return _price;
	}

	public void set_price(double price) {
		this._price = price;
	}

	public String get_serverId() {
		return _serverId;
	}

	public void set_serverId(String serverId) {
		this._serverId = serverId;
	}

	public String get_serverName() {
		return _serverName;
	}

	public void set_serverName(String serverName) {
		this._serverName = serverName;
	}

	public String get_roleId() {
		return _roleId;
	}

	public void set_roleId(String roleId) {
		this._roleId = roleId;
	}

	public String get_roleName() {
		return _roleName;
	}

	public void set_roleName(String roleName) {
		this._roleName = roleName;
	}

	public int get_roleLevel() {
		return _roleLevel;
	}

	public void set_roleLevel(int roleLevel) {
		this._roleLevel = roleLevel;
	}

	public String get_accountId() {
		return _accountId;
	}

	public void set_accountId(String accountId) {
		this._accountId = accountId;
	}

	public String get_gameId() {
		return _gameId;
	}

	public void set_gameId(String gameId) {
		this._gameId = gameId;
	}

	public String get_orderId() {
		return _orderId;
	}

	public void set_orderId(String orderId) {
		this._orderId = orderId;
	}

	public int get_buyNum() {
		return _buyNum;
	}

	public void set_buyNum(int buyNum) {
		this._buyNum = buyNum;
	}

	public String get_extension() {
		return _extension;
	}

	public void set_extension(String extension) {
		this._extension = extension;
	}

	public String get_gameOrderId() {
		return _gameOrderId;
	}

	public void set_gameOrderId(String gameOrderId) {
		this._gameOrderId = gameOrderId;
	}	
}
