/*
 * Holds TransformerFormat entries in a static list and resolves formats by file extension or MIME
 * type. To pick a transformer, it finds the format for the output extension, then searches that
 * format's export transformers for one whose "InputFile_Exts" property covers the input extension.
 * A transformer whose property is "*" is used when no other transformer matches. Every instance
 * reads and writes the same list, and each lookup returns the first matching format in insertion
 * order.
 */
package com.ralbevex.transformer.config;

import com.ralbevex.transformer.common.Transformer;
import com.ralbevex.transformer.common.TransformerFormat;
import com.ralbevex.transformer.common.TransformerFormatRepository;
import com.ralbevex.transformer.common.TransformerNotFoundException;
import com.ralbevex.transformer.common.TransformerProperty;

import java.util.ArrayList;
import java.util.List;

public class GenericTransformerFormatRepository implements
		TransformerFormatRepository {

	/**
	 * Static, so every repository instance and subclass shares this one list, and formats added
	 * through any instance are seen by all.
	 */
	private static List<TransformerFormat> formats;

	static {
		formats = new ArrayList<TransformerFormat>();
	}

	public void add(final TransformerFormat format) {
		formats.add(format);
	}

	protected List<TransformerFormat> getFormats() {
		return formats;
	}

	@Override
	public TransformerFormat getFormatByExtension(final String extension) {
		if (extension == null) {
			return null;
		}
		// Only the argument is lowercased, so a stored extension must already be lowercase to
		// match; for example "PDF" becomes "pdf" and matches a stored "pdf" but not a stored
		// "Pdf".
		String lowerExtension = extension.toLowerCase();
		for (final TransformerFormat format : formats) {
			if (format.getExtension().equals(lowerExtension)) {
				return format;
			}
		}
		return null;
	}

	@Override
	public TransformerFormat getFormatByMimetype(final String mimeType) {
		// The comparison is exact and case-sensitive, and a null argument never matches, so the
		// method returns null.
		for (final TransformerFormat format : formats) {
			if (format.getMimetype().equals(mimeType)) {
				return format;
			}
		}
		return null;
	}

	@Override
	public Transformer getValidTransformer(final String inputFileExtention,
			final String outputFileExtention)
			throws TransformerNotFoundException {
		Transformer transformer = null;
		// The format is chosen by the output extension; the input extension is only used
		// afterwards to select among that format's export transformers.
		TransformerFormat docformat = getFormatByExtension(outputFileExtention);
		if (docformat == null)
			throw new TransformerNotFoundException(
					" No valid registered TransformerFormat found for this input type : "
							+ inputFileExtention + " and output : "
							+ outputFileExtention);
		transformer = getValidTransformer(docformat.getExportTranformers(),
				inputFileExtention);
		if (transformer == null)
			throw new TransformerNotFoundException(
					" No valid transformer found for this input type : "
							+ inputFileExtention + " and output : "
							+ outputFileExtention);
		return transformer;
	}

	/**
	 * Scans every option and does not stop early, so when several transformers match, the last one
	 * in the list wins, and likewise the last "*" transformer becomes the default.
	 */
	private Transformer getValidTransformer(final List<Transformer> options,
			final String inputFileExtention) {
		Transformer transformer = null;
		Transformer defaulttransformer = null;
		List<Transformer> objList = options;
		for (Transformer obj : objList) {
			TransformerProperty value = obj.getProperty("InputFile_Exts");
			String exts = null != value ? value.getValue() : null;
			// The raw property value is split into separate extensions, so input "doc" matches a
			// value such as "doc" or "pdf,doc" but not "docx" or "pdf,docx".
			if (null != exts && null != inputFileExtention
					&& listsExtension(exts, inputFileExtention)) {
				transformer = obj;
			}
			if (null != exts && exts.equalsIgnoreCase("*")) {
				defaulttransformer = obj;
			}
		}

		// An explicit extension match takes precedence over the "*" default; if neither exists the
		// caller gets null and the public overload turns that into TransformerNotFoundException.
		if (null != transformer)
			return transformer;

		if (null != defaulttransformer)
			return defaulttransformer;
		return null;
	}

	private static boolean listsExtension(final String exts, final String extension) {
		for (String ext : exts.split("[,;\\s]+")) {
			if (ext.equals(extension)) {
				return true;
			}
		}
		return false;
	}

}
