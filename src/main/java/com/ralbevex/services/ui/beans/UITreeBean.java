/*
 * Plain mutable holder pairing a status string with a refreshKeys string, with no checks or
 * conversion in its accessors.
 */
package com.ralbevex.services.ui.beans;

public class UITreeBean {
	
	private String status;
	private String refreshKeys;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRefreshKeys() {
		return refreshKeys;
	}
	public void setRefreshKeys(String refreshKeys) {
		this.refreshKeys = refreshKeys;
	}
	

}
