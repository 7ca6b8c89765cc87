package com.quanedex.sdk;

public class ProductInfo {

	private String _productName;

	private String _productCode;

	private String _currency;

	private float _unitPrice;

	/**
	 * Package-private, so only classes in com.quanedex.sdk can create instances. Name and currency
	 * start null and _unitPrice starts at 0.
	 */
	ProductInfo(String productCode) {
		this._productCode = productCode;
	}

	public String get_productName() {
		return _productName;
	}

	public void set_productName(String productName) {
		this._productName = productName;
	}

	public String get_productCode() {
		return _productCode;
	}

	public void set_productCode(String productCode) {
		this._productCode = productCode;
	}

	public String get_currency() {
		return _currency;
	}

	public void set_currency(String currency) {
		this._currency = currency;
	}

	public float get_unitPrice() {
		return _unitPrice;
	}

	public void set_unitPrice(float unitPrice) {
		this._unitPrice = unitPrice;
	}
}
