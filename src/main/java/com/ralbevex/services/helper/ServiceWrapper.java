package com.ralbevex.services.helper;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.dao.helper.Tags;
import com.ralbevex.services.exception.ElementErrorMessages;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.services.exception.TagsException;

/** 
 * Runs a WrapperService against the ics object with standard error handling.
 *
 */
public class ServiceWrapper<T>
{	
	private WrapperService<T> service;
	private ICS ics;
	
	private ElementErrorMessages errorMessage;
	
	public ElementErrorMessages getErrorMessage(){
		return this.errorMessage;
	}

	/**
	 * Constructor
	 *
	 */
	public ServiceWrapper(WrapperService<T> service, ICS ics)
	{
		this(service, ics, null);
	}
	
	/**
	 * Constructor
	 * <br>Includes wrapper argument which can be used following an
	 * async call to maintain standard error handling pattern.
	 *
	 */
	public ServiceWrapper(WrapperService<T> service, ICS ics, ElementErrorMessages errorMessage)
	{
		this.service = service;
		this.ics = ics;
		
		this.errorMessage = errorMessage == null ? new ElementErrorMessages() : errorMessage;
	}
	
	/** 
	 * Wrapper method that first calls the inner class run method, checking
	 * for any SystemExceptions that might have happened and executes any 
	 * ics cleanup before returning to the servlet context.
	 * 
	 * @throws ServiceException 
	 */
	public T run() throws ServiceException
	{
		if(ics != null)
			setICSVars();
		
		T response = null;
		boolean completed = false;
		try
		{
			response = service.run(ics); 
			completed = true;
		}
		catch (Exception e)
		{
			throw new ServiceException(e);
		}
		finally
		{
			if(ics != null)
			{
				try
				{
					checkExceptions();
				}
				catch (ServiceException se)
				{
					if(completed)
						throw se;
				}
				finally
				{
					ics.ClearErrno();
				}
			}
		}
		
		return response;
	}

	
	/**
	 * Sets the locale and date format variables on the ics object.
	 * 
	 * @throws ServiceException 
	 * 
	 */
	private void setICSVars() throws ServiceException
	{
		// Format constants
		String FORMAT_DATE = "_FormatDate_";
		String LOCALE_NAME = "LocaleName";
		String FULL_DATE_FORMAT = "full";
		
		try
		{
			// Set the date
			String locale = ics.GetSSVar("locale");
			String localeName = null;
			if(locale != null)
			{
				Tags.localeCreate(ics, locale, LOCALE_NAME);
				localeName = ics.GetVar(LOCALE_NAME);
			}
			Tags.dateformatCreate(ics, FORMAT_DATE, localeName, null, FULL_DATE_FORMAT, null);
		}
		catch (TagsException tge)
		{
			throw new ServiceException(tge);
		}
	}
	
	/**
	 * Checks for exceptions thrown on the ics object.
	 * 
	 * @throws ServiceException
	 */
	private void checkExceptions() throws ServiceException
	{
		// Use standard allowable error interface
		errorMessage.populateStandard(ics);
		errorMessage.setCompleted(true);	
		if(errorMessage.error()) 
			// Bring it all together and throw
			throw new ServiceException(errorMessage.getErrorMessage());
	}
}
