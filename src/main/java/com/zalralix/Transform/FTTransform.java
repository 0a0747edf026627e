/*
 * Base class for document transforms that supplies name and version, a static ICS context,
 * parameter and property lookup, and numeric error reporting. A caller stores an FTValList through
 * SetParamList. After that, getArgument reads values only from that list, while getProperty reads
 * the list first and then falls back to the ini properties loaded through the ICS context.
 * ValidateParam checks parameters and latches a failure flag that subclasses read through
 * paramsOK. ErrorHandler turns an error code into a logged message and returns the same code, so a
 * method can return its result directly.
 */
package com.zalralix.Transform;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

/**
 * This is the abstract class from which all FutureTense document transform
 * classes must inherit.
 * <p>
 * 
 * This class provides the specific name and version of the transform class, as
 * well as a default implementation of the <code>GetName</code> and
 * <code>GetVersion</code> methods of the {@link com.zalralix.Transform.IDocTransform IDocTransform} interface.
 * <p>
 * 
 * The transform operates in the context of a FutureTense system, and so a
 * reference to an instance of ICS must be available. As such, the
 * <code>SetICSContext</code> method of the
 * {@link com.zalralix.Transform.IDocTransform IDocTransform} interface is
 * actually implemented by this class, and the <b>only</b> thing a developer
 * needs to do, is use the provided <code>GetICSContext</code> method when
 * necessary (Ex: to load properties from the FutureTense.ini or other property
 * files). Note that a valid ICS reference may not be available.
 * <p>
 * 
 * The FTTransform class also provides a default implementation of the logging
 * interface. The <code>logMessage</code> routine is defined by FTTransform,
 * and it just prints the message to the standard output stream.
 * <code>logMessage</code> prepends a simple log prefix to the log message.
 * The prefix is: "<code>++ FTTransform </code>".
 * <p>
 * 
 * FTTransform also provides routines for getting parameter values which are
 * passed in through a {@link COM.FutureTense.Interfaces.FTValList FTValList}.
 * Method and class parameters are represented by key/value pairs, and all
 * parameter values are strings.
 * <p>
 * 
 * One property string is defined (<code>m_sPropertyFile</code>). This is the
 * default file against which property values are looked up. Currently,
 * this is "futuretense.ini;futuretense_xcel.ini". A value passed in the
 * parameter list takes precedence over the property value; if neither is
 * found, an empty string is returned.
 */
public abstract class FTTransform implements IDocTransform {
	
	/** Human readable name of this transform implementation. */
	protected static final String m_sTransform = "Generic FTTransform";

	/** Version of this transform implementation. */
	protected static final String m_sVersion = "0.8";

	/** Default property file to search, separated by semicolons. */
	protected static final String m_sPropertyFile = "futuretense.ini;futuretense_xcel.ini";

	/** Prefix for log message. */
	protected static final String m_sLogPrefix = "++ FTTransform ";
	
	/**
	 * Static ICS object reference. ICS context is initialized by calling
	 * <code>SetICSContext</code>.
	 */
	private static ICS m_ics = null;

	/**
	 * Get the ICS reference associated with this class (null if not yet set!).
	 * It is stressed that the ICS context may <b>not</b> be valid.
	 * 
	 * @returns ICS the ICS context if if has been set, or <code>null</code>
	 *          if not.
	 */
	protected ICS GetICSContext() {
		// m_ics is static, so this returns whatever context was set last through any FTTransform
		// instance.
		return m_ics;
	}


	/**
	 * Set the ICS associated with this class. This is where the real work of
	 * setting the ICS context happens, other derviative classes should call this
	 * method via the <code>super</code> class if they implement
	 * <code>SetICSContext</code>.
	 * <p>
	 * 
	 * A reference to the ICS context must be supplied before any property
	 * functions are used.
	 * 
	 * @param ics the ICS reference of the calling routine.
	 */
	public void SetICSContext(ICS ics) {
		// Overwrites the single static context shared by every FTTransform instance, so the last
		// call wins across all transforms.
		m_ics = ics;
	}
	
	/** Flag to indicate transform succeeded */
	protected static final int FTTR_OK = 1;

	/** Unknown Error */
	protected static final int FTTRErr_UnknownErr = -881;

	/** No Parameters Passed to Initialize */
	protected static final int FTTRErr_NoParams   = -882;

	/** A required parameter is missing from the parameter list. */
	protected static final int FTTRErr_MissingParam = -883;

	/** The specified input file type (extension) is incompatible with this transform. */ 
	protected static final int FTTRErr_BadInFType = -884;

	/** The specified output file type (extension) is incompatible with this transform. */ 
	protected static final int FTTRErr_BadOutFType = -885;

	/** No input file was specified. */
	protected static final int FTTRErr_NoInputFile = -886;
	/**
	 * Codes for a missing output file, a library that cannot be loaded and a failure in external
	 * conversion code; ErrorHandler maps each to its message below.
	 */
	protected static final int FTTRErr_NoOutputFile = -887; 
	protected static final int FTTRErr_CantLoadLib = -888;
	protected static final int FTTRErr_Conversion  = -889;


	// - - - - - - - - - - - - - - - - - 
	// - "User" error messages
	// - - - - - - - - - - - - - - - - - 
	/** User visible error message if an unknown error occurs. */
	protected static final String sFTTRErr_UnknownErr = "Unknown Error: Code = ";

	/** User visible error message if initialization parameter list is not valid. */
	protected static final String sFTTRErr_NoParams   = "Error: Initialization Parameters Missing";

	/** User-visible error message if a required parameter is missing. */
	protected static final String sFTTRErr_MissingParam = "Error: Required Parameter Missing -- ";

	/** User-visible error message if the input file type is invalid. */
	protected static final String sFTTRErr_BadInFType = "Error: Incorrect Input File Type.";

	/** User-visible error message if the output file type is invalid. */
	protected static final String sFTTRErr_BadOutFType = "Error: Incorrect Output File Type.";

	/** User-visible error message if the input parameter is not set. */
	protected static final String sFTTRErr_NoInputFile = "Error: No Input File Specified";

	/** User-visible error message if the output parameter is not set. */
	protected static final String sFTTRErr_NoOutputFile = "Error: No Output File Specified";

	/** User-visible error message if the external code cannot be loaded or linked. */
	protected static final String sFTTRErr_CantLoadLib = "Error: Cannot Load Library";

	/** User-visible error message if a conversion error occurs. */
	protected static final String sFTTRErr_Conversion  = "Error: Conversion Error In External Code -- error code = ";


	/**
	 * Values for the bIsRequired argument of ValidateParam.
	 */
	protected static final boolean m_bRequired = true;
	protected static final boolean m_bOptional = false;

	/**
	 * Private, so subclasses reach it through getInParamName and getInFilename.
	 */
	private static final String m_sIFSparam = "infspec";
	/** Parameter containing output file spec. */
	protected static final String m_sOFSparam = "outfspec";

	/**
	 * Private, so subclasses read it through getInType.
	 */
	private static final String m_sIFTparam = "inftype";
	/** Parameter type of output file (transformation filter). */
	protected static final String m_sOFTparam = "outftype";

	/** Parameter to indicate type of export (HTML, XML, etc.) */
	protected static final String m_sExportType = "exporttype";

	/** String constant for output type XML for use by convertor plug-ins. */
	public static final String m_sXML = "XML";

	/** String constant for output type HTML for use by convertor plug-ins. */
	public static final String m_sHTML = "HTML";
	
	/** Low-tech empty string. */
	protected static final String m_sEmptyString = "";


    /**
    * Get human-readable tranformer name.
    *
    * @return the tranformer implementation name string.
    */
    public String GetName() { return m_sTransform; }


    /**
    * Get the tranformer version string. This may be any format, though the
    * suggested format is M.N.bb, where M.N indicates minor revisions, and
    * bb indicates bug-fixes.
    *
    * @return the current tranformer implementation version.
    */
    public String GetVersion() { return m_sVersion; }


    /**
    * Log a tranformer message. 
    * <br>
    * @param sMsg String specifying the message to log.
    */
    public void logMessage(String sMsg) {
    	// Goes to standard output, not to a commons-logging logger.
    	System.out.println(m_sLogPrefix + sMsg);
    }


    /**
    * Finds the specified parameter from the parameter list. If parameter is
    * not found, an empty string is returned.
    * <br>
    * @param sParamName String specifying the name of the parameter.
    * @returns the value found in the requested parameter, or an empty string.
    */
    protected String getArgument(String sParamName) {
    	  
    	  // The constructor installs an empty list and SetParamList refuses null, so a lookup
    	  // before any list is supplied finds nothing and yields the empty string.
    	  String sParam = m_params.getValString(sParamName);
    	  // Whatever goodString rejects is normalized to m_sEmptyString, so callers test for empty
    	  // rather than null.
    	  if (Utilities.goodString(sParam) == false) { sParam = m_sEmptyString; }
    	  return sParam;
      }


    /**
     * Finds the value of the requested property. No property value lookups are made
     * if a parameter with the same name is passed by FTValList.
     * <br>
     * @param sPropertyName String specifying the name of the property.
     * @param sPropertyRoot String specifying property root.
     *     You must supply the trailing period, if needed!
     *     This allows you to set the root to an empty string (if that is indeed needed).
     * @returns the value found in the requested parameter.
     */
    protected String getProperty(String sPropertyName, String sPropertyRoot) {

    	  // A value passed in the parameter list overrides everything.
    	  String sParam = m_params.getValString(sPropertyName);
    	  // A usable parameter value returns at once, without touching the ICS context or the ini
    	  // files.
    	  if (Utilities.goodString(sParam) == true) {
    		  return sParam;
   		  }

		  // If We Can't Reference The Context, Parameter Cannot Be Found.
		  if (m_ics == null) {
			  // Without a context there is no property fallback, even if the ini file holds the
			  // key.
			  return m_sEmptyString;
		  }

		  // Load The Specified Properties Into The ICS Context.
		  // Bail If Properties Cannot Be Loaded.
		  if (m_ics.LoadProperty(m_sPropertyFile) == false) {
			  // Every file named in m_sPropertyFile is loaded at once; a failed load means no
			  // fallback value.
			  return m_sEmptyString;
		  }

		  // The root is prepended as is, so getProperty("apidir", "keyview.") reads
		  // keyview.apidir, and an empty root reads plain apidir.
		  sParam = m_ics.GetProperty(sPropertyRoot + sPropertyName);

		  // Reached only after a successful load and only after the value has been read.
		  m_ics.RestoreProperty(false); // Remove loaded properties.
		
	    if (Utilities.goodString(sParam)) 
	    	return sParam;

       return m_sEmptyString;

      }



/**
 * Internal routine to log the error message for an error number. This
 * routine can be overridden so that derived classes can display errors in
 * their own way if necessary.
 * <p>
 * 
 * @param nErrorCode integer specifying error code to lookup.
 * @return the input code.
 */
protected int ErrorHandler(int nErrorCode) {
   // For example ErrorHandler(FTTRErr_BadInFType) logs "++ FTTransform Error: Incorrect Input File
   // Type." and returns -884; an unlisted code such as -900 falls to default and logs "Unknown
   // Error: Code = -900".
   String sEMsg = m_sEmptyString;
   
   switch(nErrorCode) {
      case FTTRErr_UnknownErr :
         sEMsg = sFTTRErr_UnknownErr + nErrorCode;
         break;
      case FTTRErr_NoParams :
         sEMsg = sFTTRErr_NoParams;
         break;
      case FTTRErr_MissingParam :
         // The message ends with "-- " and no name is appended here; ValidateParam logs its own
         // copy with the parameter name.
         sEMsg = sFTTRErr_MissingParam;
         break;
      case FTTRErr_BadInFType :
         sEMsg = sFTTRErr_BadInFType;
         break;
      case FTTRErr_BadOutFType :
         sEMsg = sFTTRErr_BadOutFType;
         break;
      case FTTRErr_NoInputFile :
         sEMsg = sFTTRErr_NoInputFile;
         break;
	  case FTTRErr_NoOutputFile : 
		 sEMsg = sFTTRErr_NoOutputFile;
		 break;
      case FTTRErr_CantLoadLib :
         sEMsg = sFTTRErr_CantLoadLib;
         break;

      // The code is not appended here, so the logged text ends at "error code = ".
      case FTTRErr_Conversion :
         sEMsg = sFTTRErr_Conversion;
         break;
       default :
		   sEMsg = sFTTRErr_UnknownErr + nErrorCode;
		   break;
   }

   logMessage(sEMsg);
   // Returning the input code lets callers write return ErrorHandler(code).
   return nErrorCode;
}


    /**
    * Returns the name of the parameter which defines that input file specifier.
    *
    * @return the name of the parameter which specifies the input file.
    */
    static protected String getInParamName() { return m_sIFSparam; }


    /**
    * Returns the name of the parameter which defines that output file specifier.
    *
    * @return the name of the parameter which specifies the output file.
    */
    static protected String getOutParamName() { return m_sOFSparam; }
    
    
    /**
    * Finds the file to read. To determine this, it looks at the
    * <code>m_sIFSparam</code> parameter.
    *
    * @return the requested file, or an empty string if the parameter is not found.
    */
    protected String getInFilename() { return getArgument(m_sIFSparam); }


    /**
    * Finds the file to write. To determine this, it looks at the
    * <code>m_sOFSparam</code> parameter.
    *
    * @return the requested file, or an empty string if the parameter is not found.
    */
    protected String getOutFilename() { return getArgument(m_sOFSparam); }


    /**
    * Returns the type of input file contained in the
    * <code>m_sIFTparam</code> parameter.
    *
    * @return the input file type, or an empty string if the parameter is not found.
    */
    protected String getInType() { return getArgument(m_sIFTparam); }


    /**
    * Returns the type of output file.
    *
    * @return the file type string for the output file, or an empty string if the parameter is not found.
    */
    protected String getOutType() { return getArgument(m_sOFTparam); }


    /**
    * Returns the name of the parameter which defines the export type.
    *
    * @return the name of the parameter which specifies the export type.
    */
    static public String getExportTypeParamName() { return m_sExportType; }


   /**
     * Parameter list passed down to the class when the transformation method is
     * called. Makes it global to all local methods, preventing a lot of duplicate
     * code.
     */
    protected FTValList m_params = null; // Expose The Parameter List To Derivs
    
    /**
    * The parameter list is valid.
    */
    private boolean m_bParamsOK = true; 
    /**
     * Reports false once any required parameter checked by ValidateParam was missing.
     */
    protected boolean paramsOK() { return m_bParamsOK; }
     
    /**
    * Default constructor, creates an empty parameter list.
    */
    public FTTransform() {
      // Starting with an empty list keeps getArgument and getProperty usable before SetParamList
      // is called.
      super(); // The Default Constructor
      m_params = new FTValList();
      m_bParamsOK = true;
    }

    /*
     * Set the params; the only validation done is making sure the list
     * is not null.
     */

    protected int SetParamList(FTValList vl) {
    	// A null list is logged and reported as -882, and the previously stored list stays in
    	// place.
    	if (vl == null) {
          return ErrorHandler(FTTRErr_NoParams);
        }
    	// The caller's list object itself is kept, so later changes to it are visible to lookups.
    	m_params = vl;
	    return FTTR_OK;
    }
    
    /*
     * Method To Check A Single Parameter
     */

    protected String ValidateParam(String sParamName, boolean bIsRequired) {
       // Returns the value even when it is missing (as the empty string); the failure is recorded
       // only in the flag, not in the return value.
       String sVal = getArgument(sParamName);
       if (bIsRequired && !Utilities.goodString(sVal)) {
          logMessage(sFTTRErr_MissingParam + sParamName); 
    	  // Only the constructor sets the flag to true, so once cleared it stays false for the
    	  // life of the instance, across later SetParamList calls.
    	  m_bParamsOK = false;
       }
       return sVal;
	}
     
       
 }
