/*
 * Callback whose run method ServiceWrapper calls with its ICS.
 */
package com.ralbevex.services.helper;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.exception.ServiceException;

public interface WrapperService<T>
{
	public T run (ICS ics) throws ServiceException;
}
