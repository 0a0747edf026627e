package com.zalralix.Transform;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

/**
 * Interface to Asynchronous Processing Transformations (filters and convertors).
 * <p>
 * This interface provides a generic interface which all transformations must support
 * in order to be useable with the FutureTense Async Engine. Implementers have the
 * ability to create their own transformations as long as they implement this
 * interface.
 * <p>
 * Significant additional capabilities are provided for free by the FutureTense
 * common base class <code>FTTransform</code>. It is strongly recommended that users
 * provide their text conversion code in a class derived from this class. It will
 * make your development easier.
 */

public interface IDocTransform { 
	
    /* ====================================================== */
    /* == Methods That Must Be Implemented By All Converts == */
    /* ====================================================== */

    /**
    * Performs the document transformation.
    *
    * @param vl an FTVallist containing the transformation parameters.
    * @param sInputFileSpec an String containing the complete path of the input file.
    * @param sOutputFileSpec an String containing the complete path of the output file.
    * @return Status code: 1=OK, negative values indicate an error.
    */
    public int DoTransform(FTValList vl, String sInputFileSpec, String sOutputFileSpec);


     /*
     * ***************************************************************************
     * - IDocTransform Support Routines.
     * @note If the GetVersion() and GetName() methods are not overridden by a
     *       derivative of FTTransform, GetVersion() will return the value described by
     *       m_sVersion, and GetName() will return the value described by
     *       m_sTransform.
     * ***************************************************************************
     */

    /**
    * Set the ICS context for this transform. If a null ICS reference is
    * given, the implementation should do its best to continue, though this
    * is considered a poor idea.
    *
    * @param ics the ICS reference of the calling routine.
    */
    public void SetICSContext(ICS ics);


    /**
    * Get human-readable tranformer name.
    *
    * @return the tranformer implementation name string.
    */
    public  String GetName();


    /**
    * Get the tranformer version string.
    *
    * @return the current tranformer implementation version.
    */
    public String GetVersion();

    /**
	 * Get Output type (XML, HTML etc) 
	 * 
	 * @return the output type
	 */
	public String GetOutputType();

}
