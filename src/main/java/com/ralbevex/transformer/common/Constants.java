/*
 * Collects the property keys, option names and defaults used by document conversion and its XML
 * transformer configuration. The only logic is getIndexFileMaxSize, which reads a positive size in
 * MB from the shared key-value store and falls back to a default of 10 whenever the store is not
 * ready, the key is absent or null, the value is not positive, or reading it throws a
 * RuntimeException.
 */
package com.ralbevex.transformer.common;

import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import oracle.javatools.annotations.Exported;

/**
 * 
 * Constants.java This class contains the standard constants used for
 * fw_conversion operation
 * 
 */
@Exported
public class Constants {

	/**
	 * These keys name locations that conversion writes to or reads from: image and output
	 * directories, an output folder name, and an image URL.
	 */
	public static final String TRANSFORMER_IMAGEDIR = "transformer.imgdir";

	public static final String TRANSFORMER_OUTPUTDIR = "transformer.outputdir";

	public static final String TRANSFORMER_OUTPUT_FOLDER = "transformer";

	public static final String TRANSFORMER_IMAGE_URL = "transformer.imgurl";

	/**
	 * Key for the property that holds the binary path.
	 */
	public static final String CS_BIDIR = "cs.binarypath";

	public static final String OPTIONS = "options";

	public static final String PRESERVE_FORMAT = "preserveformat";

	/**
	 * Openoffice filter Name
	 */
	public static final String FILTER_NAME = "FilterName";

	/**
	 * Openoffice filter Type
	 */
	public static final String FILTER_TYPE = "FilterType";

	/**
	 * Openoffice filter options
	 */
	public static final String FILTER_OPTIONS = "FilterOptions";

	/**
	 * Remoteopenoffice convertor
	 */
	public static final int REMOTE_OPENOFFICE_CONVERTOR = 1;

	/**
	 * Together with REMOTE_OPENOFFICE_CONVERTOR, these two distinct ints select how the converter
	 * connects.
	 */
	public static final int LOCAL_OPENOFFICE_CONVERTOR = 2;

	/**
	 * Transformer configuration Xml schema Constants
	 */

	public static final String INPUTFILE_EXTENSIONS = "InputFile_Exts";
	/**
	 * The spellings differ only in case and plurality, so each must be copied exactly.
	 */
	public static final String INPUTFILE_EXT = "Inputfile_Ext";

	/**
	 * TransformerFactory looks this property up on a Transformer, ignoring case, and loads the
	 * class named by its value.
	 */
	public static final String CLASSNAME = "classname";
	/**
	 * Transformer.getImportOptions and getExportOptions compare a property's type with these
	 * values, ignoring case.
	 */
	public static final String IMPORT = "import";
	public static final String EXPORT = "export";

	/**
	 * A wildcard value for file types.
	 */
	public static final String SUPPORTALL_FILETYPE = "*";

	/**
	 * Openoffice properties configuration file
	 */
	public static final String OO_CONFIGFILE = "openoffice.properties";

	/**
	 * Keys and defaults read from the properties file named by OO_CONFIGFILE.
	 */
	public static final String OO_HOST = "host";

	public static final String OO_PORT = "port";

	public static final String OO_LOCALHOST = "localhost";

	public static final String OO_CONNECTIONSTRING = "connectstring";

	public static final String OO_PIPESTRING = "pipestring";

	public static final String OO_CONNECTIONTYPE = "connectiontype";
	public static final String EXPORT_TYPE = "exporttype";

	/**
	 * Default index file max size in MB
	 */
	public static final double DEFAULT_INDEX_FILE_MAX_SIZE_MB = 10;

	/**
	 * The property key for the maximum size for index files.
	 */
	public static final String INDEX_FILE_MAX_SIZE_PROPERTY = "cs.search.index.maxFileSizeMB";

	/**
	 * Returns index file max size
	 * 
	 * @return
	 */
	public static double getIndexFileMaxSize() {
		// When the store is not ready, the store is not touched and the default is returned.
		if (!KeyValueStoreProvider.isStoreReady()) {
			return DEFAULT_INDEX_FILE_MAX_SIZE_MB;
		}
		try {
			final KeyValueStore keyValueStore = KeyValueStoreProvider.getStore();
			if (null != keyValueStore) {
				if (keyValueStore.containsKey(INDEX_FILE_MAX_SIZE_PROPERTY)) {
					final Object configured = keyValueStore.getValue(
							INDEX_FILE_MAX_SIZE_PROPERTY, null);
					if (null != configured) {
						// parseDouble also accepts forms such as " 25 " or "2.5e1"; text such as
						// "abc" throws NumberFormatException, which the catch below turns into the
						// default.
						final double value = Double.parseDouble(configured
								.toString());
						// "25" gives 25.0, while "0" and "-3" both give 10.
						if (value > 0) {
							return value;
						} else {
							// If the value specified is not a positive double,
							// then use the default
							return DEFAULT_INDEX_FILE_MAX_SIZE_MB;
						}
					}
				}
			}
		} catch (final RuntimeException e) {
			return DEFAULT_INDEX_FILE_MAX_SIZE_MB;
		}
		// If not set or unknown, return the default
		return DEFAULT_INDEX_FILE_MAX_SIZE_MB;
	}

}
