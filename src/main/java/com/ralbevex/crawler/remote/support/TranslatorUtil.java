/*
 * Locale-bound helpers for the view layer: message lookup from a Spring message source with HTML
 * escaping, escaping and unescaping, URI normalisation, 12- or 24-hour clock detection, and a
 * character check on crawler names.
 */
package com.ralbevex.crawler.remote.support;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class TranslatorUtil {
	
	private Locale locale;
	private ReloadableResourceBundleMessageSource messageSource;

	
    /**
     * "fr_FR" splits into language "fr" and country "FR", while a value without an underscore sets
     * only the language. A null value leaves the locale null.
     */
    public TranslatorUtil(final String locale, final ReloadableResourceBundleMessageSource messageSource){
    	if(null != locale){
    		if(locale.contains("_")){
    			final String[] localeTokenArr = locale.split("[_]");
        		this.locale = new Locale(localeTokenArr[0], localeTokenArr[1]);
        	}else{
        		this.locale = new Locale(locale);
        	}	
    	}
    	this.messageSource = messageSource;
	}
	
    public Locale getLocale() {
		return locale;
	}

	public void setLocale(final Locale locale) {
		this.locale = locale;
	}
	
	public String getFormattedMessage(final String key, final Object[] args){
        // Escaping happens after the arguments are substituted, so HTML in the arguments is
        // escaped along with the message text.
        String messageSourceString = messageSource.getMessage(key, args, locale);
        messageSourceString = StringEscapeUtils.escapeHtml4(messageSourceString);
        return messageSourceString;
    }
	
	public String getUnescapeHtmlFormattedMessage(String args){
        args = StringEscapeUtils.unescapeHtml4(args);
        return args;
    }
	public String getEscapeHtmlFormattedMessage(String args){
        args = StringEscapeUtils.escapeHtml4(args);
        return args;
    }
	/**
	 * Unescapes entities, then parses the text as a URI; toASCIIString percent-encodes non-ASCII
	 * characters. On a syntax error the unescaped text is returned unchanged.
	 */
	public String getURIFormattedMessage(String args){
		if(args != null){
			try {
				args = StringEscapeUtils.unescapeHtml4(args);
				URI uri = new URI(args);
				args =  uri.toASCIIString();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		
        return args;
    }
	
	public String getUserLocale(){
		if(locale != null){
			// For example, "fr_FR" becomes "fr-fr"; without a locale the underscore form "en_US"
			// is returned.
			return locale.toString().replaceAll("_", "-").toLowerCase(); 
		}else{
			return "en_US";
		}
	}
	/**
	 * Formats 13:00 in the locale's short time style and inspects the first two characters.
	 * "13:00" gives "24", while a form such as "1:00 PM" starts with "1:" and gives "12".
	 */
	public String getPreferedHour(){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String date = "13:00:00";
		Date utilDate = null;
		try {
			utilDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DateFormat fullDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale != null ? locale : Locale.US);
		String hourField = fullDateFormat.format(utilDate).substring(0, 2); 
		if(hourField.equals("13")){
			return "24";
		}
		return "12";
	}
	
	
	private final String AMPPOUND = "&#";
	private final String SEMI = ";";
	
	/**
	 * Replaces markup-sensitive characters and control characters below 32 with decimal
	 * references; for example, "<a>" becomes "&#60;a&#62;".
	 */
	public String encodeString (String input) {

		StringBuffer sb = new StringBuffer();
		
		char x;
		for(int i = 0; i < input.length(); i++) {
			x = input.charAt(i);
			if ((x == '<') || (x == '>') || (x == '&')|| (x=='"')||(x=='\'') || (x < 32)) {
				sb.append(AMPPOUND);
				sb.append(Integer.toString((int) x));
				sb.append(SEMI);
			}
			else sb.append(x);
		}
		return sb.toString();
	}
	
	/**
	 * Returns true only when no character of the pattern's class and no whitespace occurs anywhere
	 * in the name.
	 */
	public boolean validateCrawlerName(String name){
		String pattern = "[!@#$%^&*()+=-?';,/{}|\":<>\\[\\]\\s]";
	    Pattern r = Pattern.compile(pattern);
	    Matcher m = r.matcher(name);
	    boolean isValidString = false;
	    
	    if (m.find()){
	    	isValidString = false;
	    }
	    else{
	    	isValidString = true;
	    }

	    return isValidString;

	}
	
}
