/*
 * Reports whether a path in a servlet context maps to an existing file on disk, caching results by
 * path in a shared ConcurrentHashMap. Negative results are stored too, but they are checked again
 * on every call.
 */
package com.ralbevex.ui.util;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FileCheckUtil Class has static method exists() which returns a boolean. True 
 * indicates that file is found and false means the file cannot be found.
 * 
 */
public class FileCheckUtil {
	
	private static Map<String, Boolean> urlRepository = new ConcurrentHashMap<String, Boolean>();
	private static Log logger = LogFactory.getLog("oracle.wcsites.services");
	
	public static boolean exists(ServletContext context, String url) {
		
		// A null context or url returns false.
		if(context != null && url != null){
		
			boolean fileExists = false;
			
			// only positive results are served from the cache
			Boolean value = urlRepository.get(url);
			if(value != null && value){
				return value;
			}
			
			try{
					// getRealPath resolves the url against the web application's root directory. A
					// failure at this step is logged and reported as false, and nothing is cached
					// for it.
					File file = new File(context.getRealPath(url));
					fileExists = file.exists();
					urlRepository.put(url, fileExists);
			}catch(Exception e){
				logger.error("[FileCheckUtil - exists(context, url)]  Error while checking whether the file" + url + "exists." , e);
				return false;
			}
			
			return fileExists;
		}
		return false;
    }
}
