/*
 * Thrown by the data access objects when a read or write through the host fails; wraps the cause.
 */
package com.ralbevex.services.exception;

public class DataAccessException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DataAccessException()
	{
		super();
	}

	public DataAccessException(Throwable t)
	{
		super(t);
	}

	public DataAccessException(String sMessage)
	{
		super(sMessage);
	}

	public DataAccessException(String sMessage, Throwable t)
	{
		super(sMessage, t);
	}
}
