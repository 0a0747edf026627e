/*
 * Stand-in for the host content server's date conversion (the host is not here): a JDBC date text
 * (yyyy-MM-dd HH:mm:ss.SSS) read in one time zone and written in another as yyyy-MM-dd HH:mm:ss, the
 * form the asset date checks accept.
 */
package com.zalralix.xcelerate.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ConverterUtils {

	public static String convertJDBCDate(String date, String fromZone, String toZone) {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		in.setTimeZone(TimeZone.getTimeZone(fromZone));
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		out.setTimeZone(TimeZone.getTimeZone(toZone));
		try {
			return out.format(in.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
