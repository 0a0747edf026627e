/*
 * Reads conversion settings from a transform's parameters and properties and runs one converter
 * chosen by the export type. Settings under the "keyview." root come through
 * FTTransform.getProperty, so a parameter overrides the ini property. Template, URL, type, option
 * and metadata values come only from the parameter list through getArgument. The exporttype value
 * selects an HTML, TEXT or XML converter, each configured before convert is called, and the
 * converter's result code is returned unchanged.
 */
package com.zalralix.Transform;

import com.ralbevex.transform.ConvertBase;
import com.ralbevex.transform.ConvertHTML;
import com.ralbevex.transform.ConvertTEXT;
import com.ralbevex.transform.ConvertXML;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * API to initialize the converter and process the convert
 */
public class ProcessTransform {
	/**
	 * Prefix with its trailing period, so the apidir setting is read as property keyview.apidir.
	 */
	private static String szPropertyRoot = "keyview.";

	/**
	 * template, templateType, baseurl, mainurl, exporttype, option, metadata and dtdfile are read
	 * with getArgument only; apidir, imgurl, imgdir, inifile, inidir and debug also fall back to
	 * properties.
	 */
	private static String szTemplateParam = "template";

	private static String szTemplateTypeParam = "templateType";

	private static String szAPIDirParam = "apidir";

	private static String szBaseURLParam = "baseurl";

	private static String szMainURLParam = "mainurl";

	private static String szImageURLParam = "imgurl";

	private static String szImageDirParam = "imgdir";

	private static String szIniFileParam = "inifile";

	private static String szIniDirParam = "inidir";

	private static String szExportTypeParam = "exporttype";

	/**
	 * Matched as case-sensitive substrings with indexOf, so "XHTML" selects HTML; XML is the
	 * fallback branch rather than a tested value.
	 */
	private static String szXML = "XML";

	private static String szHTML = "HTML";

	private static String szTEXT = "TEXT";

	/**
	 * Only "fragment" and "index" are tested, each as a substring of the option parameter.
	 */
	private static String szExportOptionParam = "option";

	private static String szNormal = "normal";

	private static String szIndexOnly = "index";

	private static String szFragment = "fragment";

	/**
	 * The metadata parameter accepts none, user or all in any case; setupMetadata maps them to the
	 * strings below.
	 */
	private static String szExportMetadataParam = "metadata";

	private static String szNone = "none";

	private static String szUser = "user";

	private static String szAll = "all";

	private static String szNoMetadata = "";

	private static String szUserMetadata = "$USERSUMMARY";

	private static String szAllMetadata = "$SUMMARY$USERSUMMARY";

	/**
	 * Read only in the XML branch.
	 */
	private static String szDTDFileParam = "dtdfile";

	private static String szZoneParam = "bookmark";

	private static String szDebugParam = "debug";

	private static String szYes = "yes";

	private static String szTrue = "true";

	private static String char_Y = "y";

	/** Instance of the caller of this transformation. Must EXTEND FTTransform! */
	protected FTTransform transform = null;

	/**
	 * Main API used to process and initialize the convert process
	 *
	 * @param sInputFileSpec
	 *            input file
	 * @param sOutputFileSpec
	 *            output file
	 * @param sOutDir
	 *            output directory
	 * @param sOutFName
	 *            output file name
	 *
	 * @return the converter's result code
	 */
	public synchronized int process(String sInputFileSpec,
			String sOutputFileSpec, String sOutDir, String sOutFName) {
		// Synchronized on this instance, so concurrent calls through one ProcessTransform run one
		// at a time; calls through separate instances are not serialized.
		Log log = LogFactory.getLog("oracle.wcsites");
		int nRC = 0;

		String keyview_apidir = null;
		String keyview_imageurl = null;
		String keyview_imagedir = null;
		String keyview_jsinifile = null;
		String keyview_inidir = null;
		String keyview_jsDebugArg = null;
		String keyview_templateinit = null;
		String keyview_baseurl = null;
		String keyview_mainurl = null;
		String keyview_exporttype = null;
		String keyview_convOption = null;
		String keyview_metaData = null;
		String keyview_templateType = null;

		/* Get these arguments from the parameters or the property file. */
		keyview_apidir = transform.getProperty(szAPIDirParam, szPropertyRoot);
		keyview_imageurl = transform.getProperty(szImageURLParam, szPropertyRoot);
		keyview_imagedir = transform.getProperty(szImageDirParam, szPropertyRoot);
		keyview_jsinifile = transform.getProperty(szIniFileParam, szPropertyRoot);
		keyview_inidir = transform.getProperty(szIniDirParam, szPropertyRoot);
		keyview_jsDebugArg = transform.getProperty(szDebugParam, szPropertyRoot);

		/* Get all the arguments from templates parameters. */

		keyview_templateinit = transform.getArgument(szTemplateParam);
		keyview_templateType = transform.getArgument(szTemplateTypeParam);
		keyview_baseurl = transform.getArgument(szBaseURLParam);
		keyview_mainurl = transform.getArgument(szMainURLParam);
		keyview_exporttype = transform.getArgument(szExportTypeParam);
		keyview_convOption = transform.getArgument(szExportOptionParam);
		keyview_metaData = transform.getArgument(szExportMetadataParam);

		log.debug("keyview_apidir" + keyview_apidir);
		log.debug("keyview_imageurl" + keyview_imageurl);
		log.debug("keyview_imagedir" + keyview_imagedir);
		log.debug("keyview_jsinifile" + keyview_jsinifile);
		log.debug("keyview_indir" + keyview_inidir);
		log.debug("keyview_jsDebugArg" + keyview_jsDebugArg);

		log.debug("keyview_templateinit" + keyview_templateinit);
		log.debug("keyview_baseurl" + keyview_baseurl);
		log.debug("keyview_mainurl" + keyview_mainurl);
		log.debug("keyview_exporttype" + keyview_exporttype);
		log.debug("keyview_convOption" + keyview_convOption);
		log.debug("keyview_metaData" + keyview_metaData);
		log.debug("sInputFileSpec" + sInputFileSpec);
		log.debug("sOutputFileSpec" + sOutputFileSpec);

		// Tested in order HTML, then TEXT, then XML: a value containing both "HTML" and "TEXT"
		// uses HTML, and an empty or unmatched value uses XML.
		if (keyview_exporttype.indexOf(szHTML) >= 0) {
			ConvertBase conv = null;

			conv = new ConvertHTML();
			conv.setIniFile(keyview_jsinifile);
			conv.set_pIniDir(keyview_inidir);
			// Fragment is checked first, so an option containing both "fragment" and "index" sets
			// only fragment.
			if (keyview_convOption.indexOf(szFragment) >= 0) {
				conv.setFragment();
			} else if (keyview_convOption.indexOf(szIndexOnly) >= 0) {
				conv.setIndexOnly();
			}

			if (null != keyview_templateType)
				conv.setTemplate(keyview_templateType);

			log.debug("sOutDir" + sOutDir);
			log.debug("sOutFName" + sOutFName);
			log.debug("setFragment" + conv.isFragment());
			log.debug("isIndexOnly" + conv.isIndexOnly());

			// The same ten arguments go to every converter in the order convert declares them;
			// the output file spec goes in its output slot, and no content or variant id is known.
			nRC = conv.convert(keyview_apidir, sInputFileSpec, sOutputFileSpec,
					keyview_templateinit, keyview_imagedir, keyview_imageurl,
					null, null, keyview_jsinifile, keyview_convOption);
		} else if (keyview_exporttype.indexOf(szTEXT) >= 0) {
			ConvertBase conv = null;
			// The TEXT converter gets no ini file, ini directory, option, metadata or DTD
			// settings.
			conv = new ConvertTEXT();
			nRC = conv.convert(keyview_apidir, sInputFileSpec, sOutputFileSpec,
					keyview_templateinit, keyview_imagedir, keyview_imageurl,
					null, null, keyview_jsinifile, keyview_convOption);

		}

		else {
			String dtdFile = null;

			ConvertBase conv = null;
			conv = new ConvertXML();
			conv.setIniFile(keyview_jsinifile);
			conv.set_pIniDir(keyview_inidir);

			// The XML converter honours only the index option; fragment has no effect here.
			if (keyview_convOption.indexOf(szIndexOnly) >= 0) {
				conv.setIndexOnly();
			}
			// Metadata is set only when the parameter is non-empty, so an absent value leaves the
			// converter's own default.
			if (null != keyview_metaData && !keyview_metaData.equals(""))
				conv.setMetaData(setupMetadata(keyview_metaData));

			// An empty dtdfile leaves the converter's DTD unset.
			dtdFile = transform.getArgument(szDTDFileParam);
			log.info("\tDTD File" + dtdFile);
			if (null != dtdFile && !dtdFile.equals(""))
				conv.setDtdFile(dtdFile);
			nRC = conv.convert(keyview_apidir, sInputFileSpec, sOutputFileSpec,
					keyview_templateinit, keyview_imagedir, keyview_imageurl,
					null, null, keyview_jsinifile, keyview_convOption);

		}

		return nRC;
	}

	/**
	 * Check if True value is set
	 *
	 * @return true if true value is set otherwise set to false
	 */
	private static boolean isTrueValue(String pStr) {
		if (pStr.equalsIgnoreCase(szYes)) {
			return true;
		}

		if (pStr.equalsIgnoreCase(szTrue)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets up the metadata information to be pushed into XML
	 *
	 * @return metadata
	 */
	private static String setupMetadata(String pStr) {
		// Case-insensitive mapping: "NONE" gives "", "user" gives "$USERSUMMARY", "All" gives
		// "$SUMMARY$USERSUMMARY".
		if (null == pStr) {
			return szUserMetadata;
		}

		if (pStr.equalsIgnoreCase(szNone)) {
			return szNoMetadata;
		}

		if (pStr.equalsIgnoreCase(szUser)) {
			return szUserMetadata;
		}

		if (pStr.equalsIgnoreCase(szAll)) {
			return szAllMetadata;
		}
		// Any other text, for example "summary", falls back to the user value.
		return szUserMetadata;
	}

	/**
	 * Constructor that sets the pointer to the parent
	 *
	 */
	public ProcessTransform(FTTransform trans) {
		// Remember the transform class
		transform = trans;

	}

}
