/*
 * Exception that carries a localization key, a locale and a parameter map. Each constructor stores
 * all three, and the one with a cause passes it to ServiceException.
 */
package com.ralbevex.services.exception;

import java.util.Locale;
import java.util.Map;

/**
 * An exception carrying a localization key and locale.
 *
 */
public class LocalizedSevicesException extends ServiceException {
	private String _key;
	private Locale _locale;
	private Map parameters;
	

	public LocalizedSevicesException(String key, Locale l, Map params){
		this._key = key;
		this._locale = l;
		this.parameters = params;
		
	}
	
	public LocalizedSevicesException(String key, Locale l, Map params, long errno){
		this._key = key;
		this._locale = l;
		this.parameters = params;
		
	}

	public LocalizedSevicesException(String key, Locale l, Map params, Throwable cause, long errno){
		super(cause);
		this._key = key;
		this._locale = l;
		this.parameters = params;
		
	}	
	
	/**
	 * Returns the empty string whatever key or parameters were given.
	 */
	@Override
	public String getMessage(){
		return "";
	}
	
	
}
