/*
 * Thrown by the services when a request cannot be served; wraps the cause.
 */
package com.ralbevex.services.exception;

public class ServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServiceException()
	{
		super();
	}

	public ServiceException(Throwable t)
	{
		super(t);
	}

	public ServiceException(String sMessage)
	{
		super(sMessage);
	}

	public ServiceException(String sMessage, Throwable t)
	{
		super(sMessage, t);
	}
}
