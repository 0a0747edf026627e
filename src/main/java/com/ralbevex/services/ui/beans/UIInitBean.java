/*
 * Plain mutable holder of UI start-up values: flags for site preview being installed and for
 * insite and preview being enabled, plus token and session id strings. Until a setter is called,
 * the flags are false and the strings are null, and the setters store values as given without any
 * checks.
 */
package com.ralbevex.services.ui.beans;

public class UIInitBean {

	private boolean sitePreviewInstalled;
	private boolean insiteEnabled;
	private boolean previewEnabled;
	private String token;
	private String sessionid;

	/**
	 * Methods for property <b>sitePreviewInstalled</b>.
	 */
	public boolean isSitePreviewInstalled() {
		return sitePreviewInstalled;
	}
	public void setSitePreviewInstalled(boolean sitePreviewInstalled) {
		this.sitePreviewInstalled = sitePreviewInstalled;
	}
	
	/**
	 * Methods for property <b>insiteEnabled</b>.
	 */
	public boolean isInsiteEnabled() {
		return insiteEnabled;
	}
	public void setInsiteEnabled(boolean insiteEnabled) {
		this.insiteEnabled = insiteEnabled;
	}
	
	/**
	 * Methods for property <b>previewEnabled</b>.
	 */
	public boolean isPreviewEnabled() {
		return previewEnabled;
	}
	public void setPreviewEnabled(boolean previewEnabled) {
		this.previewEnabled = previewEnabled;
	}
	
	/**
	 * Methods for property <b>token</b>.
	 */
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Methods for property <b>sessionid</b>.
	 */
	public String getSessionid() {
		return sessionid;
	}
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}
