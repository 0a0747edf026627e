/*
 * Declares how the crawler sends a notification mail with a subject and a body.
 */
package com.ralbevex.crawler;

import java.io.IOException;

import javax.mail.MessagingException;

/**
 * Sends notification mails.
 * 
 */
public interface Mailer
{
    public void sendMail(String subject, String body) throws MessagingException, IOException;
}
