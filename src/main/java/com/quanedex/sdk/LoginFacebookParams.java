/*
 * Mutable holder of a Facebook login: user id, application id, access and business tokens, and
 * profile fields such as names, email, locale, time zone, verified flag and update time. Values
 * are stored as given, and nothing parses or validates them.
 */
package com.quanedex.sdk;

import java.util.Date;

public class LoginFacebookParams {

	/**
	 * Does nothing beyond default initialisation: the strings and the Date start null, _timeZone
	 * starts at 0 and _verified starts false.
	 */
	public LoginFacebookParams() {

	}

	private String _facebookUserId;

	private String _applicationId;

	private String _accessToken;

	private String _businessToken;

	// email
	private String _email;

	private String _firstName;

	private String _gender;

	private String _lastName;

	private String _link;

	private String _locale;

	private String _fullName;

	private int _timeZone;

	private boolean _verified;

	private Date _updatedTime;

	public String get_Email() {
		return _email;
	}

	public void set_Email(String email) {
		this._email = email;
	}

	public String get_FirstName() {
		return _firstName;
	}

	public void set_FirstName(String firstName) {
		this._firstName = firstName;
	}

	public String get_Gender() {
		return _gender;
	}

	public void set_Gender(String gender) {
		this._gender = gender;
	}

	public String get_LastName() {
		return _lastName;
	}

	public void set_LastName(String lastName) {
		this._lastName = lastName;
	}

	public String get_Link() {
		return _link;
	}

	public void set_Link(String link) {
		this._link = link;
	}

	public String get_Locale() {
		return _locale;
	}

	public void set_Locale(String locale) {
		this._locale = locale;
	}

	public String get_FullName() {
		return _fullName;
	}

	public void set_FullName(String fullName) {
		this._fullName = fullName;
	}

	public int get_TimeZone() {
		return _timeZone;
	}

	public void set_TimeZone(int timeZone) {
		this._timeZone = timeZone;
	}

	public boolean get_Verified() {
		return _verified;
	}

	public void set_Verified(boolean verified) {
		this._verified = verified;
	}

	/**
	 * Returns the stored Date reference itself, so a caller that mutates it also changes this
	 * object's value.
	 */
	public Date get_UpdatedTime() {
		return _updatedTime;
	}

	/**
	 * Keeps the caller's Date reference rather than a copy, so later changes the caller makes to
	 * that Date show up here.
	 */
	public void set_UpdatedTime(Date updatedTime) {
		this._updatedTime = updatedTime;
	}

	/**
	 * The accessors are named facebookId, but the field is _facebookUserId; both names refer to
	 * the same value.
	 */
	public String get_facebookId() {
		return _facebookUserId;
	}

	public void set_facebookId(String _facebookId) {
		this._facebookUserId = _facebookId;
	}

	public String get_accessToken() {
		return _accessToken;
	}

	public void set_accessToken(String accessToken) {
		this._accessToken = accessToken;
	}

	public String get_applicationId() {
		return _applicationId;
	}

	public void set_applicationId(String applicationId) {
		this._applicationId = applicationId;
	}

	public String get_businessToken() {
		return _businessToken;
	}

	public void set_businessToken(String businessToken) {
		this._businessToken = businessToken;
	}
}
