/*
 * Defines the status codes shared by the converters and the lookup that turns a code into text.
 */
package com.ralbevex.transform;

/**
 *
 * This interface defines OracleWebSystems error codes for the
 * KeyView SDKs
 *
 * KeyViewError.java
 *
 */


public interface KeyViewError {
	
 /**
  * Success is 0 and every failure is negative, running from -1 to -9 with one code per failure
  * cause.
  */
 public static final int  ERR_OK                   =  0; 
 public static final int  ERR_LIBRARY_LOAD         =  -1; // KeyView Library Failed to Load.
 public static final int  ERR_GET_INTERFACE        =  -2; // No KeyView Interface Obtained.
 public static final int  ERR_INITIALIZING_INTERFACE =-3; // KeyView Interface Initialization Failed.
 public static final int  ERR_INPUTSTREAM          = -4; // Input Stream Not Created.
 public static final int  ERR_OUTPUTSTREAM         = -5; // Output Stream Not Created.
 public static final int  ERR_CUSTOMSTYLES         = -6; // Error Mapping Custom Styles.
 public static final int  ERR_UNIMPLEMENTED        = -7; // Unimplemented Feature.
 public static final int  ERR_CONVERSIONERROR      = -8; // KeyView Conversion Error.
 public static final int  ERR_GET_CONFIG           = -9; // Config Function Initialization Error.
 
 /**
  * Implementations map one of these codes to readable text; KeyViewErrorImpl is the one
  * ConvertBase.ErrReport uses.
  */
 public String getErrMessage(int ErrCode);
 
}
