/*
 * Holds a user's IMSI, phone number, password and session string as plain values; the setters
 * accept anything, including null, with no format check.
 */
package com.bridevex.framework.entity;

/**
 * 用户信息（user.db）
 */
public class UserInfo {

	private String imsi;
	private String msisdn;
	private String password;
	private String session;

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
