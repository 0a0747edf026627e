/*
 * Fetches the body of an HTTP GET for a path on a given host and port. If the call fails, it
 * returns a fixed failure text that includes the URL.
 */
package com.ralbevex.services.exception;

import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Response;

import java.io.IOException;

public class ServiceErrorRetriever 
{
	
	public ServiceErrorRetriever(){
		super();
	}
	
	
	public static String getResultfromURL(String sURL, String sHost, int sPort)
	{
		HostConfig hc = new HostConfig(sHost,sPort);
		HttpAccess access = new HttpAccess(hc);
		Get g = new Get();
		g.setUrl(sURL);	
		Response result = null;
		try
		{
			result = access.execute(g);
	        String sErrorMessage = result.getResponseBodyAsString();
	        return sErrorMessage;
		}
		catch(HttpAccessException e )
		{
			e.printStackTrace();
		}
		catch(IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and on failure, closing the response only if execute returned one.
			if(null!=result)
				result.close();
			if(null!=access)
				access.close();
		}
		// Reached only after one of the catches above.
		return("Failure retrieving error message. Wrong Element Name? | Failure calling URL : " + sURL + " | Inside com.ralbevex.cs.ui.exception.service.ServiceErrorRetriever");
	}
}
