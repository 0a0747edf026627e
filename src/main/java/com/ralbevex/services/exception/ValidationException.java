/*
 * Thrown by the field validators when a value breaks a rule of its attribute.
 */
package com.ralbevex.services.exception;

public class ValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ValidationException(String sMessage)
	{
		super(sMessage);
	}
}
