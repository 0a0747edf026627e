/*
 * Derives a file extension from a name and looks up its MIME type in the MimeType database table.
 * Both values are computed once in the constructor and exposed only through getters. The lookup
 * uses the request's ICS when one is registered for the current thread and otherwise creates a new
 * one. If the query fails, it is retried on a fresh ICS, and "application/octet-stream" is used
 * only when that retry also throws.
 */
package com.ralbevex.transformer.config;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Servlet.IPSRegistry;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MimeTypeUtil {
	private static final Log log = LogFactory.getLog("oracle.wcsites");

	/**
	 * The extension is computed twice from the same input: once for the stored file extension and
	 * once for the lookup key.
	 */
	public MimeTypeUtil(String inval) {
		setFileext(inval);
		setMimetype(getMime(getExt(inval)));
	}

	private String mimetype;

	public String getFileext() {
		return fileext;
	}

	private void setFileext(String fileext) {
		this.fileext = getExt(fileext);
	}

	private String fileext;

	public String getMimetype() {
		return mimetype;
	}

	private void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	/**
	 * 
	 * @param fileName
	 *            the file name to process
	 * @return the file extension, or the whole name if it has no dot
	 */
	private String getExt(String fileName) {
		final int length = fileName.length();
		// Adding 1 turns "not found" (-1) into 0, so a name without a dot is returned whole; for
		// example "report.pdf" gives dotIndex 7 and "pdf", "a.tar.gz" gives "gz", and "name."
		// gives an empty string.
		int dotIndex = fileName.lastIndexOf(".") + 1;

		if (dotIndex <= 0) {
			return fileName;
		}

		return fileName.substring(dotIndex, length);
	}

	private static String selectMimeType = "select mimetype from MimeType where extension = ?";;

	/**
	 * Looks up the mime type for an extension in the MimeType table.
	 * 
	 * @param x
	 *            the extension to get the mime type for
	 * @return the mime type, or null if none is found
	 */
	private String getMime(String x) {
		String mapped = null;
		// When the extension fails Utilities.goodString, no query runs and the mime type stays
		// null.
		if (Utilities.goodString(x)) {
			// Lowercasing makes the table lookup case-insensitive on the caller's side, provided
			// the table stores lowercase extensions.
			x = x.toLowerCase();
			ICS ics = null;
			// Prefers the ICS bound to the current request; a failure to create a replacement is
			// logged and leaves ics null, in which case the method returns null.
			IPS ips = IPSRegistry.getInstance().get();
			if (null != ips)
				ics = ips.GetICSObject();
			if (null == ics) {
				try{
				ics = Factory.newCS();
				}
				catch(Exception e){
					log.error("Could not create an ICS to look up the mime type for extension " + x, e);
				}
			}

			if (null != ics) {
				IList list = null;
				try {
					PreparedStmt stmt = new PreparedStmt(selectMimeType,
							Arrays.asList(new String[] { "MimeType" }));
					stmt.setElement(0, "MimeType", "mimetype");
					StatementParam param = stmt.newParam();
					param.setString(0, x);

					// Only the first row is read, so if the table has several rows for one
					// extension, the first returned wins; no rows leaves the result null.
					list = ics.SQL(stmt, param, true);
					if (null != list && list.hasData()) {
						list.moveTo(1);
						try {
							mapped = list.getValue("mimetype");
						} catch (NoSuchFieldException e) {
						}
					}
				} catch (Exception ex) {
					
					// The fallback repeats the same query on a newly created ICS; only if this
					// second attempt throws is the generic binary type returned.
					try {
						
			                ICS fakeIcs = Factory.newCS();
							PreparedStmt stmt = new PreparedStmt(selectMimeType,
									Arrays.asList(new String[] { "MimeType" }));
							stmt.setElement(0, "MimeType", "mimetype");
							StatementParam param = stmt.newParam();
							param.setString(0, x);

							list = fakeIcs.SQL(stmt, param, true);
							if (null != list && list.hasData()) {
								list.moveTo(1);								
									mapped = list.getValue("mimetype");								
							}
						} catch (Exception e) { 
						e.printStackTrace();
						mapped = "application/octet-stream";						
						}
				}							
			}
		}
		return mapped;
	}
}
