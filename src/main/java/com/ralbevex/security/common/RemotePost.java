package com.ralbevex.security.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is utilized to support Single Sign-on features.
 * 
 * This class posts a map of key-values over HTTP, converts the data onto an 
 * encoded x-www-form-urlencoded string and then parses the response in a similar
 * format yielding a return map.
 */
public class RemotePost {
	
	private static Log log = LogFactory.getLog(RemotePost.class);
	public static final String AUTHHEADER = "_AUTH_HEADER_";

	/**
	 * Post the map to the endpoint via url; return the response map.
	 * 
	 * @param remoteUrl      String - endpoint of authentication server
	 * @param remoteMap      Map - key-value attributes
	 * @return remoteMap  - a return Map containing attribute values
	 */
	public Map<String, Object> securePost(String remoteUrl, Map<String, String> remoteMap) {
		Map<String, Object> ticket = null;
		HttpURLConnection urlconnection = null;
		BufferedReader in = null;
		OutputStreamWriter out = null;
		try {

			URL url = new URL(remoteUrl);
			urlconnection = (HttpURLConnection) url.openConnection();
			urlconnection.setRequestMethod("POST");
			urlconnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			urlconnection.setRequestProperty(AUTHHEADER, AUTHHEADER);

			urlconnection.setDoInput(true);
			urlconnection.setDoOutput(true);
			String payload = encode(remoteMap);
			StringBuffer postData = new StringBuffer(URLEncoder.encode(
					"payload", "UTF-8")).append("=").append(payload);
			out = new OutputStreamWriter(urlconnection.getOutputStream());
			out.write(postData.toString());
			out.flush();

			if (log.isTraceEnabled())
				log.trace("payload url:" + remoteUrl);

			int statusCode = urlconnection.getResponseCode();

			InputStream is = urlconnection.getInputStream();

			if (statusCode == 200) {
				in = new BufferedReader(new InputStreamReader(is));
				String response = "";
				String theLine = "";
				while ((theLine = in.readLine()) != null) {
					response += theLine;
				}
				Map<String, String> inmap = decode(response);

				if (inmap != null) {
					ticket = new HashMap<String, Object>();
					for (Iterator<Map.Entry<String, String>> i = inmap.entrySet()
							.iterator(); i.hasNext();) {
						Map.Entry<String, String> entry = i.next();
						ticket.put(entry.getKey(), entry
								.getValue());
					}
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (urlconnection != null)
					urlconnection.disconnect();
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

		}
		return ticket;
	}

	/**
	 * Convert a map of key-value pairs to x-www-form-urlencoded string.
	 * 
	 * @param parameters Map
	 * @return String containing encoded parms
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static String encode(Map<String, String> parameters)
			throws UnsupportedEncodingException {
		String encoded = "";

		for (Iterator<Map.Entry<String, String>> i = parameters.entrySet()
				.iterator(); i.hasNext();) {

			String kvPair = null;

			Map.Entry<String, String> entry = i
					.next();
			kvPair = entry.getKey() + "=" + entry.getValue();
			if (encoded.length() > 0)
				encoded = encoded + "\t";
			encoded = encoded + kvPair;

		}

		return URLEncoder.encode(encoded, "UTF-8");
	}

	/**
	 * Convert an x-www-form-urlencoded string to a map of key/value strings.
	 * 
	 * @param in encoded String to parse
	 * @return Map of key/value pairs contained in encoded string
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static Map<String, String> decode(String in)
			throws UnsupportedEncodingException {

		Map<String, String> decoded = new HashMap<String, String>();

		String key, val;
		String parameterString = URLDecoder.decode(in, "UTF-8");
		String[] parameterPairs = parameterString.split("\t");

		for (String parameterPair : parameterPairs) {

			int index = parameterPair.indexOf("=");
			if (index > 0) {
				key = parameterPair.substring(0, index);
				val = parameterPair.substring(index + 1);
				decoded.put(key, val);
			}
		}

		return decoded;
	}

}
