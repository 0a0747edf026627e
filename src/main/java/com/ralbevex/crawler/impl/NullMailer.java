/*
 * A Mailer whose sendMail does nothing, so reports are never sent and no mail errors are raised.
 */
package com.ralbevex.crawler.impl;

import com.ralbevex.crawler.Mailer;

import java.io.IOException;

import javax.mail.MessagingException;

public class NullMailer implements Mailer {

	@Override
	public void sendMail(String subject, String report)
			throws MessagingException, IOException {

	}

}
