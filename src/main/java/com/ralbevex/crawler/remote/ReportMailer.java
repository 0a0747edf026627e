/*
 * Mails the crawl report text, with a subject that names the crawl and its start time; nothing is
 * sent when no mailer is set.
 */
package com.ralbevex.crawler.remote;

import com.ralbevex.crawler.Mailer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportMailer {

	final static Log log = LogFactory.getLog("oracle.wcsites.sitecapture.remote.ReportMailer");

	private Mailer mailer;
	private String name;
	private Date now;

	public void mailReport(final String report) {
		if (mailer != null) {
			// Exceptions from formatting or sending are caught and logged as warnings, so a mail
			// problem never reaches the caller.
			try {
				// A new SimpleDateFormat on each call, since that class is not thread-safe; the
				// time is formatted in the JVM default zone with no zone marker.
				DateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				mailer.sendMail("Crawler Report: crawl of " + name + " at " + iso.format(now), report);
			} catch (Exception e) {
				log.warn(e.getMessage(), e);
			}

		}

	}

	/**
	 * @return the mailer
	 */
	public Mailer getMailer() {
		return mailer;
	}

	/**
	 * @param mailer
	 *            the mailer to set
	 */
	public void setMailer(Mailer mailer) {
		this.mailer = mailer;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the now
	 */
	public Date getStartTime() {
		return now;
	}

	/**
	 * @param now
	 *            the now to set
	 */
	public void setStartTime(Date now) {
		this.now = now;
	}
}
