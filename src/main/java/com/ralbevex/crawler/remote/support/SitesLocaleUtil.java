/*
 * Decides the UI locale for the current SSO user and keeps it in two cookies under /__admin, one
 * holding the user name and one holding the locale. Each instance wraps a single request and
 * response. getSitesLocale compares the session's user with the name cookie. On a mismatch it
 * resolves the locale afresh and rewrites both cookies; on a match it reads the locale cookie,
 * which must name an installed locale. A fresh lookup tries the REST utility first, then the
 * browser's preferred locales matched against the installed list, then the JVM default.
 */
package com.ralbevex.crawler.remote.support;

import COM.FutureTense.Util.Utils;

import com.ralbevex.wem.sso.SSOAssertion;
import com.ralbevex.wem.sso.SSOPrincipal;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SitesLocaleUtil{
	private final Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.support.SitesLocaleUtil");
	
	private static final String SITE_CAPTURE_USERLOCALE_COOKIE = "sitecapture_userLocale";
	private static final String SITE_CAPTURE_USERNAME_COOKIE = "sitecapture_userName";
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	private RestUtil util;
	/**
	 * Installed locale codes such as "fr_FR". They are used for exact matches and for
	 * language-prefix matches; the constructor replaces this initial empty list.
	 */
	private List<String> siteCaptureLocales = new ArrayList<String>();
	
	
	public SitesLocaleUtil(HttpServletRequest req, HttpServletResponse resp, RestUtil util, List<String> scInstalledLocales){
		this.request = req;
		this.response = resp;
		this.util = util;
		this.siteCaptureLocales = scInstalledLocales;	
	}
	
	/**
	 * This function returns the user locale which will be used in the application.
	 * If the user name cookie matches the current user, the sitecapture_userLocale cookie is used;
	 * otherwise the user locale is looked up and the cookies are set again.
	 */
	public String getSitesLocale(){
		String user_Locale = null;
		String user_Name = getUserName();
		// When the name cookie is absent, this call itself sets it to the current user and returns
		// that user, so the comparison below succeeds and the locale cookie is then read.
		String cookie_user_Name = _readUserNameCookie();
		
		// A session with no SSO assertion yields an empty user name, which is then compared with
		// the cookie like any other name.
		if(!user_Name.equals(cookie_user_Name)){
			_setUserNameCookie(user_Name);
			user_Locale = getUserLocale(user_Name);
			_setUserLocaleCookie(user_Locale);
		}
		else{
			user_Locale = _readUserLocaleCookie();
		}
		
		return user_Locale;	
	}
	
	/**
	 * Refreshes only a locale cookie the request already carries, reusing that cookie object with
	 * a newly looked-up value; nothing is added if the request has no such cookie.
	 */
	public void resetCookie(){
		Cookie[] cookies = request.getCookies();

		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equalsIgnoreCase(SITE_CAPTURE_USERLOCALE_COOKIE)) {
					String user_Name = getUserName();
					String user_Locale = getUserLocale(user_Name);
					cookie.setValue(user_Locale);
					_addCookie(response, cookie);
				}
			}
		}
	}
	
	/**
	 * Function to get the name of the user
	 */
	private String getUserName() {
		
		// getSession() with no argument creates a session when none exists, so this never operates
		// on a null session.
		SSOAssertion adapter = (SSOAssertion)request.getSession().getAttribute("assertion");	
				
		String userName = "";
		
		if (adapter != null) { 
			SSOPrincipal ssoPrincipal = adapter.getPrincipal();
			if(ssoPrincipal != null){
				userName = ssoPrincipal.getName();
			}
			
		}
		
		return userName;
	}
	
	/**
	 * Function to get the Locale of the user
	 */
	private String getUserLocale(String userName){
		// Falls back in order: REST lookup, then browser, then JVM default. If an exception is
		// thrown it is logged, and whatever was assigned before it is returned, which may be null.
		String userLocale = null;
		
		try
		{
			if(null != util){
				userLocale = util.getRestUserLocale(userName);
			}
			
			if ( null == userLocale){
				userLocale = getBrowserLocale();
			}
	
			if ( null == userLocale){
				userLocale = Locale.getDefault().toString();
			}
			
		}catch(Exception e){
			log.error("SitesLocaleUtil_getUserLocale : "+e.getMessage(),e);
		}

		return userLocale;
	}
	
	/**
	 * Function to read the sitecapture_userName cookie.
	 * If no such cookie exist the fuction set the cookie with current username and return it.
	 */
	private String _readUserNameCookie(){
		
			String user_Name = "";
			String cookieValue = "";
			boolean isCookieFound = false;
			
			Cookie[] cookies = request.getCookies();
	
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if (cookie.getName().equalsIgnoreCase(SITE_CAPTURE_USERNAME_COOKIE)) {
						isCookieFound = true;
						cookieValue = cookie.getValue();
						break;
					}
				}
			}
			
			if (!isCookieFound) {
				user_Name = getUserName();
				_setUserNameCookie(user_Name);
			}
			else{
				user_Name = cookieValue;
			}

		return user_Name;
	}
	
	/**
	 * Function to set sitecapture_userName cookie with the username
	 */
	private void _setUserNameCookie(String user_Name) {
		
		// Written as a raw Set-Cookie header rather than through _addCookie, so HttpOnly is set
		// here, but the Secure flag and the regex checks are not applied.
		StringBuilder sb = new StringBuilder(SITE_CAPTURE_USERNAME_COOKIE);
		sb.append("=");
		sb.append(user_Name);
		sb.append(";path=");
		sb.append("/__admin");
		sb.append(";HttpOnly");
		//Add the user name cookie as a header, beside the cookies set before it.
		response.addHeader("SET-COOKIE", sb.toString());
		
	}
	
	/**
	 * Function to read the sitecapture_userLocale cookie.
	 * If no such cookie exists or its value is not an installed locale, the function
	 * sets the cookie with the current user's locale and returns it.
	 */
	private String _readUserLocaleCookie(){
		
			String user_Locale = Locale.getDefault().toString();
			String cookieValue = "";
			boolean isCookieFound = false;
			
			Cookie[] cookies = request.getCookies();
	
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if (cookie.getName().equalsIgnoreCase(SITE_CAPTURE_USERLOCALE_COOKIE)) {
						isCookieFound = true;
						cookieValue = cookie.getValue();
						break;
					}
				}
			}
			
			// The cookie is accepted only if its value is exactly an installed locale. For
			// example, a "de_DE" cookie with no "de_DE" in the list is replaced by a fresh lookup
			// and a new cookie.
			if (isCookieFound && siteCaptureLocales.contains(cookieValue)) {
				user_Locale = cookieValue;
			}
			else{
				user_Locale = getUserLocale(getUserName());
				_setUserLocaleCookie(user_Locale);
			}

		return user_Locale;
	}
	
	/**
	 * Function to set sitecapture_userLocale cookie with the user Locale if it is not null
	 */
	private void _setUserLocaleCookie(String user_Locale) {
		
		if(user_Locale != null){
			Cookie cookie = new Cookie(SITE_CAPTURE_USERLOCALE_COOKIE,user_Locale);   
			_addCookie(response,cookie); 
		}

	}
	

	/**
	 * Function to get the Locale of the browser
	 */
	private String getBrowserLocale() {
		
		String browserLocale = Locale.getDefault().toString();
		
		// Walks the request's locales in preference order and returns the first match, so a
		// higher-ranked browser language wins over a lower one.
		Enumeration locales = request.getLocales();
		
        
        if(locales != null && siteCaptureLocales != null){
        	
        	while (locales.hasMoreElements()) {
        		   	
                Locale locale = (Locale)locales.nextElement();
                
                // For "fr-ca" the language is "fr" and the country is "CA", giving "fr_CA". If
                // that code is not installed, the first installed entry starting with "fr", such
                // as "fr_FR", is returned. Locales without a country use only the prefix match.
                if(locale.getLanguage() != null && !locale.getCountry().isEmpty() ){
                
                	String locale_format = locale.getLanguage() + "_" + locale.getCountry().toUpperCase();
                	if(siteCaptureLocales.contains(locale_format)){
                		return locale_format;
                	}	
                	
                	else{
                		for(String sLocale : siteCaptureLocales){
                			if(sLocale.startsWith(locale.getLanguage())){
                				return sLocale;
                			}
                		}
                	}
                } 
                else if(locale.getLanguage() != null){
                	for(String sLocale : siteCaptureLocales){
            			if(sLocale.startsWith(locale.getLanguage())){
            				return sLocale;
            			}
            		}
                }
                
			
        	}
        }
		
		return browserLocale;
	}
	
	/**
	 * Function to add the Cookie in HTTP Response oibject 
	 */
	private void _addCookie(HttpServletResponse response, Cookie cookie){
		
		// Uses the same path as the user-name cookie, so the browser sends both cookies to the
		// same URLs; Secure is set only for HTTPS requests.
		cookie.setPath("/__admin");
		if(request.isSecure()){
	        cookie.setSecure(true);
	    }
		
		try{
			
			// Validates the name and value against named patterns with length caps of 50 and 5000.
			// If either check throws, the cookie is not added and the error is only logged.
			Utils.evaluateRegex(cookie.getName(), "wcsites.HTTPCookieName", 50);
			Utils.evaluateRegex(cookie.getValue(), "wcsites.HTTPCookieValue", 5000);
			response.addCookie(cookie);
			
		}catch(Exception e) { 
			log.error("Exception while Adding the cookie to the response object : "+e);
		}
		
	}
	
}
