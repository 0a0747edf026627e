/*
 * Transform plugin that accepts .doc input and writes .xml or .htm output through
 * ProcessTransform. DoTransform first runs initialize, which loads the parameter list and checks
 * parameters, input type and output type. It then checks that the input file exists and resolves
 * an absolute output path, using the "outdir" argument when needed. Finally it runs the processor
 * and maps the result: 1 means success and negative values are error codes from ErrorHandler.
 */
package com.ralbevex.transform.keyview;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.Transform.FTTransform;
import com.zalralix.Transform.ProcessTransform;

import java.nio.file.Path;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.LogFactory;

public class KeyviewTransform extends FTTransform {

	// transform specific constants
	protected static final String m_sTransform      = "Verity ExportXML";
	/**
	 * GetNativeVersion returns the same number as an int.
	 */
	protected static final String m_sVersion        = "10";
	protected static String KeyViewVersion = "10";
	
	protected static final String m_sWordDoc        = ".doc";
	protected static final String m_sXML            = ".xml";
	protected static final String m_sHTML           = ".htm";

	// keys for ics params.
	protected static final String m_sAPIparam         = "apidir";
	protected static final String m_sIMGDIRparam      = "imgdir";
	protected static final String m_sIMGURLparam      = "imgurl";
	protected static final String m_sTPLparam         = "template";
	protected static final String m_sOUTparam         = "outdir";
	
	private static final boolean bInvalid = true;
	private static final boolean bNotInvalid = false;
	
    public int GetNativeVersion() {
        return 10;
    }

    @Override
	public String GetName () {
		return m_sTransform;
	}//end GetName(...)

    @Override
	public String GetVersion() {
		return m_sVersion;
	}//end GetVersion(...)

    @Override
	public String GetOutputType () {
		return m_sXML;
	}//end GetOutputType()

//	This method need to be overwriten if the subclass accepts different input type
	protected boolean isInvalidInputType() {
		// Subclasses that accept other input types override this and keep the call from
		// initialize.
		return isInvalidInputType(getInType());
	}

	public boolean isInvalidInputType(final String sFiletype) {
		// A type that Utilities.goodString rejects counts as valid, and the comparison ignores
		// case, so ".DOC" passes while ".docx" fails.
		if(Utilities.goodString(sFiletype) && !m_sWordDoc.equalsIgnoreCase(sFiletype))return true;
		return false;
	}

//	This method need to be overwriten if the subclass generate different outputs
	protected boolean isInvalidOutputType() {
		return IsInvalidOutputType(getOutType());
	}

	public boolean IsInvalidOutputType(final String sFiletype) {
		// The comparison is exact apart from case, so ".html" is rejected while ".htm" and ".xml"
		// pass.
		if(Utilities.goodString(sFiletype) && (!m_sXML.equalsIgnoreCase(sFiletype)) && (!m_sHTML.equalsIgnoreCase(sFiletype)))return true;
		return false;
	}


    public int initialize(FTValList params) {
        int nRC = 1;
        // On success the value from SetParamList is returned unchanged, and DoTransform goes on
        // only if that value is 1.
        nRC = SetParamList(params);
        // The checks run in a fixed order, so a request with both bad parameters and a bad type
        // reports -883 first.
        if (!paramsOK()) {
            return ErrorHandler(FTTRErr_MissingParam);
        }
        if (isInvalidInputType()) {
            return ErrorHandler(FTTRErr_BadInFType);
        }
        if (isInvalidOutputType()) {
            return ErrorHandler(FTTRErr_BadOutFType);
        }
        return nRC;
    }
	@Override
	public int DoTransform(FTValList vInList, String sInputFileSpec, String sOutputFileSpec){
		LogFactory.getLog("oracle.wcsites");

		int nRC = 1;
		boolean bGotFullOutFSpec = false;



		nRC = initialize(vInList);
		// Any other result from initialize, including an ErrorHandler code, is returned to the
		// caller unchanged.
		if(nRC == FTTR_OK){

			// A missing or empty input spec and a nonexistent file both give -886.
			if(!Utilities.goodString(sInputFileSpec) || !Utilities.fileExists(sInputFileSpec))return ErrorHandler(FTTRErr_NoInputFile);

			// We must know what the output file name should be or we stop right here
			if(!Utilities.goodString(sOutputFileSpec))sOutputFileSpec = getArgument(m_sOUTparam);
			if(!Utilities.goodString(sOutputFileSpec))return ErrorHandler(FTTRErr_NoOutputFile);

			// If output file spec given has no directory information, force it to be the out dir
		    final Path fOut = nioPath.get(sOutputFileSpec);
			bGotFullOutFSpec = fOut.isAbsolute();
			// The parent is null for a bare file name such as "out.xml".
			String sOutDir = fOut.getParent() != null ? fOut.getParent().toString() : null;
			String sOutFName = fOut.getFileName().toString();

			// For a relative spec, any directory part is dropped and replaced by the "outdir"
			// argument; for example "sub/out.xml" with outdir "/data/t" is checked as
			// "/data/t/out.xml".
			if(!bGotFullOutFSpec) {
				// sOutDir takes the argument's value even when the join below is skipped.
				sOutDir = getArgument(m_sOUTparam);
				if(Utilities.goodString(sOutDir) && Utilities.goodString(sOutFName)) {
					final Path fOutWithDir = nioPath.get(sOutDir, sOutFName);
					bGotFullOutFSpec = fOutWithDir.isAbsolute();
					sOutputFileSpec = Utilities.fileName(sOutDir, sOutFName);
				}
			}

			// A relative spec with no usable, absolute outdir ends here with -887.
			if(!bGotFullOutFSpec)return ErrorHandler(FTTRErr_NoOutputFile);


			ProcessTransform processor = new ProcessTransform(this);
			nRC = processor.process(sInputFileSpec, sOutputFileSpec, sOutDir, sOutFName);

			// The external code reports success as 0; that becomes this transform's success value
			// 1, and any other value is logged and turned into -889.
			if(nRC !=0) {
				logMessage("Error: Conversion Error In External Code -- error code = " + nRC);
				nRC = FTTRErr_Conversion;
			} else {
				nRC = FTTR_OK;
			}
		}


		return nRC;
	}//end DoTransform(...)




}//end KeyviewTransform(...)
