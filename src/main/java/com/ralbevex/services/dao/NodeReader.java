/*
 * Renders a content server page for a URL and parses the reply into a list of maps, one per node.
 * _getPageReply turns the URL's query into page arguments. getData adds the request base URL,
 * fetches the reply and runs a byte-level state machine. That machine skips <!-- --> comments,
 * reads name:length:value records, keeps only names in keys and closes a node at each END record.
 */
package com.ralbevex.services.dao;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.uri.Util;
import com.ralbevex.ui.util.GenericUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NodeReader {

	private Log nodeReaderLog = LogFactory.getLog("oracle.wcsites.services.dao");

	private static final String IMAGE = "Image";
	public static final String DESCRIPTION = "Description";
	private static final String LOAD_URL = "LoadURL";
	public static final String BROWSE_URL = "browseURL";
	private static final String REFRESH_KEY = "RefreshKey";
	private static final String LABEL = "Label";
	private static final String ID = "ID";
	private static final String STATUS = "Status";
	private static final String COUNT = "Count";
	private static final String EXECUTE_URL = "ExecuteURL";
	private static final String TreeNodeID = "TreeNodeID";
	private static final String OK_ACTION_ITEM = "OKAction";
	/**
	 * Reset on each getData call to read that call's reply.
	 */
	private DataInputStream dataInputStream = null;
	private static final String HAS_CHILDREN = "hasChildren";
	public static final String EXECUTE_FUNCTION = "executeFunction";
	public static final String OK_FUNCTIONS = "OkFunctions";
	public static final String MAX_NODES = "maxNodes";
	public static final String TOTAL_NODES = "totalNodes";
	public static final String OVERSION = "oversion";
	public static final String NID = "nid";
	public static final String OID = "oid";
	public static final String OTYPE = "otype";
	public static final String OP_URL = "OpURL";


	/**
	 * Names kept in a node map; records with any other name, END included, are read and dropped.
	 */
	private final Collection keys = Arrays.asList(NID, OID, OTYPE, OVERSION,
			MAX_NODES, TOTAL_NODES, HAS_CHILDREN, IMAGE, DESCRIPTION,
			LOAD_URL, BROWSE_URL, REFRESH_KEY, LABEL, ID, TreeNodeID, STATUS,
			COUNT, EXECUTE_URL, EXECUTE_FUNCTION, OK_ACTION_ITEM, OK_FUNCTIONS, OP_URL);

	final int ST = 1; /* start state */
	final int NAME = 11; /* get name */
	final int LEN = 12; /* get size */
	final int VAL = 13; /* get the value */
	final int PC1 = 2; /* processing comment character 1 */
	final int PC2 = 3; /* processing comment character 2 */
	final int PC3 = 4; /* processing comment character 3 */
	final int PC = 5; /* processing comment */
	final int PCE1 = 6; /* processing comment end1 */
	final int PCE2 = 7; /* processing comment end2 */
	final int END = 14; /* record end */

	/**
	 * Splits the query on & and =, removes pagename and renders that page with the other pairs as
	 * arguments; a repeated key keeps its last value. Returns null when the URL cannot be parsed.
	 */
	private String _getPageReply(ICS ics, String url) {

		URL tempURL = null;
		String page = null;
		try {
			tempURL = new URL(url);

			Map<String, String> keyValue = new HashMap<String, String>();
			String[] queryString = tempURL.getQuery().split("&");
			for (int i = 0; i < queryString.length; i++) {
				String[] keys = queryString[i].split("=", -1);
				keyValue.put(keys[0], keys.length > 1 ? keys[1] : "");
			}

			FTValList inList = new FTValList();

			String pagename = keyValue.remove("pagename");

			for (String key : keyValue.keySet())
				inList.put(key, keyValue.get(key));

			page = ics.ReadPage(pagename, inList);

		} catch (MalformedURLException e) {

		}

		return page;
	}

	public List<Map<String, String>> getData(ICS ics, String url) {
		List<Map<String, String>> nodes = new LinkedList<Map<String, String>>();
		StringBuffer purl = new StringBuffer();
		String clientBaseUrl = GenericUtil.getRequestUrl(ics);
		purl.append(clientBaseUrl).append(url);

		// Unlike getReplyRawData, the joined URL goes through Util.decodeUTF8 first.
		String thePage = this._getPageReply(ics, Util.decodeUTF8(purl.toString()));
		if (thePage == null) {
			return nodes;
		}
		try {
			// The reply text is turned back into UTF-8 bytes because record lengths count bytes.
			dataInputStream = new DataInputStream(new ByteArrayInputStream(
					thePage.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			nodeReaderLog.error(e1.getMessage(), e1);
		}

		// 1 is ST.
		int state = 1;
		Map<String, String> data = new HashMap<String, String>();
		String currentName = new String();
		String currentLen = new String();
		byte[] currentVal = null;
		int dataLen = 0;
		int dataCount = 0;
		int i = 0;

		try {
			while ((i = dataInputStream.read()) != -1) {
				char c;

				c = (char) i;

				switch (state) {
				// Whitespace between records is skipped; a < is kept in the name until the <!--
				// marker is either confirmed or broken.
				case ST:
					if (Character.isWhitespace(c)) {
						continue;
					}
					if (c == '<') {
						state = PC1;
					} else {
						state = NAME;
					}
					currentName = currentName + c;
					break;

				case PC1:
					if (c == '!') {
						state = PC2;
					} else {
						state = NAME;
					}
					currentName = currentName + c;
					break;

				case PC2:
					if (c == '-') {
						state = PC3;
					} else {
						state = NAME;
					}
					currentName = currentName + c;
					break;

				case PC3:
					if (c == '-') {
						// At the second dash, the three kept characters <!- are removed, which
						// leaves the name empty.
						currentName = currentName.substring(0,
								currentName.length() - 3);
						state = PC;
					} else {
						state = NAME;
						currentName = currentName + c;
					}
					break;

				// PC, PCE1 and PCE2 track the closing -->. Extra dashes before > stay in PCE2; any
				// other character goes back to PC.
				case PC:
					if (c == '-') {
						state = PCE1;
					}
					break;

				case PCE1:
					if (c == '-') {
						state = PCE2;
					} else {
						state = PC;
					}
					break;

				case PCE2:
					if (c == '>') {
						state = ST;
					} else {
						if (c != '-') {
							state = PC;
						}
					}
					break;

				case NAME:
					if (c == ':') {
						state = LEN;
						currentLen = new String();
					} else {
						currentName = currentName + c;
					}
					break;
				case LEN:
					if (c == ':') {
						state = VAL;
						dataCount = 0;
						// The text between the colons is the value length in bytes; for example
						// Label:5:Hello gives 5. A non-numeric length ends parsing through the
						// general catch.
						dataLen = Integer.parseInt(currentLen);
						currentVal = new byte[dataLen];
					} else {
						currentLen = currentLen + c;
					}
					break;

				case VAL:
					// After dataLen bytes, the next byte is taken as a terminator and dropped, and
					// only then is the record saved. For example, Label:5:Hello followed by a
					// newline stores Label=Hello.
					if (dataCount != dataLen) {
						currentVal[dataCount] = (byte) i;
						dataCount++;
					} else {
						if (keys.contains(currentName)) {
							String crntVal = new String(currentVal, "UTF8");
							String existingData = data.get(currentName);

							// A repeated name is appended after a semicolon, so two ID records 1
							// and 2 give 1;2.
							if (existingData != null) {
								data.put(currentName, existingData += ";"
										+ crntVal);
							} else {
								data.put(currentName, crntVal);
							}
						}

						if (currentName.equals("END")) {
							state = END;
						} else {
							state = ST;
						}
						currentName = new String();
					}

					break;

				// The node is added on the first byte read after the END record's terminator, or
				// when the stream ends there; that byte is consumed unparsed.
				case END:
					nodes.add(data);
					data = new HashMap<String, String>();
					state = ST;
					break;

				default:
					System.out
							.println("ERROR(NodeReader.ReadNode):Unknown state="
									+ state);
				}
			}
			if (state == END) {
				nodes.add(data);
			}
		} catch (IOException e) {
			String exceptionMessage="IOException occurred in the method getData of the class NodeReader.java";
			nodeReaderLog.error(exceptionMessage, e);
		} catch (Exception e) {
			String exceptionMessage="General Exception caught in the method getData of the class NodeReader.java";
			nodeReaderLog.error(exceptionMessage, e);
		}
		if (nodeReaderLog.isDebugEnabled())
			nodeReaderLog.debug("\nNodes DEBUG : "+nodes);

		return nodes;
	}

	/**
	 * Same request as getData, but the URL is not decoded; returns the reply text unparsed, or
	 * null.
	 */
	public String getReplyRawData(ICS ics, String url) {
		StringBuffer purl = new StringBuffer();
		String clientBaseUrl = GenericUtil.getRequestUrl(ics);

		purl.append(clientBaseUrl).append(url);
		return this._getPageReply(ics, purl.toString());
	}
}
