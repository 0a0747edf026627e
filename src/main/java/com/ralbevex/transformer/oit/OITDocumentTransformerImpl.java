/*
 * Converts a document file on disk to search text with the Outside In export API and returns the
 * path of the file it wrote. Both getOutputDocument overloads first reject inputs larger than the
 * configured index limit and return null for them. They then build a unique output path under the
 * configured or temporary directory, run a local exporter from the input file to that path, and
 * close the exporter in every case. setConfiguration must be called before either overload,
 * because building the output path reads the configuration's properties.
 */
package com.ralbevex.transformer.oit;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.transformer.common.Configuration;
import com.ralbevex.transformer.common.Constants;
import com.ralbevex.transformer.common.DocumentTransformer;
import com.ralbevex.transformer.common.TransformerFormat;
import com.oracle.outsidein.Exporter;
import com.oracle.outsidein.FileFormat;
import com.oracle.outsidein.OutsideIn;
import com.oracle.outsidein.OutsideInException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Properties;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements DocumentTransformer interface. It uses oracle outside-in API to transform given file
 * in to given format.
 */

public class OITDocumentTransformerImpl implements DocumentTransformer {

	/**
	 * Shared by all instances; size-check, export and close failures are all written here as well
	 * as, for export failures, being rethrown.
	 */
	private static Log log = LogFactory.getLog("oracle.wcsites");
	/**
	 * Set only through setConfiguration; getOutputFile dereferences it, so it must be non-null
	 * before any conversion.
	 */
	private Configuration transformerConfiguration;

	/**
	 * Maps lower-case file extensions to Outside In input formats and is consulted only by the
	 * overload that receives an input extension; an extension not listed here looks up as null.
	 */
	private static final HashMap<String, FileFormat> m_extensions = new HashMap<String, FileFormat>();
	static {
		m_extensions.put("pdf", FileFormat.FI_PDF);
		m_extensions.put("png", FileFormat.FI_PNG);
		m_extensions.put("bmp", FileFormat.FI_BMP);
		m_extensions.put("gif", FileFormat.FI_GIF);
		m_extensions.put("tiff", FileFormat.FI_TIFF);
		m_extensions.put("html", FileFormat.FI_HTML);
		m_extensions.put("jpg", FileFormat.FI_JPEGFIF);
		m_extensions.put("xml", FileFormat.FI_XML);
		m_extensions.put("txt", FileFormat.FI_TEXT);
		m_extensions.put("html", FileFormat.FI_HTML5);
		m_extensions.put("js", FileFormat.FI_JAVASCRIPT);
		m_extensions.put("css", FileFormat.FI_HTML_CSS);
		m_extensions.put("ttf", FileFormat.FI_TRUETYPEFONT);
		m_extensions.put("dat", FileFormat.FI_RAWTEXT);
		m_extensions.put("json", FileFormat.FI_JSON);
		m_extensions.put("woff", FileFormat.FI_WOFFFONT);
		m_extensions.put("intf", FileFormat.FI_INTF);
	}


	public void setConfiguration(Configuration configuration) {
		this.transformerConfiguration = configuration;
	}

	public InputStream getBytesAsStream(String filename,
			TransformerFormat outputformat) {
		return null;
	}

	public String getOutputDocument(String filename,
			TransformerFormat outputformat) {

		Exporter exporter = null;
		FileFormat outputType;
		// The output format is always FI_SEARCHTEXT; the outputformat argument only supplies the
		// extension of the output file name.
		outputType = FileFormat.FI_SEARCHTEXT;
		String outputFilePath=null;
		File outputFile=null;
		// An oversized file yields null rather than an exception, so callers must read null as
		// "skipped", not as an error.
		if(fileLengthExceedsLimit(filename)) {
			return null;
		}

		try {

			// Only the base name (no directory, no extension) of the input feeds the output path.
			outputFilePath = getOutputFile(FilenameUtils.getBaseName(filename), outputformat.getExtension());

			exporter = OutsideIn.newLocalExporter();
			outputFile = new File(outputFilePath);

			// No source format is set here, so the input type is left to the exporter; the
			// overload below passes one explicitly.
			exporter.setSourceFile(new SeekableByteChannel6Wrapper(Files.newByteChannel(nioPath.get(filename))))
			.setDestinationFile(outputFile).setDestinationFormat(outputType);
			exporter.export();
		}
		catch (OutsideInException | IOException e) {
			log.error("Error while exporting with OIT: " + e.getMessage());
			// Export and I/O failures surface unchecked, so a null return never means a failed
			// export, only an oversized input.
			throw new RuntimeException(e);
		} finally {
			// The finally block releases the exporter on success and failure alike; a failing
			// close is only logged, so it never replaces the returned path or the exception
			// already in flight.
			if (null != exporter)
			try {
				exporter.close();
			} catch (IOException ex) {
				log.error(ex.getMessage());
			}
		}
		return outputFilePath;

	}

	/**
	 * Reads the size in bytes, divides by 1024*1024 to get megabytes and compares strictly against
	 * Constants.getIndexFileMaxSize(). For example 5,242,880 bytes is 5.0 MB and passes a limit of
	 * 5, while 5,242,881 bytes does not. If the size cannot be read the length stays 0, so the
	 * file counts as within the limit.
	 */
	private boolean fileLengthExceedsLimit(String filename) {
		Path inputFile = nioPath.get(filename);

		double inputFileLen=0;
		try {
			inputFileLen = Files.size(inputFile);
		} catch (IOException e1) {
			log.error("Error while fetching size of the file :" + e1.getMessage());
		}
		// Double division keeps the fraction, so a file a few bytes over the limit is still
		// caught.
		double inputFileSize = inputFileLen / (1024 * 1024);
		double maxSize = Constants.getIndexFileMaxSize();

		if(inputFileSize>maxSize)
		{
			log.warn("Size of file " + FilenameUtils.getBaseName(String.valueOf(inputFile.getFileName())) + " is " 
					+ inputFileSize + "mb, bigger than maximum specified "
					+ maxSize + "mb. This file will be ignored for indexing.");
			return true;
		}
		return false;
	}

	public String getOutputDocument(String filename,
			String inputFileExt,
			TransformerFormat outputformat) {

		Exporter exporter = null;

		FileFormat outputType;
		outputType = FileFormat.FI_SEARCHTEXT;
		String outputFilePath=null;
		File outputFile=null;

		if(fileLengthExceedsLimit(filename)) {
			return null;
		}

		try {

			outputFilePath = getOutputFile(FilenameUtils.getBaseName(filename), outputformat.getExtension());

			exporter = OutsideIn.newLocalExporter();
			outputFile = new File(outputFilePath);
			// The input format comes from m_extensions and is case-sensitive, so "PDF" finds
			// nothing; the lookup result, null included, goes straight to setSourceFormat.
			exporter.setSourceFile(new SeekableByteChannel6Wrapper(Files.newByteChannel(nioPath.get(filename)))).setSourceFormat(getInputFormat(inputFileExt))
					.setDestinationFile(outputFile).setDestinationFormat(outputType);
			exporter.export();
		}
		catch (OutsideInException | IOException e) {
			log.error("Error while exporting with OIT: " + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			if (null != exporter)
				try {
					exporter.close();
				} catch (IOException ex) {
					log.error(ex.getMessage());
				}
		}
		return outputFilePath;
	}

	public void release() {

	}


	/**
	 * Builds outdir + sep + "transformer" + sep + Utilities.getBLOBDir(fileName), creates that
	 * directory, then appends "/" + currentTimeMillis + "." + extension. With no
	 * transformer.outputdir property, a tmpdir of /tmp and extension txt, the result is
	 * /tmp/transformer/<blob dir>/<millis>.txt.
	 */
	private String getOutputFile(String fileName, String outputExtension) {
		String outputFile = null;
		Properties csproperties = transformerConfiguration
				.getProperties();

		if (null != csproperties
				&& null != csproperties
				.get("transformer.outputdir")) {
			outputFile = (String) csproperties
					.get("transformer.outputdir");
		} else {
			outputFile = System.getProperty("java.io.tmpdir");//Default
		}

		String separator = "/";
		// The separator is taken from the base directory's file system, replacing the "/" default.
		separator = nioUtil.getSeparator(nioPath.get(outputFile));


		outputFile = outputFile + separator + "transformer"
				+ separator + Utilities.getBLOBDir(fileName);
				Path ofile=nioPath.get(outputFile);
				// Failure to create the directory is rethrown unchecked, so a path is returned
				// only once its directory exists.
				if(!Files.exists(ofile))
				{
					try {
						Files.createDirectories(ofile);
					} catch (IOException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
				// This check always uses "/", independent of the separator chosen above.
				if(!outputFile.endsWith("/"))
					outputFile = outputFile +"/";
				outputFile = outputFile + System.currentTimeMillis() + "."
						+ outputExtension;
				return outputFile;

	}

	/**
	 * Returns null for any extension not in m_extensions, including a differently cased one.
	 */
	private FileFormat getInputFormat(String inputFileExt) {

		FileFormat fileFormat = m_extensions.get(inputFileExt);
		return fileFormat;

	}

}
