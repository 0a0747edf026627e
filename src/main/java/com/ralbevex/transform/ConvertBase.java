/*
 * Holds the settings that converter subclasses share: ini file and its directory, metadata, DTD
 * file, template type, and the fragment and index-only flags. Callers fill these through plain
 * setters and then call a subclass's convert. ErrReport turns a numeric status into text through
 * KeyViewErrorImpl, reports it, and hands the same code back. The KeyView library is not here:
 * export converts through the document filter that the search-text transformer uses.
 */
package com.ralbevex.transform;

import com.oracle.outsidein.Exporter;
import com.oracle.outsidein.FileFormat;
import com.oracle.outsidein.OutsideIn;
import com.oracle.outsidein.OutsideInException;
import com.ralbevex.transformer.oit.SeekableByteChannel6Wrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

 /**
  *
  * A base class for datastore converters.
  * 
  * ConvertBase.java
  * 
  */
public abstract class ConvertBase {
	
	/**
	 * These fields are private, so only this class's setters and initialize change them.
	 */
	private String _pIniFile = null;
	private String _pIniDir = null;
	private String _pMetadata = null;
	private String _pdtdFile = null;
	private boolean bFragment = false;
	private boolean _bIndexOnly  = false;
	private String _template;


	// constructor
	public ConvertBase() {
		// Because initialize is public and not final, a subclass override runs here before that
		// subclass's own field initializers have run.
		initialize();
	}

	/**
	 *
	 * This method will store the idr file spec.
	 * @param String
	 *
	 */
	public void setIniFile(String fFile) {
		_pIniFile =fFile;
	}
	public String getIniFile() {
		return _pIniFile;
	}
	
	/**
	 *
	 * This method will initialize the internal fields to their default value.
	 *
	 */
	public void initialize() {
		// Resets only the index-only flag, ini file, metadata and DTD; bFragment, _pIniDir and
		// _template keep their values when an object is reused.
		_bIndexOnly  = false;
		_pIniFile = null;
		_pMetadata = null;
		_pdtdFile = null;
	}

	/**
	 *
	 * This method sets the field 'bIndexOnly' to true.
	 *
	 */
	public void setIndexOnly() { _bIndexOnly  = true; }

	public boolean isIndexOnly() { return _bIndexOnly ; }

	/**
	 * Nothing in this class clears bFragment, not even initialize, so once set it stays true for
	 * the object's lifetime.
	 */
	public void setFragment() {bFragment =true;}

	public boolean isFragment() {return bFragment;}

	/**
	 * This method will store the dtd file to _pdtdFile.
	 * @param String
	 */

	public void setDtdFile(String dtdFile) {
		_pdtdFile =dtdFile;
	}


	public String getDtdFile() {
		return _pdtdFile;
	}
	
	public void setMetaData(String metaData) {
		_pMetadata =metaData;
	}


	public String getMetaData() {
		return _pMetadata;
	}
	
	
	/**
	 * Subclasses return an int status whose values follow the codes in KeyViewError, where 0 is
	 * ERR_OK.
	 */
	abstract  public int convert(String keyviewDir, String dataFile, String outputDir,
			 String template, String imageDir, String imageUrl, String ContentId, 
			 String VariantId,String idrFile, String option
			 ) ;
	
	
	/**
	 *
	 * This method set the Template Type for publishing context
	 *
	 */


	public void setTemplate(String templateType){
		// Null and the empty string are both stored as null, so getTemplate never returns an empty
		// string; a blank such as " " is kept as given.
		if ((templateType != null) && (!templateType.equalsIgnoreCase(""))) { 
			_template = templateType;
		}else {
			_template =null;
		}
	}

	/**
	 *
	 * This method returns the Template type.
	 *
	 */

	public String getTemplate()
	{
		return _template;
	}
  
  /**
   *
   * This method will process OracleWebSystems keyview error messages.
   * @param int
   *
   */
  public int ErrReport(int ErrCode) {
    KeyViewError errors = new KeyViewErrorImpl();
    String eMsg = errors.getErrMessage(ErrCode);
		// getErrMessage in KeyViewErrorImpl never returns null, so this branch always runs, and
		// code 0 prints and logs "KeyView Error 0".
		if (eMsg != null) {
			System.out.println("KeyView Error " + eMsg);
			Log log   = LogFactory.getLog("oracle.wcsites");
			log.error(" KeyView Error " + eMsg); 
        
		}
		// The code is returned unchanged, so a caller can report a status and still pass it on.
		return ErrCode;
  }
  
  /**
   * Converts dataFile into outputFile in the given format and returns ERR_OK, or reports and
   * returns ERR_INPUTSTREAM, ERR_OUTPUTSTREAM or ERR_CONVERSIONERROR.
   */
  protected int export(String dataFile, String outputFile, FileFormat format) {
    final Path in = nioPath.get(dataFile);
    final Path out = nioPath.get(outputFile).toAbsolutePath();
    if (!Files.isReadable(in)) {
      return ErrReport(KeyViewError.ERR_INPUTSTREAM);
    }
    if (!Files.isDirectory(out.getParent())) {
      return ErrReport(KeyViewError.ERR_OUTPUTSTREAM);
    }
    try (Exporter exporter = OutsideIn.newLocalExporter()) {
      exporter.setSourceFile(new SeekableByteChannel6Wrapper(Files.newByteChannel(in)))
          .setDestinationFile(out.toFile()).setDestinationFormat(format);
      exporter.export();
    } catch (OutsideInException | IOException e) {
      LogFactory.getLog("oracle.wcsites").error(e.getMessage());
      return ErrReport(KeyViewError.ERR_CONVERSIONERROR);
    }
    return KeyViewError.ERR_OK;
  }

  /**
   *
   * This method stores the directory of the idr file.
   * @param String
   *
   */
  public void set_pIniDir(String iniDir) {
    this._pIniDir = iniDir;
  }
  
  /**
   *
   * This method returns the directory of the idr file.
   * @return String
   *
   */
  public String get_pIniDir() {
    return  _pIniDir;
  }
  
}
