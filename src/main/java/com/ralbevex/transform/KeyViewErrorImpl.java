/*
 * Maps the KeyViewError status codes to fixed English messages through one switch. Each call is
 * stateless: the messages are static strings shared by all instances, and the no-argument
 * constructor does nothing.
 */
package com.ralbevex.transform;

/**
*
* This class implements oracle's KeyView SDK Error methods.
*
* KeyViewErrorImpl.java
* 
*/

public class KeyViewErrorImpl implements KeyViewError {
    
	// Common (K)eyView (r)eadable (T)ext (ERROR) messages:
	private static String pcEMsgLibrary = "Keyview Library Failed to Load.";
    /**
     * Each message below repeats the comment text beside the matching constant in KeyViewError.
     */
    private static String pcEMsgInterface = "No Keyview Interface Obtained.";
    private static String pcEMsgInit = "Keyview Interface Initialization Failed.";
    private static String pcEMsgInput = "Input Stream Not Created.";
    private static String pcEMsgOutput = "Output Stream Not Created.";
    private static String pcEMsgStyles = "Error Mapping Custom Styles.";
    private static String pcEMsgFeature = "Unimplemented Feature.";
    private static String pcEMsgConvert = "Keyview Conversion Error.";
    private static String pcEMsgConfigure = "Config Function Initialization Error.";
    private static String pcEMsgDefault = "Unknown Error Code.";
    
	// constructor
	public KeyViewErrorImpl() { }
    
    /**
     *
     * This method returns the readable message for the given
     * error code; "0" when there is no error.
     *
     */
    public String getErrMessage(int ErrCode){
        // "0" is the result for ERR_OK, so callers always get a non-null string.
        String pcEMsg = "0";
        
        if(ErrCode != 0) {
            // The cases use literal values equal to the KeyViewError constants, so a change to a
            // constant's value needs the matching case changed as well.
            switch (ErrCode) {
                case -1 :
                    pcEMsg = pcEMsgLibrary;
                    break;
                case -2 :
                    pcEMsg = pcEMsgInterface;
                    break;
                case -3 :
                    pcEMsg = pcEMsgInit;
                    break;
                case -4 :
                    pcEMsg = pcEMsgInput;
                    break;
                case -5 :
                    pcEMsg = pcEMsgOutput;
                    break;
                case -6 :
                    pcEMsg = pcEMsgStyles;
                    break;
                case -7 :
                    pcEMsg = pcEMsgFeature;
                    break;
                case -8 :
                    pcEMsg = pcEMsgConvert;
                    break;
                case -9 :
                    pcEMsg = pcEMsgConfigure;
                    break;
                // Any other code, positive or below -9, maps to the default; getErrMessage(5)
                // gives "Unknown Error Code.", while getErrMessage(-4) gives "Input Stream Not
                // Created.".
                default :
                    pcEMsg = pcEMsgDefault;
                    break;
            }
        }        
        
        return pcEMsg;
    }
    
    
}
