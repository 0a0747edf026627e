package com.ralbevex.services.exception;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.beans.ServiceResponse.Severity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class holds and reads error message information that elements set
 * as variables on the ics object.
 *
 */
public class ElementErrorMessages 
{
	//	ICS error setting variables for any element.
	public final static String ERROR_MSG = "ERRORMSG_MESSAGE";
	public final static String ERROR_SEV = "ERRORMSG_SEVERITY";
	public final static String ERROR_ERRNO = "ERRORMSG_ERRNO";
	public final static String ERROR_ELEMENT = "ERRORMSG_ELEMENT";
	public static final String ERROR_XLAT = "ERRORMSG_XLAT";
	public final static String ERROR_EXTRACTEDURL = "ERRORMSG_COMPILEDURL";
	public final static String ERROR_GETMESSAGETEMPLATE = "AlloyUI/Util/XMLErrorWrapper";
	
	// patterns stripped from error messages: markup tags and quote entities
	private final static String[] REMOVE_TOKENS =
	{
	"<(.|\\n|\\r|\\.)*?>",
	"&quot;"
	};
	
	private boolean _bCompleted = false;
	private String _sErrorMessage;
	private Severity _severity;
	private int _iErrno;
	
	/**
	 * Flag is used to toggle on or off getting error message from the assigned xlat.
	 */
	private boolean _bXlatMsgEnabled = true;
	
	/**
	 * Flag is used to toggle on or off getting error message from the assigned xml.
	 */
	private boolean _bXMLMsgEnabled = true;
	
	private String errorElementName;

	/**
	 * Constructor.
	 */
	public ElementErrorMessages()
	{
		super();
	}
	
	/**
	 * Constructor.
	 */
	public ElementErrorMessages(String sMessage)
	{
		super();
		_sErrorMessage = sMessage;
	}

	public String getErrorElementName() {
		return errorElementName;
	}

	public void setErrorElementName(String errorElementName) {
		this.errorElementName = errorElementName;
	}

	/** 
	 * This method populates the standard variables set by the core war/jsp components.
	 */
	public void populateStandard(ICS ics)
	{
		final String s = ics.GetVar(ERROR_MSG);
		if (this.getErrorMessage() == null && s != null)
			this.setErrorMessage(s);
		
		// Set the severity
		final String sSeverity = ics.GetVar(ERROR_SEV);
		setSeverity(sSeverity);
		final String sErrno = ics.GetVar(ERROR_ERRNO);
		if (sErrno != null)
			setErrno(Integer.parseInt(sErrno));
		 
		// Add ability to extract the xlat translated message
		if (this.getErrorMessage() == null)
			this.setExtractedMessage (ics);

		errorElementName = ics.GetVar(ERROR_ELEMENT);
		}
	
	protected void setSeverity(String sSeverity)
	{
		if (sSeverity != null && !sSeverity.trim().equals(""))
		{
			if (sSeverity.equalsIgnoreCase("info"))
				setSeverity(Severity.INFO);
			else if (sSeverity.equalsIgnoreCase("warning"))
				setSeverity(Severity.WARNING);
			else if (sSeverity.equalsIgnoreCase("error"))
				setSeverity(Severity.ERROR);
		}
	}
	
	/** 
	 * This method can set an extracted message.
	 */
	protected void setExtractedMessage(ICS ics)
	{
		// Try to pick up the xlat message if there is one.
		String sXLATMsg = extractXlatMessage (ics);
		if (sXLATMsg != null && isXlatMsgEnabled())
			this.setErrorMessage(sXLATMsg);
	}

	protected String extractXlatMessage(ICS ics)
	{
		return ics.GetVar(ERROR_XLAT);
	}
	
	/**
	 * @return true if not completed or an error message is set
	 */
	public boolean error()
	{
		if (!_bCompleted)
			return true;
		if (_sErrorMessage != null && !_sErrorMessage.equals(""))
			return true;
		
		return false;
	}
	
	public boolean completed()
	{
		return _bCompleted;
	}
	
	public void setCompleted(boolean bCompleted)
	{
		_bCompleted = bCompleted;
	}
	
	public void setErrorMessage(String sErrorMessage)
	{
		_sErrorMessage = removeTokens(sErrorMessage);
	}

	public String getErrorMessage()
	{
		return _sErrorMessage;
	}
	
	public void setSeverity(Severity severity)
	{
		_severity = severity;
	}

	public Severity getSeverity()
	{
		return _severity;
	}

	public int getErrno()
	{
		return _iErrno;
	}
	
	public void setErrno(int iErrno)
	{
		_iErrno = iErrno;
	}

	/**
	 * @return Returns the _bXlatMsgEnabled.
	 */
	public boolean isXlatMsgEnabled() {
		return _bXlatMsgEnabled;
	}

	/**
	 * @param msgEnabled The _bXlatMsgEnabled to set.
	 */
	public void setXlatMsgEnabled(boolean msgEnabled) {
		_bXlatMsgEnabled = msgEnabled;
	}

	/**
	 * @return Returns the _bXMLMsgEnabled.
	 */
	public boolean isXMLMsgEnabled() {
		return _bXMLMsgEnabled;
	}

	/**
	 * @param msgEnabled The _bXMLMsgEnabled to set.
	 */
	public void setXMLMsgEnabled(boolean msgEnabled) {
		_bXMLMsgEnabled = msgEnabled;
	}
	
	/**
	 * Removes all REMOVE_TOKENS matches from the message.
	 * 
	 * @param sMessage
	 * @return the cleaned message, or null
	 */
	protected String removeTokens(String sMessage)
	{
		if (sMessage == null)
			return null;
		for (String sRemoveToken : REMOVE_TOKENS)
		{
			Pattern pattern = Pattern.compile(sRemoveToken, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(sMessage);		
			sMessage = matcher.replaceAll("");
		}
		
		return sMessage;
	}
}
