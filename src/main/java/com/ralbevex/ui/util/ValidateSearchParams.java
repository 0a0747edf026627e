/*
 * Checks incoming search request parameters. It removes from ICS, and collects by name, every
 * known parameter whose first value fails its check. Text parameters are URL-decoded and rejected
 * if they contain a quote, semicolon, colon, angle bracket, percent sign, question mark or
 * backslash. The id parameters must parse as a long.
 */
package com.ralbevex.ui.util;

import COM.FutureTense.Interfaces.ICS;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The following ValidateSearchParams class has the  method to   verify input search string .
 *
 */
public class ValidateSearchParams {
	
	/**
     * Disallow these special characters in search params
     * @param ics
     * @param request
     * @param invalid
     * @return list
     */
	public static List validateInput(ICS ics,HttpServletRequest request,List invalid)
	{
		 // Only the first value of each parameter is checked; any later values of the same name
		 // are ignored.
		 Map<String, String[]> parameters = request.getParameterMap();
		 
		 
		 List stringList = Arrays.asList(new String[] { "searchText", "assetType", "assetSubType", 
				 										"configElementName", "searchView", "searchType",
				 										"sort", "rows","keyword","author","description","assetName",
				 										"mode", "saveSearchName", "tags", "modified", 
				 										"modifiedFrom", "modifiedTo", "modifiedDisplay", 
				 										"authorDisplay", "assetTypeDisplay", "assetSubTypeDisplay", 
				 										"responseType", "locale", "localeDisplay" 	
														} );
		 List longList = Arrays.asList(new String[] { "assetId", "startMenuId" } );
			
		 
		 // Parameters in neither list are left untouched. A name that fails its check is both
		 // removed from ICS and added to invalid, and the caller's list is returned with those
		 // names appended.
		 for (String parameter : parameters.keySet()) {
			  
			
			 if(stringList.contains(parameter)){
				 if(!ValidateSearchParams.validateInput(parameters.get(parameter)[0],"String")) {
					 ics.RemoveVar(parameter);
					 invalid.add(parameter);
				 }
			 }else if(longList.contains(parameter)){
				 if(!ValidateSearchParams.validateInput(parameters.get(parameter)[0],"Long")) {
					 ics.RemoveVar(parameter);
					 invalid.add(parameter);
				 }
			 }
		    
		 }
				  
		
		return invalid;
	}
	
	/**
     * Check for numeric type, or for disallowed special characters, on search params 
     * @param columnvalue
     * @param columntype
     * @return boolean
     * 
     */
	public static boolean validateInput(String columnvalue,String columntype)
	{
		// Any type other than Long or String passes unchecked.
		boolean success = true;
		String value = columnvalue;
		String[] charsToEscape = new String[] { "\'", "\"", ";", ":", "<", ">", "%", "?", "\\" };
	
		String type = columntype;
		
		// Both value and type must be null to reach this early false.
		if (null == value && null == type) {
			return false;
		}
		
		if ("Long".equalsIgnoreCase(type)) {
		
			try {
				Long.parseLong(value);
			} catch (NumberFormatException e) {
				success = false;
			}
		}
		else if ("String".equalsIgnoreCase(type)) {
		
			try {
				
				// Decoding first means that encoded forms such as %3C are caught as well.
				// Malformed escapes make decode throw, and the value is then rejected.
				value = URLDecoder.decode(value, "utf-8");
				
				for(String chars : charsToEscape){
					if(value.contains(chars)){
						success = false;
						break;
					}
				}
				
			
			} catch (Exception ex) {
				success = false;
			}
		}
		
		return success;
	}

}
