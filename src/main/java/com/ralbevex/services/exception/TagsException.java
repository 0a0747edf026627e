/*
 * Checked exception with the four standard Exception constructors. ServiceWrapper wraps it in a
 * ServiceException when locale or date-format tag calls fail.
 */
package com.ralbevex.services.exception;

public class TagsException extends Exception
{
	private static final long serialVersionUID = -6275307946305438873L;

	public TagsException()
	{
		super();
	}
	
	/**
	 * 
	 * @param t
	 */
	public TagsException(Throwable t)
	{
		super(t);
	}
	
	/**
	 * 
	 * @param sMessage
	 */
	public TagsException(String sMessage)
	{
		super(sMessage);
	}
	
	/**
	 * 
	 * @param sMessage
	 * @param t
	 */
	public TagsException(String sMessage, Throwable t)
	{
		super(sMessage, t);
	}
}
