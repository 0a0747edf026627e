/*
 * Plain mutable holder for one disassemble operation: the asset involved, the tname value and the
 * iscspage flag, each stored and returned by its accessor with no checks or defaults.
 */
package com.ralbevex.services.ui.beans;

/**
 * Class that encapsulate a disassemble operation.
 *
 */
public class UIDisassembleBean {
	private boolean iscspage;
	private UIAssetBean asset;
	private String tname;
	
	/**
	 * Methods for property <b>iscspage</b>.
	 */
	public boolean isIscspage() {
		return iscspage;
	}
	public void setIscspage(boolean iscspage) {
		this.iscspage = iscspage;
	}
	
	/**
	 * Methods for property <b>asset</b>.
	 */
	public UIAssetBean getAsset() {
		return asset;
	}
	public void setAsset(UIAssetBean asset) {
		this.asset = asset;
	}
	
	/**
	 * Methods for property <b>tname</b>.
	 */
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
}
